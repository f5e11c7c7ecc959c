package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import unnamed.StringTable;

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

    // The server the list stores as chosen stays chosen when the main screen opens and its spinners take their places
    @Test
    public void theChosenServerSurvivesTheMainScreenOpening() {
        PrideVexApplication.getAppPrefs().edit().putInt(StringTable.KEY_SERVER_POSITION, 1).commit();
        OpenVPNClient main = MainScreen.open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getPref().getInt(StringTable.KEY_SERVER_POSITION, 0));
    }

    // A latest version stored as a dotted version, not a plain number, skips the update notice
    @Test
    public void aLatestVersionThatIsNoPlainNumberSkipsTheUpdateNotice() {
        OpenVPNClient main = MainScreen.open();
        main.getEditor().putString(StringTable.KEY_LATEST_VERSION, "1.0.21").commit();
        main.checkVersionUpdate();
        assertTrue(main.dialog == null || !main.dialog.isShowing());
    }
}
