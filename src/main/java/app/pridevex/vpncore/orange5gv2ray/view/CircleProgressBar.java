/*
 * Draws a circular progress ring: a faint full circle with an arc on top that starts at 12 o'clock
 * and sweeps clockwise in proportion to progress over max. The XML attributes are read once in
 * init, which also builds both paints. After that, only the setters change colors and stroke
 * width. onMeasure forces a square and insets the drawing bounds by half the stroke so the ring is
 * not clipped. The animation methods drive a named float property through ObjectAnimator.
 */
package app.pridevex.vpncore.orange5gv2ray.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.AttrIds;
import unnamed.StringDecoder;

@SuppressWarnings({"NullableProblems", "FieldCanBeLocal"})
public class CircleProgressBar extends View {

    public Paint backgroundPaint;

    public Paint progressPaint;

    public RectF bounds;

    // In pixels once read through getDimension; the default is 4 px.
    public float strokeWidth = 4;

    // In the same units as max: with max 100, a progress of 50 sweeps 180 degrees.
    public float progress = 0;

    public int min = 0;

    public int max = 100;

    // Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at the top.
    public int startAngle = -90;

    // An opaque dark grey in ARGB form.
    public int color = 0xFF444444;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // Scales only the alpha channel and keeps RGB: an alpha of 0xFF at ratio 0.3 gives 76.5, which
    // rounds to 77.
    public int withAlpha(int color, float ratio) {
        return Color.argb(Math.round(Color.alpha(color) * ratio), Color.red(color), Color.green(color), Color.blue(color));
    }

    public final void init(Context context, AttributeSet attrs) {
        bounds = new RectF();

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AttrIds.circleProgressBar, 0, 0);
        try {
            strokeWidth = typedArray.getDimension(AttrIds.circleProgressBarStrokeWidth, strokeWidth);
            progress = typedArray.getFloat(AttrIds.circleProgressBarProgress, progress);
            color = typedArray.getInt(AttrIds.circleProgressBarColor, color);
            min = typedArray.getInt(AttrIds.circleProgressBarMin, min);
            max = typedArray.getInt(AttrIds.circleProgressBarMax, max);
        } finally {
            // recycle runs in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background ring uses the same color at 30 percent of its alpha, so it shows as a
        // faint track under the arc.
        backgroundPaint.setColor(withAlpha(color,.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Only the progress arc gets round caps, which round off its two ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    // ObjectAnimator finds the setter for the named property by reflection; DecelerateInterpolator
    // makes the change slow down toward the end.
    public void animateTo(float progress, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    // The full oval is drawn first so the progress arc paints over it.
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background circle
        canvas.drawOval(bounds, backgroundPaint);


        // draw progress arc
        float angle = 360 * progress / max;
        // Sweep example: progress 25 with max 100 gives 360 * 25 / 100 = 90 degrees, a quarter
        // ring from the top; useCenter false draws an open arc, not a pie slice.
        canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalHeight;
        int defaultHeight = getSuggestedMinimumHeight();
        int measuredHeight = View.getDefaultSize(defaultHeight, heightMeasureSpec);

        int finalWidth;
        int defaultWidth = getSuggestedMinimumWidth();
        int measuredWidth = View.getDefaultSize(defaultWidth, widthMeasureSpec);

        // The smaller of the two measured sizes is used for both sides: 300 by 200 becomes 200 by
        // 200.
        finalHeight = Math.min(measuredWidth, measuredHeight);
        finalWidth = finalHeight;

        setMeasuredDimension(finalWidth, finalHeight);

        // A stroke is centered on its path, so the bounds are inset by half its width: stroke 4 in
        // a 200 px square gives bounds from 2 to 198.
        bounds.set(
                (0) + strokeWidth / 2,
                (0) + strokeWidth / 2,
                (finalWidth) - strokeWidth / 2,
                (finalHeight) - strokeWidth / 2
        );
    }

    public void setColor(int color) {
        this.color = color;

        // Both paints are updated, and the background keeps its 30 percent alpha.
        backgroundPaint.setColor(withAlpha(color,.3f));
        progressPaint.setColor(color);

        invalidate();
        requestLayout();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    // Same as animateTo but with a fixed duration of 1500 ms.
    @SuppressWarnings("SameParameterValue")
    public void setProgressWithAnimation(float progress) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }


    // The bounds inset depends on the stroke width, so requestLayout makes onMeasure compute them
    // again.
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        invalidate();
        requestLayout();
    }

}
