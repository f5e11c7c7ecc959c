package app.pridevex.vpncore.orange5gv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import java.net.InetAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;
import standin.ShadowVpnServiceBuilder;
import unnamed.SettingsStore;
import unnamed.StringRes;

// VPNTunnelService on the start request a worker sends (PrideVexService.startTunnel(true)): it goes to the
// foreground with a notification that opens the main screen, then builds the interface, which stops at its first
// route, the default route, whose address is a hidden text (empty): no tun, no tun2socks, no pdnsd; while a
// connection is being made it asks PrideVexService to stop with the failure
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnServiceBuilder.class)
public class VPNTunnelServiceTest {

    @Test
    public void startShowsTheNotificationAndTheInterfaceStopsAtTheDefaultRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties device = new LinkProperties();
        device.setDnsServers(List.of(InetAddress.getByName("192.0.2.53")));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), device);

        SettingsStore.updateState("CONNECTING", "");
        Robolectric.buildService(PrideVexService.class).create().get().startTunnel(true);
        Intent start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(VPNTunnelService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        VPNTunnelService tunnel = Robolectric.buildService(VPNTunnelService.class, start).create().startCommand(0, 1).get();
        Notification shown = shadowOf(tunnel).getLastForegroundNotification();
        assertEquals(OpenVPNClient.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        tunnel.tunnelThread.join(5000);
        assertFalse(tunnel.running.get());
        assertNull(tunnel.tunDescriptor.get());
        assertNull(tunnel.tun2Socks);
        assertNull(tunnel.dnsProxy);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(PrideVexService.class.getName(), stop.getComponent().getClassName());
        assertEquals(app.getString(StringRes.failureMessage), stop.getStringExtra(""));
    }
}
