/*
 * Lays out one paragraph with StaticLayout from style settings passed as plain ints. It keeps the
 * number of lines shown, whether text was cut off, and the extra room the first line's glyphs need
 * on top. Vertical queries add topPadding so that they agree with height().
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.text.LineBreakConfig;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;

/** One paragraph laid out by a StaticLayout. */
public final class LayoutResult {
    /**
     * Indexed by textDir; any value outside 0 to 5 falls back to FIRSTSTRONG_LTR.
     */
    private static final TextDirectionHeuristic[] DIRECTIONS = {TextDirectionHeuristics.LTR, TextDirectionHeuristics.RTL,
            TextDirectionHeuristics.FIRSTSTRONG_LTR, TextDirectionHeuristics.FIRSTSTRONG_RTL, TextDirectionHeuristics.ANYRTL_LTR,
            TextDirectionHeuristics.LOCALE};

    public final Layout layout;
    public final int lineCount;
    // the text did not fit in maxLines
    public final boolean clipsToBounds;
    // room for glyphs above the first line's ascent when the font padding is off
    public final int topPadding;
    public final Rect bounds = new Rect();

    public LayoutResult(CharSequence text, float width, StyledPaint paint, int alignment, TextUtils.TruncateAt ellipsize, int textDir, boolean includePadding, int maxLines, int breakStrategy, int lineBreakStyle, int wordBreakStyle, int hyphenationFreq, int justification, TextLayoutCache cache) {
        // Rounds up, so a width of 99.2 becomes 100 pixels rather than 99.
        int w = (int) Math.ceil(width);
        // alignment indexes NORMAL, OPPOSITE, CENTER, LEFT, RIGHT (the last two are hidden constants)
        Layout.Alignment[] alignments = Layout.Alignment.values();
        // The ellipsized width matches the layout width, so an ellipsis stays inside the box. An
        // out-of-range alignment falls back to index 0.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, w)
                .setAlignment(alignments[alignment < alignments.length ? alignment : 0])
                .setTextDirection(textDir >= 0 && textDir < DIRECTIONS.length ? DIRECTIONS[textDir] : TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(w)
                .setIncludePad(includePadding)
                .setMaxLines(maxLines)
                .setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFreq)
                .setJustificationMode(justification);
        if (Build.VERSION.SDK_INT >= 28) {
            builder.setUseLineSpacingFromFallbacks(true);
        }
        // The break style and word style take effect only from API 33, where LineBreakConfig
        // exists.
        if (Build.VERSION.SDK_INT >= 33) {
            builder.setLineBreakConfig(new LineBreakConfig.Builder().setLineBreakStyle(lineBreakStyle).setLineBreakWordStyle(wordBreakStyle).build());
        }
        this.layout = builder.build();
        int lines = layout.getLineCount();
        this.lineCount = Math.min(lines, maxLines);
        // With maxLines 3 and 5 laid-out lines, lineCount is 3 and this index is 2.
        int last = lineCount - 1;
        // Any one of three signs counts as cut: extra lines, an ellipsis on the last shown line,
        // or that line ending early, as when 10 characters stop at offset 8.
        this.clipsToBounds = lines > maxLines || layout.getEllipsisCount(last) > 0 || layout.getLineEnd(last) != text.length();
        int top = 0;
        if (!includePadding) {
            Rect glyphs = new Rect();
            paint.getTextBounds(text.toString(), layout.getLineStart(0), layout.getLineEnd(0), glyphs);
            // Both values are negative above the baseline: an ascent of -20 with ink reaching -24
            // adds 4 pixels, and the result is never below 0.
            top = Math.max(0, layout.getLineAscent(0) - glyphs.top);
        }
        this.topPadding = top;
    }

    public float height() {
        // A cut paragraph ends at the bottom of its last shown line; for example, a bottom of 60
        // plus padding of 4 gives 64.
        return (clipsToBounds ? layout.getLineBottom(lineCount - 1) : layout.getHeight()) + topPadding;
    }

    public float lineBottom(int line) {
        return topPadding + layout.getLineBottom(line);
    }

    public int lineForOffset(int offset) {
        return layout.getLineForOffset(offset);
    }

    public int lineEnd(int line) {
        return layout.getLineEnd(line);
    }

    public float positionLeft(int offset, boolean upstream) {
        return layout.getPrimaryHorizontal(offset);
    }

    public float positionRight(int offset, boolean upstream) {
        return layout.getSecondaryHorizontal(offset);
    }
}
