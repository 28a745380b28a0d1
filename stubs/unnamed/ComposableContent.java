package unnamed;

import kotlin.jvm.functions.Function2;

/** Stand-in for a Compose content lambda (Compose is not in this build): block gets the frame to fill. */
public final class ComposableContent {
    public final int key;
    public final boolean tracked;
    public final Function2 block;

    public ComposableContent(int key, boolean tracked, Function2 block) {
        this.key = key;
        this.tracked = tracked;
        this.block = block;
    }
}
