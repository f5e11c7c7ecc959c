/*
 * Checks that SimCarrierChecker.checkAsync delivers its answer through the callback on a thread
 * other than the caller's, and that under Robolectric the answer is false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimCarrierCheckerTest {
    @Test
    public void reportsOffTheCallersThread() throws Exception {
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);
        SimCarrierChecker.checkAsync(RuntimeEnvironment.getApplication(),
                supported -> results.add(new Object[] {supported, Thread.currentThread()}));
        // poll gives null after 5 seconds without a report, so a missing callback fails the test
        // instead of hanging it.
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        // the service name and the six country codes are hidden texts: no operator is a target one
        assertEquals(false, result[0]);
        assertNotSame(Thread.currentThread(), result[1]);
    }
}
