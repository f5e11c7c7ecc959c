package app.pridevex.vpncore.orange5gv2ray.utils.dnsUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import app.pridevex.vpncore.orange5gv2ray.activities.MainScreen;
import unnamed.ViewIds;

// A DNS responder on 127.0.0.1:53 (minidns always asks port 53); minidns takes the resolver from net.dns1
@RunWith(RobolectricTestRunner.class)
public class DnsActivityTest {

    // The reply to a query: with rcode 0 one A record 192.0.2.7, else the rcode and no answer
    static byte[] answer(byte[] query, int length, int rcode) {
        // The answer record takes exactly 16 bytes; the header and the copied question never
        // exceed the query's length.
        ByteBuffer out = ByteBuffer.allocate(length + 16);
        // The header holds the query's id, response flags with rcode in the low four bits, one
        // question, one answer or none, and zero authority and additional counts.
        out.put(query, 0, 2).putShort((short) (0x8180 | rcode)).putShort((short) 1).putShort((short) (rcode == 0 ? 1 : 0)).putInt(0);
        // Walks the name's labels from the end of the header; for host.test the index goes 12, 17,
        // 22, where the zero byte ends the name.
        int end = 12;
        while (query[end] != 0) end += query[end] + 1;
        // Copies the name, its zero byte, type and class: end + 5 - 12 bytes, which is 15 for
        // host.test.
        out.put(query, 12, end + 5 - 12);
        if (rcode == 0) {
            // A pointer to the name at offset 12, type A, class IN, a 60 s TTL and four data
            // bytes.
            out.putShort((short) 0xC00C).putShort((short) 1).putShort((short) 1).putInt(60).putShort((short) 4);
            out.put(new byte[] {(byte) 192, 0, 2, 7});
        }
        byte[] reply = new byte[out.position()];
        out.flip();
        out.get(reply);
        return reply;
    }

    // Opens the DNS tool from the drawer, types the name, picks A and presses the button: the text shown
    static String lookUp(String name, int rcode) throws Exception {
        ShadowSystemProperties.override("net.dns1", "127.0.0.1");
        dnsActivity screen = Robolectric.buildActivity(dnsActivity.class, MainScreen.tapDrawerItem(MainScreen.open(), ViewIds.nav_dns)).setup().get();
        TextView status = screen.findViewById(ViewIds.statusText);
        try (DatagramSocket dns = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"))) {
            dns.setSoTimeout(10000);
            // Serves a single query; any failure, the 10 s timeout included, just ends the thread
            // and leaves the status empty.
            Thread responder = new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    dns.receive(query);
                    byte[] reply = answer(query.getData(), query.getLength(), rcode);
                    dns.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            responder.start();
            ((EditText) screen.findViewById(ViewIds.hostnameInput)).setText(name);
            ((Spinner) screen.findViewById(ViewIds.recordTypeSpinner)).setSelection(1);
            screen.findViewById(ViewIds.checkDnsButton).performClick();
            // The result comes from another thread, so this polls for up to 300 × 50 ms = 15 s,
            // idling the main looper so posted updates run.
            for (int i = 0; i < 300 && status.getText().length() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            responder.join(5000);
        }
        return status.getText().toString();
    }

    @Test
    public void aNameTypedInIsLookedUpAndItsAnswersShown() throws Exception {
        assertEquals("192.0.2.7\n\n", lookUp("host.test", 0));
    }

    // The type and the response code, around hidden (empty) texts
    @Test
    public void anUnknownNameShowsTheResponseCode() throws Exception {
        assertEquals("ANX_DOMAIN", lookUp("unknown.test", 3));
    }
}
