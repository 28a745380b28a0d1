package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;

public final class ArrayHelpers {
    public static Set toSet(Object[] items) {
        return ArraysKt.toSet(items);
    }

    public static List filterNotNull(Object[] items) {
        return ArraysKt.filterNotNull(items);
    }

    /** Joins the formatted bytes; limit and the rest of the joinToString options are unused here (30 is their default mask). */
    public static String joinToString(byte[] bytes, String separator, IndexedLambda format, int mask) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            out.append(i == 0 ? "" : separator).append(format.apply(bytes[i]));
        }
        return out.toString();
    }
}
