/*
 * Orders two Comparable values. A null value sorts first, and a non-Comparable value throws
 * ClassCastException.
 */
package unnamed;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function2;

public final class Comparators {
    public static final Function2<Object, Object, Integer> DEFAULT = (a, b) -> ComparisonsKt.compareValues((Comparable) a, (Comparable) b);
}
