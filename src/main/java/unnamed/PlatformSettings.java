package unnamed;

public final class PlatformSettings {
    public final PlatformParagraphSettings paragraph;

    public PlatformSettings(PlatformParagraphSettings paragraph) {
        this.paragraph = paragraph;
    }
}
