/*
 * Builds one PipelineStep from the source and filter, and every iterator call returns that step's
 * iterator.
 */
package unnamed;

import java.util.Iterator;

/** The items of a source that a Filter accepts. */
public final class FilteredIterable implements Iterable<Object> {
    public final PipelineStep step;

    public FilteredIterable(Iterable<?> source, Filter filter, byte kind) {
        this.step = new PipelineStep(source, filter, (byte) 0);
    }

    @Override
    public Iterator<Object> iterator() {
        return step.iterator();
    }
}
