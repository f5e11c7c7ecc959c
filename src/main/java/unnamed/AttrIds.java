/*
 * Copies the styleable ids of two custom views into constant fields. The int arrays
 * circleProgressBar and linearInView are the attribute sets passed when reading a view's XML
 * attributes, and each int field is an index into its own set.
 */
package unnamed;

import app.pridevex.vpncore.orange5gv2ray.R;

/** The app's styleable (attribute) ids, one field per name the code uses. */
public final class AttrIds {
    /**
     * Index fields are meaningful only with the array of the same prefix. For example,
     * circleProgressBarColor indexes the TypedArray obtained with circleProgressBar.
     */
    public static final int[] circleProgressBar = R.styleable.circleProgressBar;
    public static final int circleProgressBarStrokeWidth = R.styleable.circleProgressBar_circleProgressBarStrokeWidth;
    public static final int circleProgressBarProgress = R.styleable.circleProgressBar_circleProgressBarProgress;
    public static final int circleProgressBarColor = R.styleable.circleProgressBar_circleProgressBarColor;
    public static final int circleProgressBarMin = R.styleable.circleProgressBar_circleProgressBarMin;
    public static final int circleProgressBarMax = R.styleable.circleProgressBar_circleProgressBarMax;
    public static final int[] linearInView = R.styleable.linearInView;
    public static final int linearInViewScaleMode = R.styleable.linearInView_linearInViewScaleMode;
    public static final int linearInViewLineColor = R.styleable.linearInView_linearInViewLineColor;
    public static final int linearInViewFillColor = R.styleable.linearInView_linearInViewFillColor;
    public static final int linearInViewStrokeWidth = R.styleable.linearInView_linearInViewStrokeWidth;
    public static final int linearInViewDrawMode = R.styleable.linearInView_linearInViewDrawMode;
    public static final int linearInViewMinValue = R.styleable.linearInView_linearInViewMinValue;
    /**
     * linearInViewMaxValue and linearInViewMaxValues are separate attributes with separate
     * indexes.
     */
    public static final int linearInViewMaxValue = R.styleable.linearInView_linearInViewMaxValue;
    public static final int linearInViewMaxValues = R.styleable.linearInView_linearInViewMaxValues;
    public static final int linearInViewAnimDuration = R.styleable.linearInView_linearInViewAnimDuration;
}
