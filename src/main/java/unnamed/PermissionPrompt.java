package unnamed;

/** The texts and icon of one step of the permission guide. */
public final class PermissionPrompt {
    public final int title;
    public final int why;
    public final int without;
    public final int hint;
    public final int icon;

    public PermissionPrompt(int title, int why, int without, int hint, int icon) {
        this.title = title;
        this.why = why;
        this.without = without;
        this.hint = hint;
        this.icon = icon;
    }
}
