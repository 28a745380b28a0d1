/*
 * Declares a marker interface that carries no members.
 */
package unnamed;

public interface FlowContext {
}
