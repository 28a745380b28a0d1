package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/** One step over a source: kind 0 keeps the items fn accepts, kind 1 maps each item with fn. */
public final class PipelineStep implements Iterable<Object> {
    public final Iterable<?> source;
    public final Function1<Object, Object> fn;
    public final byte kind;

    @SuppressWarnings("unchecked")
    public PipelineStep(Iterable<?> source, Object fn, byte kind) {
        this.source = source;
        this.fn = (Function1<Object, Object>) fn;
        this.kind = kind;
    }

    @Override
    public Iterator<Object> iterator() {
        ArrayList<Object> items = new ArrayList<>();
        for (Object item : source) {
            Object result = fn.invoke(item);
            if (kind == 1) {
                items.add(result);
            } else if (Boolean.TRUE.equals(result)) {
                items.add(item);
            }
        }
        return items.iterator();
    }
}
