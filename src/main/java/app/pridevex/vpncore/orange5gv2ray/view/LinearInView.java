/*
 * Draws a sliding chart of the most recent values, up to maxValues, as a smooth line, a filled
 * area, or both. addValue snapshots the queue into oldValues, drops the oldest entry when the
 * queue is full, appends the new value and snapshots again into newValues. It then animates
 * animFraction from 0 to 1, and buildPath moves each point from its old value toward its new one.
 * In scaleMode 0 the range is fixed and values outside it are rejected; in scaleMode 1 the range
 * is recomputed from both snapshots. onSizeChanged sets the bounds and the scale, and until then
 * recalcScale leaves both at zero.
 */
package app.pridevex.vpncore.orange5gv2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.AttrIds;
import unnamed.StringDecoder;

@SuppressWarnings("UnnecessaryLocalVariable")
public class LinearInView
        extends View {

    // Attributes
    public int maxValues = 10;
    /**
     * Colors are ARGB; the fill's 0x80 alpha makes it about half transparent.
     */
    public int lineColor = 0xff78c257;
    /**
     * Field initializers run after the super constructor, so getResources already works when this
     * converts 3 dp to pixels.
     */
    public int strokeWidth = (int) dpToPx(3);
    public int fillColor = 0x8078c257;
    public int animDuration = 200;

    // Properties for drawing
    public float animFraction = 1;
    /**
     * Horizontal pixels between neighbouring points, and vertical pixels per value unit;
     * recalcScale sets both.
     */
    public float xStep = 0;
    public float yScale = 0;

    public float minValue = 0;
    public float maxValue = 1;
    /**
     * Raw lists hold boxed Float values, which the casts in buildPath and recalcScale unbox.
     */
    public List oldValues, newValues;
    public int scaleMode = 0;
    public int drawMode = 0;

    // Members for drawing
    public Paint linePaint, fillPaint;
    public RectF bounds;

    // Low level data structure
    public Queue values;

    // constructors
    // : View(Context)
    public LinearInView(
            Context context) {

        super(context);
        init();
    }

    // : View(Context, AttributeSet)
    public LinearInView(
            Context context,
            AttributeSet attrs) {

        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    // public
    public void addValue(float value) {
        // Only fixed scaling rejects a value outside minValue..maxValue; in scaleMode 1 the range
        // widens to fit instead.
        if (scaleMode == 0 && (value < minValue || value > maxValue)) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }


        oldValues = copyValues();
        // initValues fills the queue to maxValues, so in practice every add drops the oldest entry
        // and shifts the chart left by one point.
        if (values.size() == maxValues)
            values.poll();
        values.add(value);
        newValues = copyValues();

        // The range is recomputed before the animation starts, so the first frame already uses it.
        if (scaleMode == 1)
            recalcScale();

        startAnimation();
    }

    /**
     * Refills the chart with its baseline and redraws without animation.
     */
    public void reset() {
        initValues();
        invalidate();
    }

    /**
     * Changing the range refills the values, so the existing history is discarded.
     */
    public void setMaxValue(float max) {
        maxValue = max;
        recalcScale();
        initValues();
    }

    /**
     * The argument is a count of points, not a value, and must be at least 3.
     */
    public void setMaximumNumberOfValues(int maxValue) {
        if (maxValue < 3)
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        maxValues = maxValue;

        recalcScale();
        initValues();
    }

    public void setMinValue(float min) {
        minValue = min;
        recalcScale();
        initValues();
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;

        recalcScale();
        initValues();
    }

    /**
     * For a fill, the path starts below the bottom-left corner by half a stroke, rises to the
     * first point, follows the curve, and drops below the bottom-right corner; the fill then
     * closes it implicitly. For a line, it starts at the first point.
     */
    public final Path buildPath(boolean fill) {
        int halfStroke = strokeWidth / 2;

        Path path = new Path();
        if (fill) {
            path.moveTo(bounds.left, bounds.bottom + halfStroke);
        }

        float prevX = bounds.left;
        float prevY = bounds.bottom;
        for (int i = 0; i < newValues.size(); i++) {
            float currValOld = (float) oldValues.get(i);
            // Interpolation example: an old value of 2, a new value of 6 and a fraction of 0.25
            // give 2 + 4 * 0.25 = 3.
            float currVal = currValOld + ((float) newValues.get(i) - currValOld) * animFraction;
            float currX = bounds.left + xStep * i;
            // Screen y grows downward, so larger values are drawn higher; minValue sits on the
            // bottom edge.
            float currY = bounds.bottom - (currVal - minValue) * yScale;

            if (i == 0) {
                if (fill)
                    path.lineTo(currX, currY);
                else
                    path.moveTo(currX, currY);
            } else {
                // Both control points share the x midpoint, with the first at the previous y and
                // the second at the current y, so the curve is flat at every data point. For
                // example, from (0,100) to (20,40) the controls are (10,100) and (10,40).
                float cx1 = prevX + (currX - prevX) * 0.5f;
                float cy1 = prevY;
                float cx2 = cx1;
                float cy2 = currY;
                path.cubicTo(cx1, cy1, cx2, cy2, currX, currY);
            }

            prevX = currX;
            prevY = currY;
        }

        if (fill) {
            path.lineTo(bounds.right, bounds.bottom + halfStroke);
        }

        return path;
    }

    public final void updateBounds(int width, int height) {
        // The left and top edges are inset by twice the stroke width plus padding, while the right
        // and bottom are inset by one stroke width.
        int left = strokeWidth * 2 + getPaddingLeft();
        int top = strokeWidth * 2 + getPaddingTop();
        int right = width - getPaddingRight() - strokeWidth;
        int bottom = height - getPaddingBottom() - strokeWidth;

        bounds = new RectF(left, top, right, bottom);
    }

    public final void recalcScale() {
        // Before the first layout there are no bounds, so both scales stay zero.
        if (bounds == null) {
            yScale = xStep = 0;
            return;
        }

        if (scaleMode == 1) {
            // Scans both snapshots so the range covers every value the animation passes through.
            for (int i = 0; i < newValues.size(); i++) {
                float currVal = (float) oldValues.get(i);
                float nextVal = (float) newValues.get(i);

                if (i == 0) {
                    minValue = Math.min(nextVal, currVal);
                    maxValue = Math.max(nextVal, currVal);
                } else {
                    minValue = Math.min(minValue, nextVal);
                    maxValue = Math.max(maxValue, nextVal);

                    minValue = Math.min(minValue, currVal);
                    maxValue = Math.max(maxValue, currVal);
                }
            }
        }

        // The points span maxValues - 1 gaps: a width of 180 with 10 values gives 20 px per step,
        // which puts the last point on the right edge.
        xStep = bounds.width() / (maxValues - 1);
        // A range of zero width would divide by zero, so yScale becomes 0 and every point sits on
        // the bottom edge.
        yScale = maxValue == minValue ? 0 : bounds.height() / (maxValue - minValue);
    }

    public final List copyValues() {
        return new ArrayList(values);
    }

    public final void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, AttrIds.linearInView, 0, 0);

        scaleMode = array.getInteger(AttrIds.linearInViewScaleMode, scaleMode);
        lineColor = array.getColor(AttrIds.linearInViewLineColor, lineColor);
        fillColor = array.getColor(AttrIds.linearInViewFillColor, fillColor);
        strokeWidth = array.getDimensionPixelSize(AttrIds.linearInViewStrokeWidth, strokeWidth);
        drawMode = array.getInteger(AttrIds.linearInViewDrawMode, drawMode);

        // Only fixed scaling reads its range from attributes; in scaleMode 1 the range comes from
        // the data.
        if (scaleMode == 0) {
            minValue = array.getFloat(AttrIds.linearInViewMinValue, 0);
            maxValue = array.getFloat(AttrIds.linearInViewMaxValue, 1);
        }

        boolean inEditMode = isInEditMode();
        // The layout editor defaults to 3 points so its preview stays small.
        int defMaxValues = inEditMode ? 3 : 10;

        maxValues = array.getInteger(AttrIds.linearInViewMaxValues, defMaxValues);
        animDuration = array.getInteger(AttrIds.linearInViewAnimDuration, 200);

        if (maxValues < 3)
            throw new IllegalArgumentException(StringDecoder.decode("", ""));

        array.recycle();
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds a zigzag between minValue and maxValue, used as the preview in the layout editor.
     */
    public final void fillAlternating() {
        values = new ConcurrentLinkedQueue();
        for (int i = 0; i < maxValues; i++) {
            if (i % 2 == 0) {
                values.add(minValue);
            } else {
                values.add(maxValue);
            }
        }
    }

    /**
     * Builds a flat baseline at minValue, used at runtime before any data arrives.
     */
    public final void fillFlat() {
        values = new ConcurrentLinkedQueue();
        for (int i = 0; i < maxValues; i++) {
            values.add(minValue);
        }
    }

    public final void initValues() {
        if (isInEditMode()) {
            fillAlternating();
        } else {
            fillFlat();
        }

        // Both snapshots start equal, so drawing before any addValue shows a still line.
        oldValues = copyValues();
        newValues = copyValues();
    }

    public final void initPaints() {
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        // Round caps are only set when the line is drawn on its own.
        if (drawMode == 0)
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void init() {
        initPaints();
        initValues();
    }

    /**
     * Each call starts a new linear animator, and every frame stores the fraction and redraws.
     */
    public final void startAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAnimationFraction(LinearInView.this, (float) animation.getAnimatedValue());
                LinearInView.this.invalidate();
            }
        });
        valueAnimator.setDuration(animDuration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    @SuppressWarnings("SameParameterValue")
    public static void setAnimationFraction(LinearInView v,
                                            float value) {

        v.animFraction = value;
    }

    // callbacks
    // : View
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (values.isEmpty())
            return;

        // The fill is drawn before the line, so in drawMode 2 the line shows on top of the area.
        if (drawMode == 1 || drawMode == 2)
            canvas.drawPath(buildPath(true), fillPaint);

        if (drawMode == 0 || drawMode == 2)
            canvas.drawPath(buildPath(false), linePaint);
    }

    /**
     * The bounds must be updated before recalcScale, because recalcScale reads their width and
     * height.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateBounds(w, h);
        recalcScale();
    }
}
