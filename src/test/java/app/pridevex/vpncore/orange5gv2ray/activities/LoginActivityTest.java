/*
 * Drives the login screen under Robolectric against a local Backend, whose address reaches the app
 * through a system property that ShadowOpenVPNClient reads. The constructor sets that property and
 * only then builds one LoginActivity controller per test, and the backend is stopped after every
 * test. run moves the main looper forward in 100 ms steps while sleeping briefly, so background
 * threads also progress. pressLogin fills the form and clicks login, and staysWithoutAsking then
 * checks that nothing was requested, started, finished or stored. Other tests cover the stored
 * bootstrap tag, its repeated check, the shortcut when the login flag is set, and the end of
 * polling on destroy.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import standin.Backend;
import standin.ShadowOpenVPNClient;
import unnamed.StringTable;
import unnamed.SubscriptionFetcher;

// The login screen against the backend stand-in, whose address the native stand-in (aUrl) hands over
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and an
     * empty answered list.
     */
    final Backend backend = Backend.start();
    final ActivityController<LoginActivity> controller;

    public LoginActivityTest() throws Exception {
        // The property is set before the activity exists, so the address is already in place when
        // the app asks for it.
        System.setProperty(ShadowOpenVPNClient.BOOTSTRAP, backend.url("/bootstrap"));
        controller = Robolectric.buildActivity(LoginActivity.class);
    }

    @After
    public void stop() {
        backend.stop();
    }

    // The app's time passes in steps, with real time for its background work
    static void run(int millis) throws InterruptedException {
        // The step count rounds up: run(1000) makes 10 steps (1 s of app time, about 100 ms of
        // real sleep), and run(150) makes 2 steps (200 ms).
        for (int ms = 0; ms < millis; ms += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    LoginActivity pressLogin(String user, String password) throws InterruptedException {
        LoginActivity login = controller.setup().get();
        run(1000);
        login.usernameField.setText(user);
        login.passwordField.setText(password);
        // Counting toasts before the click means the check after it needs at least one new toast
        // from this attempt, whatever earlier toasts were shown.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(unnamed.ViewIds.L2).performClick();
        run(5000);
        assertTrue(ShadowToast.shownToastCount() > toasts);
        return login;
    }

    // Whatever the login, it stops where the app asks for the ConnectivityManager under its hidden (empty) name
    // (NetworkUtils.isNetworkAvailable): "no network", a toast of hidden texts, no request, the screen stays
    void staysWithoutAsking(LoginActivity login) {
        assertTrue(backend.answered.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The login flag stays false, so a later start would not skip the login screen.
        assertFalse(PrideVexApplication.getAppPrefs().getBoolean(StringTable.stringSS0, false));
    }

    @Test
    public void theBootstrapAddressIsStoredAndItsCheckRepeatsEveryTenSeconds() throws Exception {
        LoginActivity login = controller.setup().get();
        run(2000);
        // The stored tag is the bootstrap URL in Base64 with no line breaks.
        String bootstrap = Base64.encodeToString(backend.url("/bootstrap").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals(bootstrap, login.settings.getCurrentTag());
        // the fetch stops at the network check too: no request, no login address
        assertTrue(backend.answered.isEmpty());
        assertEquals("", PrideVexApplication.getAppPrefs().getString(StringTable.stringN1, ""));
        int toasts = ShadowToast.shownToastCount();
        // 20000 ms is 200 steps; exactly two new toasts means one per ten-second check.
        run(20000);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(login.busy);

        // what the stand-in answers is what the app's parser reads: the login address
        String[] address = new String[1];
        // The fetcher is fed the body read directly from the backend, so parsing is tested apart
        // from the network check that stops the app's own fetch.
        SubscriptionFetcher fetcher = new SubscriptionFetcher(login, "", false, login.settings);
        fetcher.setListener(new SubscriptionFetcher.Listener() {
            @Override public void onConfig(boolean a, String b, String c, String d, String e, boolean f, String fourthText) { address[0] = fourthText; }
            @Override public void onError(String error) { address[0] = error; }
        });
        fetcher.parseResponse(new String(new URL(backend.url("/bootstrap")).openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(backend.url("/api"), address[0]);
    }

    @Test
    public void aKnownUserStopsAtTheNetworkCheck() throws Exception {
        staysWithoutAsking(pressLogin("alice", "wonderland"));
    }

    @Test
    public void alreadyLoggedInGoesStraightToTheMainScreen() throws Exception {
        // commit writes synchronously, so onCreate already sees the flag.
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringTable.stringSS0, true).commit();
        LoginActivity login = controller.setup().get();
        assertEquals(OpenVPNClient.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(login.handler.hasCallbacks(login.pollRunnable));
    }

    @Test
    public void thePollingEndsWithTheScreen() throws Exception {
        LoginActivity login = controller.setup().get();
        assertTrue(login.handler.hasCallbacks(login.pollRunnable));
        // Destroying the activity must remove the pending poll callback from the handler.
        controller.pause().stop().destroy();
        assertFalse(login.handler.hasCallbacks(login.pollRunnable));
    }
}
