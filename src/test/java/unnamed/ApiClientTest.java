/*
 * Drives ApiClient against a local backend started for each test instance and stopped after each
 * test, then checks which of the four listener callbacks fired. send builds a client with the
 * backend's /api URL and a body made of four concatenated parts: a name, a secret, a 32-character
 * device id and a model. It starts the client and polls the main looper until a callback writes
 * into heard. One body yields an action, a changed secret a reconnect, and a stopped backend a
 * disconnect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

// ApiClient against the backend stand-in (stubs/backend): the server decides, the listener hears it on the main thread
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    static final String DEVICE = "0123456789ABCDEF0123456789ABCDEF";
    final Backend backend = Backend.start();
    /**
     * Single slot shared by the listener and send. Each callback overwrites it with its name and
     * arguments, so only the last one before polling stops is returned.
     */
    final String[] heard = new String[1];

    public ApiClientTest() throws Exception {
    }

    @After
    public void stop() {
        backend.stop();
    }

    String send(String body) throws InterruptedException {
        new ApiClient(backend.url("/api"), body, "", false, new ApiClient.Listener() {
            @Override public void onMessage(String message) { heard[0] = "message " + message; }
            @Override public void onAction(String first, String second) { heard[0] = "action " + first + " " + second; }
            @Override public void onDisconnect() { heard[0] = "disconnect"; }
            @Override public void onReconnect() { heard[0] = "reconnect"; }
        }).start();
        // Polls at most 100 times 50 ms, about five seconds. Callbacks posted to the main looper
        // run only when it is idled, so heard stays null until then; if nothing arrives, send
        // returns null and the assertion fails.
        for (int i = 0; i < 100 && heard[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return heard[0];
    }

    @Test
    public void aKnownUserGetsHisExpiryDate() throws Exception {
        // The expected value is the Base64 of the date's UTF-8 bytes, so the listener receives it
        // still encoded.
        String expiry = Base64.getEncoder().encodeToString("2031-06-30".getBytes(StandardCharsets.UTF_8));
        // the reply's field names are hidden (empty): both values are the one under ""
        assertEquals("action " + expiry + " " + expiry, send("alice" + "wonderland" + DEVICE + "Pixel"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        assertEquals("reconnect", send("alice" + "wrong" + DEVICE + "Pixel"));
    }

    @Test
    public void noServerMeansDisconnect() throws Exception {
        // Stopped before send, so the client's connection attempt has nothing to reach.
        backend.stop();
        assertEquals("disconnect", send("alice" + "wonderland" + DEVICE + "Pixel"));
    }
}
