/*
 * Gives a one-argument Kotlin function from Object to Object its own type name.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface LayerBlock extends Function1<Object, Object> {
}
