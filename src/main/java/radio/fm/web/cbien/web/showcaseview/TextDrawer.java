/*
 * Works out where a showcase overlay's title and detail text should sit, and holds the styled
 * strings to draw there. The title and detail strings are each wrapped in a SpannableString
 * carrying one whole-length span, which is either a TextAppearanceSpan built from a style resource
 * or a NoOpSpan when a caller supplies a TextPaint instead. calculateTextPosition compares the
 * free space on the four sides of the highlighted rectangle, or uses a forced side, and stores the
 * text's x, y and available width in mBestTextPosition for later drawing.
 */
package radio.fm.web.cbien.web.showcaseview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.TextAppearanceSpan;

import radio.maroc.fm.web.R;

class TextDrawer {

    /**
     * Both values are read once from dimension resources as pixels; padding keeps the text clear
     * of the screen edges and of the highlighted rectangle.
     */
    private final float        padding;
    private final float        actionBarOffset;
    private final TextPaint    titlePaint;
    private final TextPaint    textPaint;
    /**
     * Each span covers its whole string and is replaced by the styling and paint setters, which
     * then rebuild the string so the new span is attached.
     */
    private       MetricAffectingSpan titleSpan;
    private       MetricAffectingSpan textSpan;
    private final Context      context;

    private SpannableString titleString;
    private SpannableString textString;

    /**
     * Output of calculateTextPosition: index 0 is the text's x, 1 its y and 2 the width it may
     * use, all in pixels; the same array is overwritten on every call.
     */
    private float[] mBestTextPosition = new float[3];
    /**
     * -1 lets calculateTextPosition pick the side with most room; 0 to 3 force left, top, right or
     * bottom.
     */
    private int     forcedTextPosition = -1;

    public TextDrawer(Resources resources, Context context) {
        padding = resources.getDimension(R.dimen.text_padding);
        actionBarOffset = resources.getDimension(R.dimen.action_bar_offset);
        this.context = context;

        titlePaint = new TextPaint();
        titlePaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    /**
     * A null argument leaves the previously set text in place.
     */
    public void setContentText(CharSequence details) {
        if (details != null) {
            SpannableString newString = new SpannableString(details);
            newString.setSpan(textSpan, 0, newString.length(), 0);
            this.textString = newString;
        }
    }

    public void setContentTitle(CharSequence title) {
        if (title != null) {
            SpannableString newString = new SpannableString(title);
            newString.setSpan(titleSpan, 0, newString.length(), 0);
            this.titleString = newString;
        }
    }

    public void calculateTextPosition(int width, int height, boolean useFullWidth, Rect showcaseAreaRect) {
        // Work out which is the biggest side and how much space we have on that side
        int availableLeft = showcaseAreaRect.left * height;
        int availableTop = showcaseAreaRect.top * width;
        int availableRight = (width - showcaseAreaRect.right) * height;
        int availableBottom = (height - showcaseAreaRect.bottom) * width;

        // Each entry is the strip's depth times the screen's other dimension, so it is that
        // strip's area. On a 1080x1920 screen with a rect of (400, 800, 680, 1200) the areas are
        // 768000, 864000, 768000 and 777600, so TOP wins. Ties keep the lower index because the
        // loop only moves on a strictly larger value.
        int[] available = new int[]{availableLeft, availableTop, availableRight, availableBottom};
        int position = 0;
        // Work out which side has the most room;
        for (int i = 1; i < 4; i++)
            if (available[i] > available[position])
                position = i;

        // Override if we have required so
        if (forcedTextPosition != -1)
            position = forcedTextPosition;

        // Each case places the text's top-left corner and width so it stays padding away from the
        // screen edges and from the rect.
        switch (position) {
            case 0: // LEFT
                mBestTextPosition[0] = padding;
                mBestTextPosition[1] = padding;
                mBestTextPosition[2] = showcaseAreaRect.left - 2 * padding;
                break;
            case 1: // TOP
                mBestTextPosition[0] = padding;
                mBestTextPosition[1] = padding + actionBarOffset;
                mBestTextPosition[2] = width - 2 * padding;
                break;
            case 2: // RIGHT
                mBestTextPosition[0] = showcaseAreaRect.right + padding;
                mBestTextPosition[1] = padding;
                mBestTextPosition[2] = width - showcaseAreaRect.right - 2 * padding;
                break;
            case 3: // BOTTOM
                mBestTextPosition[0] = padding;
                mBestTextPosition[1] = padding + showcaseAreaRect.bottom;
                mBestTextPosition[2] = width - 2 * padding;
                break;
        }

        if (useFullWidth) {
            // Top or bottom text is narrowed to half its width and moved right by a quarter of the
            // screen to centre it; side text is moved down a quarter of the height.
            switch (position) {
                case 0: // LEFT
                case 2: // RIGHT
                    mBestTextPosition[1] += height / 4;
                    break;
                case 1: // TOP
                case 3: // BOTTOM
                    mBestTextPosition[2] /= 2;
                    mBestTextPosition[0] += width / 4;
                    break;
            }
        } else if (position == 0 || position == 2) {
            // Side text is pushed below the action bar here because only the TOP case adds that
            // offset itself.
            mBestTextPosition[1] += actionBarOffset;
        }
    }

    /**
     * Re-applies the new style to a title that is already set, so this and setContentTitle can be
     * called in either order.
     */
    public void setTitleStyling(int titleStyle) {
        titleSpan = new TextAppearanceSpan(context, titleStyle);
        setContentTitle(titleString);
    }

    public void setDetailStyling(int detailStyle) {
        textSpan = new TextAppearanceSpan(context, detailStyle);
        setContentText(textString);
    }

    public void setContentPaint(TextPaint paint) {
        textPaint.set(paint);

        // Rebuilding the string copies its existing spans, so the old appearance span is removed
        // first; otherwise it would stay on the text alongside the new one.
        if(textString != null)
            textString.removeSpan(textSpan);

        textSpan = new NoOpSpan();
        setContentText(textString);
    }

    public void setTitlePaint(TextPaint paint) {
        titlePaint.set(paint);

        if(titleString != null)
            titleString.removeSpan(titleSpan);

        titleSpan = new NoOpSpan();
        setContentTitle(titleString);
    }

    /*
        USER CUSTOMISATION HOOKS
     */

    public void forceTextPosition(int position) {
        // Only -1, which restores automatic placement, and 0 to 3 are accepted.
        if (position > 3 || position < -1)
            throw new IllegalArgumentException("ShowcaseView text was forced with an invalid position");
        forcedTextPosition = position;
    }

    public void setDetailTextAlignment(Layout.Alignment align) {

    }

    public void setTitleTextAlignment(Layout.Alignment align) {

    }

    /**
     * Leaves both measure and draw state untouched, so it can stand in for an appearance span.
     */
    private static class NoOpSpan extends MetricAffectingSpan {

        @Override
        public void updateMeasureState(TextPaint p) { }

        @Override
        public void updateDrawState(TextPaint tp) { }
    }
}
