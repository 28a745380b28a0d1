/*
 * Captures the arguments of a composable item renderer so it can be invoked again with a Composer.
 * Kind 0 calls ComposableFunctions.render and any other kind calls renderIndirect, both with the
 * same captured list, title, flag, modifier, state and colors. The second argument of invoke is
 * ignored.
 */
package unnamed;

public final class RecomposeFunction implements BinaryCallback {
    public final byte kind;
    public final boolean isFirst;
    public final ItemColors colors;
    public final int changed;
    public final ListSource list;
    public final ItemModifier modifier;
    public final ItemState state;
    public final TitleSource title;

    public RecomposeFunction(ListSource listSource, TitleSource titleSource, boolean z, ItemModifier itemModifier, ItemState itemState, ItemColors itemColors, int i, byte b) {
        this.kind = b;
        this.list = listSource;
        this.title = titleSource;
        this.isFirst = z;
        this.modifier = itemModifier;
        this.state = itemState;
        this.colors = itemColors;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                // ORs 1 into the captured flags before passing them through updateChangedFlags;
                // for example, captured 6 goes in as 7, and captured 7 stays 7.
                ComposableFunctions.render(this.list, this.title, this.isFirst, this.modifier, this.state, this.colors, composer, FlagUtil.updateChangedFlags(this.changed | 1));
                return UnitValue.UNIT;
            default:
                Composer composer2 = (Composer) obj;
                ComposableFunctions.renderIndirect(this.list, this.title, this.isFirst, this.modifier, this.state, this.colors, composer2, FlagUtil.updateChangedFlags(this.changed | 1));
                return UnitValue.UNIT;
        }
    }
}
