package app.pridevex.vpncore.orange5gv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConnectState;
import unnamed.SettingsStore;
import unnamed.VpnSettings;

// The tunnel worker PrideVexService starts for the tunnel type the hidden type names give (RetryThread, on its
// message from dispatchStartState): its local proxy carries a connection to the server with the payload first
@RunWith(RobolectricTestRunner.class)
public class ProxyTunnelWorkerTest {

    @Test
    public void theWorkerRelaysThroughItsLocalProxyWithThePayloadAsksForTheTunnelAndEndsWithTheServer() throws Exception {
        PrideVexService vpn = Robolectric.buildService(PrideVexService.class).create().get();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            VpnSettings settings = VpnSettings.getInstance(RuntimeEnvironment.getApplication());
            settings.setHostname("Local test server"); // a config is imported: the service starts nothing before
            settings.setUserValue(String.valueOf(server.getLocalPort())); // the server's port (no host: this device)
            settings.setLastAddress("CONNECT host:443 HTTP/1.1\r\nX: y"); // the payload (kept trimmed)
            vpn.handler.sendEmptyMessage(vpn.MSG_START_RETRY);
            shadowOf(Looper.getMainLooper()).idle();
            // the worker binds its local proxy, then asks for the tunnel
            Intent tunnel = null;
            for (int i = 0; i < 100 && (tunnel == null || !tunnel.getComponent().getClassName().equals(VPNTunnelService.class.getName())); i++) {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                tunnel = next != null ? next : tunnel;
                Thread.sleep(next == null ? 20 : 0);
            }
            assertEquals(SettingsStore.getLogText(), VPNTunnelService.class.getName(), tunnel.getComponent().getClassName());

            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), vpn.retryThread.serverSocket.getLocalPort());
                 Socket remote = server.accept()) {
                client.setSoTimeout(10000);
                remote.setSoTimeout(10000);
                client.getOutputStream().write("hello".getBytes(StandardCharsets.UTF_8));
                assertEquals("CONNECT host:443 HTTP/1.1\r\nX: yhello", read(remote.getInputStream(), 36));
                OutputStream out = remote.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                assertEquals("HTTP/1.1 200 OK\r\n\r\n", read(client.getInputStream(), 19));
                assertEquals(ConnectState.CONNECTED, SettingsStore.getLastLevel());
                // the server ends its stream: the relay ends the client's connection too
                remote.close();
                assertEquals(-1, client.getInputStream().read());
            }
        } finally {
            vpn.interruptWorkers();
        }
    }

    static String read(InputStream in, int n) throws Exception {
        byte[] buf = new byte[n];
        int got = 0;
        while (got < n) {
            int r;
            try {
                r = in.read(buf, got, n - got);
            } catch (java.net.SocketTimeoutException e) {
                break;
            }
            if (r < 0) {
                break;
            }
            got += r;
        }
        return new String(buf, 0, got, StandardCharsets.UTF_8);
    }
}
