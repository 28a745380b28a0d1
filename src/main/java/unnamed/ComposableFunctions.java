/*
 * Records the restart callbacks of the item renderer on a Composer and creates the value holders
 * and jobs that its callers use. render and renderIndirect differ only in the kind byte, 0 or 1,
 * handed to RecomposeFunction. Each call replaces the composer's previous restartScope, so only
 * the last call is kept. Every argument is captured, so restarting later reuses exactly these
 * values.
 */
package unnamed;

public final class ComposableFunctions {
    /** Draws nothing (no Compose renderer); registers the restart lambda that re-invokes it. */
    public static void render(ListSource list, TitleSource title, boolean isFirst, ItemModifier modifier, ItemState state, ItemColors colors, Composer composer, int changed) {
        composer.restartScope = new RecomposeFunction(list, title, isFirst, modifier, state, colors, changed, (byte) 0);
    }

    public static void renderIndirect(ListSource list, TitleSource title, boolean isFirst, ItemModifier modifier, ItemState state, ItemColors colors, Composer composer, int changed) {
        composer.restartScope = new RecomposeFunction(list, title, isFirst, modifier, state, colors, changed, (byte) 1);
    }

    public static MutableValue stateOf(Object value) {
        return new MutableValue(value);
    }

    public static ResultJob newJob() {
        return new ResultJob();
    }
}
