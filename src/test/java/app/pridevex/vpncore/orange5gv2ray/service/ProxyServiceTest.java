package app.pridevex.vpncore.orange5gv2ray.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Intent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {

    // wifiTethering puts the port under a hidden extra key, which the service reads under the same (empty) key; it
    // then asks for the NotificationManager under its hidden (empty) name, gets null and stops there
    @Test
    public void startedAsTheScreenStartsItItStopsAtTheNotificationManager() {
        ServiceController<ProxyService> controller =
                Robolectric.buildService(ProxyService.class, new Intent().putExtra("", 18080)).create();
        assertThrows(NullPointerException.class, () -> controller.startCommand(0, 1));
        assertEquals(18080, controller.get().port);
    }

    // The server hands each client to a ProxyConnection, whose request pattern is a hidden text: the empty pattern
    // matches no request, so a CONNECT to a loopback server is closed unanswered. Stopping frees the port.
    @Test
    public void theServerHandsEachClientToAConnectionAndStoppingFreesThePort() throws Exception {
        try (ServerSocket target = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
             ServerSocket probe = new ServerSocket(0)) {
            ProxyService service = new ProxyService();
            service.port = probe.getLocalPort();
            probe.close();
            service.startServer();
            Socket client = null;
            for (int i = 0; i < 500 && client == null; i++) {
                try {
                    client = new Socket(InetAddress.getLoopbackAddress(), service.port);
                } catch (IOException notYet) {
                    Thread.sleep(10);
                }
            }
            client.setSoTimeout(5000);
            client.getOutputStream().write(("CONNECT 127.0.0.1:" + target.getLocalPort() + " HTTP/1.1\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            assertEquals(-1, client.getInputStream().read());
            client.close();
            target.setSoTimeout(200);
            assertThrows(SocketTimeoutException.class, target::accept);

            service.stopServer();
            service.serverThread.join(5000);
            assertFalse(service.serverThread.isAlive());
            new ServerSocket(service.port).close();
        }
    }

    // A stop that comes before the server thread has opened its socket (the service destroyed right after its start):
    // the thread sees the stop at its loop and closes the socket it opened, so the port is free again
    @Test
    public void aStopBeforeTheSocketIsOpenStillFreesThePort() throws Exception {
        ProxyService service = new ProxyService();
        int port;
        try (ServerSocket probe = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        ProxyService.ServerThread thread = service.new ServerThread(port);
        thread.interrupt();
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
        new ServerSocket(port, 50, InetAddress.getLoopbackAddress()).close();
    }
}
