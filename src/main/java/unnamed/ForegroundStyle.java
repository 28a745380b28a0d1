/*
 * Reads a text fill's alpha, its long-packed color and its brush.
 */
package unnamed;

/** How text is filled: a color, or a brush with an alpha. */
public interface ForegroundStyle {
    float alpha();

    long color();

    BrushValue brush();
}
