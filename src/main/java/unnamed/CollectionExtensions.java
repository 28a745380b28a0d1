/*
 * Gives Java callers Kotlin's toList copy and firstOrNull. firstOrNull returns null for an empty
 * list.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionExtensions {
    public static List toList(Iterable items) {
        return CollectionsKt.toList(items);
    }

    public static Object firstOrNull(List items) {
        return CollectionsKt.firstOrNull(items);
    }
}
