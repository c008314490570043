/*
 * Draws a full background ring and, over it, a progress arc that starts at the top and runs
 * clockwise over progress percent of the circle. animateProgress drives progress with a one-second
 * ValueAnimator and redraws on each step. Start, step and end are forwarded to a ProgressListener,
 * and getProgress returns the last animated value.
 */
package com.normetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.normetor.R;

/**
 * A ring whose coloured arc shows a percentage, animated from one value to another.
 */
public class CircularProgressBar extends View {

    private final Paint backgroundPaint;
    private final Paint progressPaint;
    private final RectF ringBounds = new RectF();
    /**
     * Percent of the ring. Only the animator changes it, and it starts at 0.
     */
    private int progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke is 12 dp converted to pixels; at density 2 the ring is 24 px wide.
        float strokeWidth = 12 * getResources().getDisplayMetrics().density;
        backgroundPaint = createRingPaint(R.color.ring_background, strokeWidth);
        progressPaint = createRingPaint(R.color.ring_progress, strokeWidth);
    }

    private Paint createRingPaint(int colorRes, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(colorRes));
        return paint;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves the arc from one percentage to another over a second, reporting each step.
     */
    public void animateProgress(int from, int to, final ProgressListener listener) {
        // The listener must not be null, because every animator callback calls it without a check.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            // Stored before the listener call, so getProgress inside onProgressChanged already
            // returns the new value.
            progress = (int) animation.getAnimatedValue();
            listener.onProgressChanged(progress);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is drawn centred on its path, so insetting by half its width keeps it inside
        // the view. A 24 px stroke on a 200 px view gives an oval from 12 to 188.
        float inset = progressPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The background ring is drawn first so the progress arc lies on top of it. The sweep is
        // 360f * progress / 100 in floats: 25 gives 90 degrees, from the top to three o'clock.
        canvas.drawArc(ringBounds, 0, 360, false, backgroundPaint);
        // The arc starts at the top and runs clockwise.
        canvas.drawArc(ringBounds, -90, 360f * progress / 100, false, progressPaint);
    }

    /**
     * onProgressChanged receives each animated value between the from and to given to
     * animateProgress.
     */
    public interface ProgressListener {
        void onAnimationStart();

        void onProgressChanged(int progress);

        void onAnimationEnd();
    }
}
