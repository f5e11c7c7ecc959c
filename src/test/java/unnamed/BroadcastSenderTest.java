package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastSenderTest {
    @Test
    public void sendsTheMessageAsAnAppBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastSender.INSTANCE.broadcastFirstAction(app, 7, "payload");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        // the action, package and both extra keys are hidden texts (all empty): the payload is written last
        assertEquals("payload", sent.get(0).getSerializableExtra(StringDecoder.decode("", "")));
    }
}
