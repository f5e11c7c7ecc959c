/*
 * Renders CircleProgressBar into a bitmap with native graphics and samples pixels on its ring: a
 * quarter of the progress draws its arc in the full colour and the rest of the ring faintly, and
 * full progress turns the whole ring solid.
 */
package app.pridevex.vpncore.orange5gv2ray.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.pridevex.vpncore.orange5gv2ray.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleProgressBarTest {

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void drawsProgressArcOverFaintRingInSquare() {
        CircleProgressBar bar = new CircleProgressBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.circleProgressBarStrokeWidth, "10px")
                        .addAttribute(R.attr.circleProgressBarColor, "#ffff0000")
                        .addAttribute(R.attr.circleProgressBarMax, "200")
                        .addAttribute(R.attr.circleProgressBarProgress, "50")
                        .build());
        // A height of 140 is offered exactly, yet the measured height is 100, so the view squares
        // itself to the width.
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 100);
        assertEquals(100, bar.getMeasuredHeight());

        // 50 of 200: a quarter arc clockwise from the top; the rest of the ring at 30 % alpha
        Bitmap b = draw(bar);
        // Both sample points lie about 45 px from the centre (50,50), inside the 10 px stroke:
        // (82,18) in the first quarter clockwise from the top, (18,82) in the third.
        assertEquals(Color.RED, b.getPixel(82, 18));
        int ring = b.getPixel(18, 82);
        assertEquals(255, Color.red(ring));
        // 30 % of 255 is about 77, so a range around it is accepted.
        assertTrue(Color.alpha(ring) > 50 && Color.alpha(ring) < 110);
        assertEquals(0, Color.alpha(b.getPixel(50, 50)));

        bar.setProgress(200);
        assertEquals(Color.RED, draw(bar).getPixel(18, 82));
    }
}
