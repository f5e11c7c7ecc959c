/*
 * Exercises FloatingBubble, a view that shows a bitmap snapshot of a list row and moves it with
 * the finger. attachTo takes a row and the touch point, makes the bubble visible at the row's
 * position with the row's image as background. moveTo shifts it by the finger's travel since then,
 * and reset hides it again. animateToView animates the bubble onto another view and reports the
 * end to an animator listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatingBubbleTest {

    /**
     * A 100 by 40 red view laid out at (10, 20), which gives the bubble a known size, colour and
     * origin.
     */
    private static View row() {
        View row = new View(RuntimeEnvironment.getApplication());
        row.setBackgroundColor(Color.RED);
        row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        row.layout(10, 20, 110, 60);
        return row;
    }

    @Test
    public void snapshotOfRowFollowsTheFinger() {
        FloatingBubble bubble = new FloatingBubble(RuntimeEnvironment.getApplication());
        View floating = bubble.getView();
        assertEquals(View.GONE, floating.getVisibility());

        // With animation off, position changes apply at once and can be read straight after each
        // call.
        bubble.setAnimated(false);
        bubble.attachTo(row(), 30, 30);
        assertEquals(View.VISIBLE, floating.getVisibility());
        // Pixel (50, 20) lies inside the 100x40 snapshot, so its colour shows that the row was
        // drawn into the bitmap.
        assertEquals(Color.RED, ((BitmapDrawable) floating.getBackground()).getBitmap().getPixel(50, 20));
        assertEquals(100, floating.getMeasuredWidth());
        assertEquals(10, floating.getX(), 0);
        assertEquals(20, floating.getY(), 0);

        // The touch started at (30, 30) with the view at (10, 20). Moving to (50, 45) is a shift
        // of (20, 15), giving (30, 35).
        bubble.moveTo(50, 45);
        assertEquals(30, floating.getX(), 0);
        assertEquals(35, floating.getY(), 0);

        // With vertical following off, only x tracks: 60 - 30 + 10 = 40, while y stays at the
        // row's 20 even though the finger is at 100.
        bubble.setFollowY(false);
        bubble.moveTo(60, 100);
        assertEquals(40, floating.getX(), 0);
        assertEquals(20, floating.getY(), 0);

        bubble.reset();
        assertEquals(View.GONE, floating.getVisibility());
    }

    @Test
    public void dropTellsTheListenerWhenDone() {
        FloatingBubble bubble = new FloatingBubble(RuntimeEnvironment.getApplication());
        bubble.attachTo(row(), 30, 30);
        final boolean[] ended = {false};
        bubble.animateToView(row(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended[0] = true;
            }
        });
        // Advancing the main looper by 300 ms lets the drop animation run to its end; the bubble
        // is animated here, unlike in the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ended[0]);
    }
}
