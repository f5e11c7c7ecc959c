/*
 * Tests RemoteFetcher, which takes a Base64-encoded URL, fetches it and reports through
 * FetchCallback. A loopback ServerSocket opened for each test answers one request with a given
 * status and body. await idles the main looper until a callback has stored its text and thread.
 * Both tests expect onFailure with the decoded error text and check that the callback ran on the
 * main looper's thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteFetcherTest {
    ServerSocket server;
    /**
     * Index 0 holds the failure text and index 1 the success text, so the assertions can tell
     * which callback ran.
     */
    final String[] result = new String[2];
    /**
     * Records the thread the callback ran on, compared with the main looper's thread.
     */
    final Thread[] thread = new Thread[1];
    final RemoteFetcher.FetchCallback callback = new RemoteFetcher.FetchCallback() {
        @Override public void onFailure(String str) { result[0] = str; thread[0] = Thread.currentThread(); }
        @Override public void onSuccess(String str) { result[1] = str; thread[0] = Thread.currentThread(); }
    };

    @Before
    public void listen() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void close() throws IOException {
        server.close();
    }

    // Answers one request with the given status and body
    void serve(String status, String body) {
        new Thread(() -> {
            try (Socket s = server.accept()) {
                s.setSoTimeout(5000);
                byte[] in = new byte[4096];
                // One read takes whatever of the request has arrived; its content is not checked.
                s.getInputStream().read(in);
                OutputStream out = s.getOutputStream();
                // Content-Length uses the string length, which equals the byte count here because
                // the body is plain ASCII written as ISO-8859-1.
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body)
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException ignored) {
            }
        }).start();
    }

    String encodedUrl() {
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/config";
        // NO_WRAP keeps the encoded URL free of line breaks.
        return Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // The callbacks run on the main thread: idle it until one has been called
    void await() throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds, before the assertions run.
        for (int i = 0; i < 100 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aFetchReachesTheCallbackOnTheMainThread() throws Exception {
        serve("200 OK", "encrypted-config");
        new RemoteFetcher(encodedUrl(), "", false, callback).startLoading();
        await();
        // the request's header names are hidden texts (empty), which OkHttp refuses: fetchBody returns its hidden
        // error text; DeliverResult's marker is hidden (empty) too and every text contains it, so onFailure gets it
        assertEquals(StringDecoder.decode("", ""), result[0]);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void anEncodedUrlThatIsNoBase64ReportsFailure() throws Exception {
        // The text is not valid Base64, and no server reply is set up for this test.
        new RemoteFetcher("%%%", "", false, callback).startLoading();
        await();
        assertEquals(StringDecoder.decode("", ""), result[0]);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }
}
