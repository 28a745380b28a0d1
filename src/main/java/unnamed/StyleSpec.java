/*
 * Groups the paragraph, span and platform settings of one style in final fields.
 */
package unnamed;

public final class StyleSpec {
    public final ParagraphSettings paragraph;
    public final SpanSettings span;
    public final PlatformSettings platform;

    public StyleSpec(ParagraphSettings paragraph, SpanSettings span, PlatformSettings platform) {
        this.paragraph = paragraph;
        this.span = span;
        this.platform = platform;
    }
}
