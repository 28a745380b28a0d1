/*
 * Tests a state and yields a value.
 */
package unnamed;

public interface StateMatcher {
    boolean matches(Object state);

    Object value();
}
