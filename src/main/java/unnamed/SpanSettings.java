/*
 * Pairs a letter spacing, packed in a long, with a ForegroundStyle.
 */
package unnamed;

public final class SpanSettings {
    // a TextUnit (see Units)
    public final long letterSpacing;
    public final ForegroundStyle foreground;

    public SpanSettings(long letterSpacing, ForegroundStyle foreground) {
        this.letterSpacing = letterSpacing;
        this.foreground = foreground;
    }
}
