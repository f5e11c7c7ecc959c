package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import unnamed.ConnectState;
import unnamed.SettingsStore;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainScreenConnectTest extends MainScreen {

    // The connect button's first check compares the app's package with a hidden name (empty): it refuses, and the
    // app stops what may run instead of starting PrideVexService
    @Test
    public void connectIsRefusedByThePackageCheck() throws Exception {
        OpenVPNClient screen = openMainScreen();
        sent.clear();
        screen.findViewById(ViewIds.connectButton).performClick();
        idle(500);
        assertEquals("[OpenVPNService ACTION_DISCONNECT]", sent.toString());
        assertFalse(PrideVexService.isRunning);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("PrideVex VPN"));
    }

    // PrideVexService asks the screen that bound it to start OpenVPN (its message for the OpenVPN type): the chosen
    // server's profile goes to OpenVPNService and the core connects; while connected the app chooser stays shut;
    // the connect button disconnects it. (The screen shows no state: it stops in onResume, see OpenVPNClientTest.)
    @Test
    public void openVpnStartedThroughTheBoundServiceConnectsAndTheButtonDisconnects() throws Exception {
        OpenVPNClient screen = connectOpenVpn();
        assertTrue(sent.toString(), sent.contains("OpenVPNService ACTION_CONNECT"));
        assertEquals(ConnectState.CONNECTED, SettingsStore.getLastLevel());
        assertNull(MainScreen.tapDrawerItem(screen, ViewIds.nav_app_manager));

        sent.clear();
        screen.findViewById(ViewIds.connectButton).performClick();
        idle(200);
        awaitLevel(ConnectState.DISCONNECTED);
        assertEquals("[OpenVPNService ACTION_DISCONNECT]", sent.toString());
        assertEquals(ConnectState.DISCONNECTED, SettingsStore.getLastLevel());
    }

    // The time limits of an account with no key stored: the main screen's auto-stop, set while connected,
    // disconnects after 55 s, and PrideVexService's cut-off stops the running service after 90 s
    @Test
    public void theTimeLimitsStopTheConnection() throws Exception {
        OpenVPNClient screen = connectOpenVpn();
        OpenVPNClient.forceRefresh = true; // as the connected report sets it
        screen.scheduleAutoStop();
        sent.clear();
        idle(54000);
        assertTrue(sent.isEmpty());
        idle(2000);
        assertEquals("[OpenVPNService ACTION_DISCONNECT]", sent.toString());

        // what the service's start sets (it stops at its notification before it goes on, see the README)
        PrideVexService.currentProtocol = screen.getConfig().getServerMode();
        PrideVexService.lastMessage = "";
        PrideVexService.isRunning = true;
        SettingsStore.updateState(ConnectState.CONNECTED.name(), "");
        screen.vpnService.scheduleCheck();
        // (the stop's intents stay unsent: VPNTunnelService's stop action is hidden, the same empty text as its start)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertTrue(PrideVexService.isRunning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PrideVexService.isRunning);
    }

    // PrideVexService asks the screen that bound it to start OpenVPN (its message for the OpenVPN type) with the
    // chosen server's profile
    OpenVPNClient connectOpenVpn() throws Exception {
        OpenVPNClient screen = openMainScreen();
        screen.submitReloadProfileIntent("client\nremote 127.0.0.1 1194\n");
        screen.getConfig().setHostname("Local test server"); // what a config import stores (the service waits for one)
        PrideVexService vpn = screen.vpnService;
        assertNotNull(vpn.starter);
        vpn.handler.sendEmptyMessage(vpn.MSG_START_OPENVPN);
        idle(200);
        awaitLevel(ConnectState.CONNECTED);
        return screen;
    }
}
