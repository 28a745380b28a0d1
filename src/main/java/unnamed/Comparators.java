package unnamed;

import kotlin.jvm.functions.Function2;

public final class Comparators {
    public static final Function2<Object, Object, Integer> DEFAULT = (a, b) -> Objects2.compareValues((Comparable) a, (Comparable) b);
}
