package unnamed;

public final class PlatformParagraphSettings {
    public final boolean includePadding;

    public PlatformParagraphSettings(boolean includePadding) {
        this.includePadding = includePadding;
    }
}
