package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DnsLookupTaskTest {

    // Answers every query with one A record 192.0.2.7
    static byte[] answer(byte[] query, int length) {
        ByteBuffer out = ByteBuffer.allocate(length + 16);
        out.put(query, 0, 2).putShort((short) 0x8180).putShort((short) 1).putShort((short) 1).putInt(0);
        int end = 12;
        while (query[end] != 0) end += query[end] + 1;
        out.put(query, 12, end + 5 - 12);
        out.putShort((short) 0xC00C).putShort((short) 1).putShort((short) 1).putInt(60).putShort((short) 4);
        out.put(new byte[] {(byte) 192, 0, 2, 7});
        byte[] reply = new byte[out.position()];
        out.flip();
        out.get(reply);
        return reply;
    }

    @Test
    public void resolvesThroughTheResolverTheSystemSettingNames() throws Exception {
        // minidns takes the resolver from the net.dns1 system property
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        try (DatagramSocket dns = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"))) {
            dns.setSoTimeout(10000);
            Thread responder = new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    dns.receive(query);
                    byte[] reply = answer(query.getData(), query.getLength());
                    dns.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            responder.start();
            String[] shown = new String[1];
            DnsLookupTask task = new DnsLookupTask(status -> shown[0] = status);
            task.execute("host.test", "A");
            task.get(15, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("192.0.2.7\n\n", shown[0]);
            responder.join(5000);
        }
    }
}
