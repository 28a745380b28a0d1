/*
 * Lays out a six-line paragraph with Android's text layout under Robolectric and checks how line
 * and height limits cut it short. The layOut helper fixes the text size, a style and a width of
 * 200. The tests vary only the text, letter spacing, maximum lines and maximum height. The first
 * test paints onto a real bitmap canvas and counts the drawn text runs, and the second adds
 * placeholder spans and reads back where they were placed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParagraphLayoutTest {
    private static final String TEXT = "one two\nthree four\nfive six\nseven eight\nnine ten\neleven twelve";

    // left-aligned, end ellipsis; constraints: max width 200 and the given max height (0xFFFF: none)
    private static ParagraphLayout layOut(CharSequence text, long letterSpacing, int maxLines, int maxHeight) {
        StyledPaint paint = new StyledPaint();
        paint.setTextSize(20);
        ForegroundStyle color = new ForegroundStyle() {
            public float alpha() { return Float.NaN; }
            public long color() { return 16L; }
            public BrushValue brush() { return null; }
        };
        StyleSpec style = new StyleSpec(new ParagraphSettings(1, 1, 0), new SpanSettings(letterSpacing, color), null);
        return new ParagraphLayout(new ParagraphInput(text, style, paint, 2, null), maxLines, 2, (200L << 32) | maxHeight);
    }

    @Test
    public void laysOutAndPaintsUpToMaxLinesWithEllipsis() {
        // With three lines allowed, the third line carries the ellipsis and the layout clips to
        // its bounds.
        ParagraphLayout paragraph = layOut(TEXT, Comparisons.UNSPECIFIED, 3, 0xFFFF);
        assertEquals(3, paragraph.textLayout.lineCount);
        assertTrue(paragraph.textLayout.clipsToBounds);
        assertTrue(paragraph.textLayout.layout.getEllipsisCount(2) > 0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        paragraph.paint(new CanvasHost(canvas));
        // There is one text draw per visible line, and a save count back at 1 shows that paint
        // restored every canvas save it made.
        assertEquals(3, shadowOf(canvas).getTextHistoryCount());
        assertEquals(1, canvas.getSaveCount());
    }

    @Test
    public void endEllipsisCutsAtMaxHeightMarksLetterSpacedTextAndPlacesMarkers() {
        // Placeholder markers on the first line and on the last, which the cut ellipsizes.
        SpannableString text = new SpannableString(TEXT);
        text.setSpan(new PlaceholderMarker(), 4, 5, 33);
        text.setSpan(new PlaceholderMarker(), 50, 51, 33);
        // A 50-pixel height cap stops the layout before its ten-line limit, so the cut comes from
        // height and not from maxLines.
        ParagraphLayout paragraph = layOut(text, Units.of(1), 10, 50);
        assertTrue(paragraph.textLayout.lineCount < 10);
        assertTrue(paragraph.height <= 50);
        // With letter spacing set, the ellipsis is marked by a span on the text itself.
        assertTrue(SpanHelper.hasSpan((Spanned) paragraph.text, EllipsisSpan.class));
        // The first marker sits at the horizontal position of its offset, and the one inside the
        // ellipsized tail gets no position.
        assertEquals(Arrays.asList(paragraph.textLayout.layout.getPrimaryHorizontal(4), null), paragraph.placeholders);
    }
}
