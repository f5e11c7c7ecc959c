/*
 * Checks LinearInView, set to three values, a maximum of 10, a red line and a blue fill, by
 * drawing it into 100×100 bitmaps under native graphics. graph builds and lays out the view for a
 * given draw mode. The tests then add values, advance the main looper past the 100 ms animation
 * where needed, and sample pixels or read the value window and scale.
 */
package app.pridevex.vpncore.orange5gv2ray.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import app.pridevex.vpncore.orange5gv2ray.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinearInViewTest {

    private static LinearInView graph(String drawMode) {
        LinearInView v = new LinearInView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.linearInViewMaxValues, "3")
                        .addAttribute(R.attr.linearInViewMaxValue, "10")
                        .addAttribute(R.attr.linearInViewStrokeWidth, "4px")
                        .addAttribute(R.attr.linearInViewLineColor, "#ffff0000")
                        .addAttribute(R.attr.linearInViewFillColor, "#ff0000ff")
                        .addAttribute(R.attr.linearInViewDrawMode, drawMode)
                        .addAttribute(R.attr.linearInViewAnimDuration, "100")
                        .build());
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 100);
        return v;
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void newValueGlidesInAtTheRightEdgeOverItsFill() {
        LinearInView v = graph("2");
        v.addValue(10);
        // Before the animation runs, the new point still sits at the bottom right.
        assertEquals(Color.RED, draw(v).getPixel(95, 95));
        // 300 ms is well past the 100 ms animation set in graph.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // points (8,96) (52,96) (96,8): the line ends at the top right, the fill lies under it
        Bitmap b = draw(v);
        assertEquals(Color.RED, b.getPixel(95, 9));
        assertEquals(Color.BLUE, b.getPixel(90, 80));
        assertEquals(0, Color.alpha(b.getPixel(20, 40)));
    }

    @Test
    public void keepsItsWindowAndRange() {
        LinearInView v = graph("0");
        // 11 is above the maximum of 10; a window of 2 values is refused by the setter and the
        // attribute alike.
        assertThrows(IllegalArgumentException.class, () -> v.addValue(11));
        assertThrows(IllegalArgumentException.class, () -> v.setMaximumNumberOfValues(2));
        assertThrows(IllegalArgumentException.class, () -> new LinearInView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.linearInViewMaxValues, "2").build()));

        // The window holds three values, so adding a fourth drops the oldest, 1.
        for (float f : new float[] {1, 2, 3, 4}) v.addValue(f);
        assertEquals(Arrays.asList(2f, 3f, 4f), v.copyValues());

        v.setScaleMode(1);
        // In scale mode 1 a value above the maximum of 10 is accepted and widens the range to 50,
        // while the minimum reads 1.
        v.addValue(50);
        assertEquals(50, v.maxValue, 0);
        assertEquals(1, v.minValue, 0);
    }

    // auto scale over the flat values of a laid-out graph: the line lies along the bottom
    @Test
    public void aFlatAutoScaledGraphIsDrawnAlongTheBottom() {
        LinearInView v = graph("0");
        v.setScaleMode(1);
        assertEquals(Color.RED, draw(v).getPixel(50, 95));
    }
}
