package app.pridevex.vpncore.orange5gv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

// A busy indicator: two arcs turning around the centre while it runs; nothing is drawn when stopped.
public class RotateLoading extends View {
    /**
     * Paint for both arcs: a round-capped white stroke 3dp wide unless setColor changes it.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    /**
     * A non-null animator is the running state. Both isRunning and onDraw check it.
     */
    public ValueAnimator animator;
    public float angle = 0;

    public RotateLoading(Context context) {
        super(context);
        init();
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isRunning() {
        return animator != null;
    }

    /**
     * Calling it while already running does nothing. Each run sweeps the angle from 0 to 360 once
     * a second at a constant rate, repeating until stopped, and redraws on every frame.
     */
    public void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Cancels and drops the animator. The final invalidate clears the arcs, since onDraw draws
     * nothing without an animator.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits a centred square and insets it by half the stroke, so the stroke stays inside the
        // view. For example, w=100, h=60 and stroke 6 give side 60 and inset 3, so bounds run from
        // 23,3 to 77,57.
        float inset = paint.getStrokeWidth() / 2;
        float side = Math.min(w, h);
        float left = (w - side) / 2 + inset;
        float top = (h - side) / 2 + inset;
        bounds.set(left, top, left + side - 2 * inset, top + side - 2 * inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) {
            return;
        }
        // Two quarter arcs, half a turn apart, turning together.
        canvas.drawArc(bounds, angle, 90, false, paint);
        canvas.drawArc(bounds, angle + 180, 90, false, paint);
    }
}
