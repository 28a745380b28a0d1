/*
 * Lays out one paragraph as an Android text Layout within packed constraints and draws it. The
 * constructor turns style codes into layout parameters and builds a layout. It may rebuild that
 * layout, first to spell out a start or middle ellipsis on older platforms and then to cut lines
 * so an end-ellipsized paragraph fits the height limit. It then records the final height, pushes
 * the paragraph size to the paint and to size spans, and positions each placeholder marker. paint
 * draws the stored layout, clipped when the layout asks for it.
 */
package unnamed;

import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ParagraphLayout {
    public final ParagraphInput input;
    public final int maxLines;
    /**
     * Packed constraints; only the maximum width and height are read, and every layout built here
     * uses the maximum width.
     */
    public final long constraints;
    public final LayoutResult textLayout;
    public final float height;
    /**
     * Holds one entry per placeholder marker in this.text: its horizontal position, or null when
     * the marker is hidden.
     */
    public final List placeholders;
    public final CharSequence text;

    public ParagraphLayout(ParagraphInput paragraphInput, int maxLines, int overflow, long constraints) {
        CharSequence annotatedString = paragraphInput.text;
        this.input = paragraphInput;
        this.maxLines = maxLines;
        this.constraints = constraints;
        // Non-zero minimums only produce a warning; the layout still sizes to the maximum width.
        if (ConstraintUtils.minWidth(constraints) != 0 || ConstraintUtils.minHeight(constraints) != 0) {
            Diagnostics.warn("Setting Constraints.minWidth and Constraints.minHeight is not supported, these should be the default zero values instead.");
        }
        if (maxLines < 1) {
            Diagnostics.warn("maxLines should be greater than 0");
        }
        StyleSpec styleSpec = paragraphInput.style;
        ParagraphSettings style = styleSpec.paragraph;
        SpanSettings spanStyle = styleSpec.span;
        // End ellipsis with real letter spacing (neither zero nor unspecified) and an alignment
        // other than 0, 5 or 4 gets an EllipsisSpan. The span is an empty range at the last
        // character, and the length check keeps that offset from being -1 on empty text.
        if (overflow == 2 && (!Comparisons.isSame(spanStyle.letterSpacing, Units.of(0)) && !Comparisons.isSame(spanStyle.letterSpacing, Comparisons.UNSPECIFIED))) {
            int align = style.textAlign;
            if (align != 0 && align != 5 && align != 4 && annotatedString.length() != 0) {
                Spannable spannable;
                if (annotatedString instanceof Spannable) {
                    spannable = (Spannable) annotatedString;
                } else {
                    spannable = null;
                }
                if (spannable == null) {
                    // Text that is not Spannable is copied, so the span never lands on the
                    // caller's sequence, and an existing EllipsisSpan is not duplicated.
                    spannable = new SpannableString(annotatedString);
                }
                if (!SpanHelper.hasSpan(spannable, EllipsisSpan.class)) {
                    spannable.setSpan(new EllipsisSpan(), spannable.length() - 1, spannable.length() - 1, 33);
                }
                annotatedString = spannable;
            }
        }
        this.text = annotatedString;
        int textAlign = style.textAlign;
        int alignment;
        if (textAlign == 1) {
            alignment = 3;
        } else if (textAlign == 2) {
            alignment = 4;
        } else if (textAlign == 3) {
            alignment = 2;
        } else if (textAlign == 5 || textAlign != 6) {
            alignment = 0;
        } else {
            alignment = 1;
        }
        int justificationMode = textAlign == 4 ? 1 : 0;
        int hyphenationFrequency = 0;
        if (style.hyphens == 2) {
            // The hyphenation frequency depends on platform level: 2 up to SDK 32 and 4 above it.
            // Other hyphens settings leave it at 0.
            hyphenationFrequency = Build.VERSION.SDK_INT <= 32 ? 2 : 4;
        }
        // lineBreak packs strategy, style and word-break style one byte each
        int lineBreak = style.lineBreak;
        // Example: lineBreak 0x010302 has strategy byte 2, style byte 3 and word byte 1, which
        // give breakStrategy 1, lineBreakStyle 2 and wordBreakStyle 0.
        int strategyBits = lineBreak & 255;
        int breakStrategy;
        if (strategyBits == 2) {
            breakStrategy = 1;
        } else if (strategyBits == 3) {
            breakStrategy = 2;
        } else {
            breakStrategy = 0;
        }
        int styleBits = (lineBreak >> 8) & 255;
        int lineBreakStyle;
        if (styleBits == 2) {
            lineBreakStyle = 1;
        } else if (styleBits == 3) {
            lineBreakStyle = 2;
        } else if (styleBits == 4) {
            lineBreakStyle = 3;
        } else {
            lineBreakStyle = 0;
        }
        int wordBits = (lineBreak >> 16) & 255;
        int wordBreakStyle = wordBits == 2 ? 1 : 0;
        TextUtils.TruncateAt truncateAt;
        // Overflow values 2, 5 and 4 choose end, middle and start truncation; any other value
        // turns ellipsizing off.
        if (overflow == 2) {
            truncateAt = TextUtils.TruncateAt.END;
        } else if (overflow == 5) {
            truncateAt = TextUtils.TruncateAt.MIDDLE;
        } else if (overflow == 4) {
            truncateAt = TextUtils.TruncateAt.START;
        } else {
            truncateAt = null;
        }
        LayoutResult result = createTextLayout(alignment, justificationMode, truncateAt, maxLines, hyphenationFrequency, breakStrategy, lineBreakStyle, wordBreakStyle, this.text);
        Layout layout = result.layout;
        // Below SDK 35, letter-spaced text with start or middle truncation is rebuilt when its
        // first line is ellipsized, with the hidden range replaced by a literal ellipsis
        // character. Example: ellipsis start 3 and count 4 keep characters 0 to 2, add the
        // ellipsis, then resume at index 7.
        if (Build.VERSION.SDK_INT < 35 && paragraphInput.paint.getLetterSpacing() != 0.0f && (overflow == 4 || overflow == 5)
                && layout.getEllipsisCount(0) > 0) {
            int start = layout.getEllipsisStart(0);
            int end = layout.getEllipsisCount(0) + start;
            result = createTextLayout(alignment, justificationMode, truncateAt, maxLines, hyphenationFrequency, breakStrategy, lineBreakStyle, wordBreakStyle,
                    TextUtils.concat(this.text.subSequence(0, start), "…", this.text.subSequence(end, this.text.length())));
        }
        int lineCount = result.lineCount;
        // With end truncation, more than one allowed line and a layout taller than the maximum,
        // the count is cut at the first line whose bottom passes the maximum. Example: maximum 100
        // with bottoms 40, 80 and 120 gives 2 lines. A first-line overflow of 0 is raised to 1.
        // The layout is rebuilt only when the count differs from maxLines.
        if (overflow == 2 && result.height() > ConstraintUtils.maxHeight(constraints) && maxLines > 1) {
            int maxHeight = ConstraintUtils.maxHeight(constraints);
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                if (result.lineBottom(lineIndex) > maxHeight) {
                    lineCount = lineIndex;
                    break;
                }
            }
            if (lineCount >= 0 && lineCount != this.maxLines) {
                result = createTextLayout(alignment, justificationMode, truncateAt, lineCount < 1 ? 1 : lineCount, hyphenationFrequency, breakStrategy, lineBreakStyle, wordBreakStyle, this.text);
            }
            this.textLayout = result;
        } else {
            this.textLayout = result;
        }
        this.height = result.height();
        StyledPaint mutator = this.input.paint;
        BrushValue brush = spanStyle.foreground.brush();
        long widthBits = Float.floatToRawIntBits(getWidth());
        // Width bits sit in the high 32 bits and height bits in the low 32; the mask stops a
        // sign-extended height from overwriting the width.
        mutator.update(brush, Float.floatToRawIntBits(this.height) & 4294967295L | widthBits << 32, spanStyle.foreground.alpha());
        Layout layout2 = result.layout;
        PlaceholderSizeSpan[] placeholders = null;
        // Size spans are read from the layout's own text, which after the ellipsis rebuild is the
        // concatenated copy rather than this.text.
        if (layout2.getText() instanceof Spanned) {
            CharSequence text22 = layout2.getText();
            text22.getClass();
            Spanned spanned = (Spanned) text22;
            // nextSpanTransition returns the length when no PlaceholderSizeSpan exists, so
            // getSpans runs only when at least one span is present.
            if (spanned.nextSpanTransition(-1, spanned.length(), PlaceholderSizeSpan.class) != spanned.length()) {
                CharSequence text5 = layout2.getText();
                text5.getClass();
                placeholders = ((Spanned) text5).getSpans(0, layout2.getText().length(), PlaceholderSizeSpan.class);
            }
        }
        if (placeholders != null) {
            int bottom = 0;
            // Each size span receives the whole paragraph's size, packed the same way as for the
            // paint.
            while (bottom < placeholders.length) {
                PlaceholderSizeSpan span2 = placeholders[bottom];
                long packedWidth = Float.floatToRawIntBits(getWidth());
                long packedSize = Float.floatToRawIntBits(this.height) & 4294967295L | packedWidth << 32;
                span2.sizeState.setValue(new PackedSize(packedSize));
                bottom++;
            }
        }
        CharSequence text3 = this.text;
        List emptyList;
        if (!(text3 instanceof Spanned)) {
            emptyList = EmptyItems.INSTANCE;
        } else {
            Spanned spannedText = (Spanned) text3;
            // Markers come from this.text, not from the layout's text, and the list keeps the
            // order that getSpans returns.
            Object[] array = spannedText.getSpans(0, text3.length(), PlaceholderMarker.class);
            ArrayList arrayList = new ArrayList<>(array.length);
            for (int markerIndex = 0; markerIndex < array.length; markerIndex++) {
                PlaceholderMarker placeholderMarker = (PlaceholderMarker) array[markerIndex];
                int spanStart = spannedText.getSpanStart(placeholderMarker);
                int spanEnd = spannedText.getSpanEnd(placeholderMarker);
                int lineForOffset = this.textLayout.lineForOffset(spanStart);
                // A marker is hidden when its line is at or past maxLines, when it ends after the
                // ellipsis start on its line, or when it ends past that line's end.
                boolean beyondMaxLines = lineForOffset >= this.maxLines;
                boolean ellipsized;
                if (this.textLayout.layout.getEllipsisCount(lineForOffset) > 0) {
                    int lineStart = this.textLayout.layout.getLineStart(lineForOffset);
                    // getEllipsisStart is relative to the line, so the line start is added before
                    // comparing with the text offset.
                    ellipsized = spanEnd > this.textLayout.layout.getEllipsisStart(lineForOffset) + lineStart;
                } else {
                    ellipsized = false;
                }
                boolean pastLineEnd = spanEnd > this.textLayout.lineEnd(lineForOffset);
                if (!ellipsized && !pastLineEnd && !beyondMaxLines) {
                    // LTR text in an LTR paragraph and RTL text in an RTL paragraph take the left
                    // edge; mixed cases take the right edge. Each branch commits the marker.
                    boolean ltr = this.textLayout.layout.getParagraphDirection(lineForOffset) == 1;
                    boolean rtlCharAt = this.textLayout.layout.isRtlCharAt(spanStart);
                    float position;
                    if (ltr && !rtlCharAt) {
                        position = this.textLayout.positionLeft(spanStart, false);
                        placeholderMarker.commit();
                    } else if (ltr && rtlCharAt) {
                        position = this.textLayout.positionRight(spanStart, false);
                        placeholderMarker.commit();
                    } else {
                        if (rtlCharAt) {
                            position = this.textLayout.positionLeft(spanStart, false);
                            placeholderMarker.commit();
                        } else {
                            position = this.textLayout.positionRight(spanStart, false);
                            placeholderMarker.commit();
                        }
                    }
                    // A placed marker records its horizontal position.
                    arrayList.add(position);
                    continue;
                }
                // A null entry keeps the list index-aligned with the markers.
                arrayList.add(null);
            }
            emptyList = arrayList;
        }
        this.placeholders = emptyList;
    }

    /**
     * Wraps the settings in a LayoutResult at the maximum width, using the input's paint,
     * direction and cache. Font padding is included only when platform paragraph settings exist
     * and ask for it.
     */
    public final LayoutResult createTextLayout(int alignment, int justificationMode, TextUtils.TruncateAt truncateAt, int maxLines, int hyphenationFrequency, int breakStrategy, int lineBreakStyle, int wordBreakStyle, CharSequence charSequence) {
        float width = getWidth();
        ParagraphInput paragraphInput = this.input;
        StyledPaint mutator = paragraphInput.paint;
        int direction = paragraphInput.layoutDirection;
        TextLayoutCache cache = paragraphInput.layoutCache;
        StyleSpec styleSpec = paragraphInput.style;
        LayoutDefaults defaults = LayoutConfig.defaults;
        PlatformSettings platform = styleSpec.platform;
        PlatformParagraphSettings platformParagraph;
        boolean includePadding;
        if (platform != null && (platformParagraph = platform.paragraph) != null) {
            includePadding = platformParagraph.includePadding;
        } else {
            includePadding = false;
        }
        return new LayoutResult(charSequence, width, mutator, alignment, truncateAt, direction, includePadding, maxLines, breakStrategy, lineBreakStyle, wordBreakStyle, hyphenationFrequency, justificationMode, cache);
    }

    public final float getWidth() {
        return ConstraintUtils.maxWidth(this.constraints);
    }

    /**
     * Clipping is applied only for layouts that clip to bounds, and save and restore stay paired
     * around the whole draw.
     */
    public final void paint(CanvasHost canvasHost) {
        Canvas canvas = CanvasUtils.toCanvas(canvasHost);
        LayoutResult result = this.textLayout;
        if (result.clipsToBounds) {
            canvas.save();
            canvas.clipRect(0.0f, 0.0f, getWidth(), this.height);
        }
        int topPadding = result.topPadding;
        // getClipBounds also fills result.bounds, and nothing is drawn when the clip is empty. The
        // top padding shift is undone afterwards so later drawing is not offset.
        if (canvas.getClipBounds(result.bounds)) {
            if (topPadding != 0) {
                canvas.translate(0.0f, topPadding);
            }
            ThreadLocal tLocal = CanvasCache.local;
            Object cached = tLocal.get();
            if (cached == null) {
                cached = new CanvasDrawer();
                tLocal.set(cached);
            }
            // One drawer is reused per thread; its canvas is cleared in finally so the drawer
            // never keeps a canvas after a draw or a failure.
            CanvasDrawer drawer = (CanvasDrawer) cached;
            drawer.canvas = canvas;
            try {
                result.layout.draw(drawer);
            } finally {
                drawer.canvas = null;
            }
            if (topPadding != 0) {
                canvas.translate(0.0f, -1.0f * topPadding);
            }
        }
        if (result.clipsToBounds) {
            canvas.restore();
        }
    }
}
