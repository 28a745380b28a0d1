/*
 * Pairs a StateMatcher with the OutcomeSink that belongs to it.
 */
package unnamed;

public final class StateWatch {
    public final StateMatcher matcher;
    public final OutcomeSink sink;

    public StateWatch(StateMatcher matcher, OutcomeSink sink) {
        this.matcher = matcher;
        this.sink = sink;
    }
}
