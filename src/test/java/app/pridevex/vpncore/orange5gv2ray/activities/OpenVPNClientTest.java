package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    // onCreate builds the screen and binds each view the code reads; onResume shows the network type, and the app
    // asks for the ConnectivityManager under its hidden (empty) name, gets null and stops (NetworkUtils.getNetworkType)
    @Test
    public void theMainScreenIsBuiltAndStopsWhenItShowsTheNetworkType() {
        ActivityController<OpenVPNClient> controller = Robolectric.buildActivity(OpenVPNClient.class).create().start().postCreate(null);
        OpenVPNClient main = controller.get();
        for (Object view : new Object[] {main.drawerLayout, main.navigationView, main.bottomSheet, main.connectSheet,
                main.serverLayout, main.bottomLayout, main.logList, main.connectButton, main.ipText, main.ipText2,
                main.hostLabel, main.configNameText, main.titleText, main.sheetArrow, main.profileNameText}) {
            assertNotNull(view);
        }
        assertTrue(main.getOnBackPressedDispatcher().hasEnabledCallbacks());
        assertThrows(NullPointerException.class, controller::resume);
    }
}
