package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// VpnToggleReceiver, declared in the manifest: its first action name (hidden, so the empty one) turns "always on"
// on; the reconnect that follows waits for a network, which NetworkUtils looks for under a hidden service name
@RunWith(RobolectricTestRunner.class)
public class VpnToggleReceiverTest {

    @Test
    public void theBroadcastTurnsAlwaysOnOnAndWithoutANetworkReconnectsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        VpnSettings settings = VpnSettings.getInstance(app);
        SettingsStore.updateState(ConnectState.CONNECTED.name(), "");
        assertFalse(settings.isAlwaysOn());
        while (shadowOf(app).getNextStartedService() != null) {
            // the app's own start
        }
        app.sendBroadcast(new Intent("").setClass(app, VpnToggleReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isAlwaysOn());
        assertNull(shadowOf(app).getNextStartedService());
        SettingsStore.updateState(ConnectState.DISCONNECTED.name(), "");
    }
}
