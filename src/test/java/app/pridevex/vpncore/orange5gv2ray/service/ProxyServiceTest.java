package app.pridevex.vpncore.orange5gv2ray.service;

import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {
    @Test
    public void stoppingTheServerFreesItsPort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            ProxyService service = new ProxyService();
            service.port = probe.getLocalPort();
            probe.close();
            service.startServer();
            for (int i = 0; i < 500 && service.serverThread.serverSocket == null; i++) Thread.sleep(10);
            service.stopServer();
            service.serverThread.join(5000);
            assertFalse(service.serverThread.isAlive());
            new ServerSocket(service.port).close();
        }
    }
}
