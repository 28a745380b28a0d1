package unnamed;

public final class ParagraphSettings {
    public final int textAlign;
    public final int hyphens;
    // strategy | style << 8 | word-break style << 16
    public final int lineBreak;

    public ParagraphSettings(int textAlign, int hyphens, int lineBreak) {
        this.textAlign = textAlign;
        this.hyphens = hyphens;
        this.lineBreak = lineBreak;
    }
}
