/*
 * Bundles a paragraph's text, style, paint, layout direction and layout cache into one fixed set,
 * so they travel together into layout code.
 */
package unnamed;

public final class ParagraphInput {
    public final CharSequence text;
    public final StyleSpec style;
    public final StyledPaint paint;
    public final int layoutDirection;
    public final TextLayoutCache layoutCache;

    public ParagraphInput(CharSequence text, StyleSpec style, StyledPaint paint, int layoutDirection, TextLayoutCache layoutCache) {
        this.text = text;
        this.style = style;
        this.paint = paint;
        this.layoutDirection = layoutDirection;
        this.layoutCache = layoutCache;
    }
}
