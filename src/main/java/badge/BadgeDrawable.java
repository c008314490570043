/*
 * Draws a filled circle at the top right of the drawable's bounds with a count string centred in
 * it, sized from those bounds and coloured from resources. setCount replaces the text and asks for
 * a redraw. Alpha and colour filter are applied to both the circle and the text.
 */
package badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.normetor.R;

/**
 * A dot in the top right corner of its bounds with a count in it, for a menu icon layer.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /**
     * Starts empty, so nothing is drawn until setCount gives text. It must not be null, because
     * draw calls isEmpty on it.
     */
    private String count = "";

    public BadgeDrawable(Context context) {
        badgePaint.setColor(context.getResources().getColor(R.color.badge_background));
        textPaint.setColor(context.getResources().getColor(R.color.badge_text));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * An empty count draws nothing.
     */
    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        // The radius is a quarter of the shorter side, so the circle spans half of it. For
        // example, 48 by 48 bounds give radius 12 and a centre at (right - 12, top + 12), touching
        // the top and right edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        // Text size scales with the circle: radius 12 gives 16.8.
        textPaint.setTextSize(radius * 1.4f);
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        // drawText takes y as the baseline. Adding half the measured text height moves the glyphs
        // down so they sit about centred on centerY.
        canvas.drawText(count, centerX, centerY + textBounds.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        badgePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the circle and text are painted, so the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
