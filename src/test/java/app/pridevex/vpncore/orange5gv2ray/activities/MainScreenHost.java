package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import unnamed.ConnectState;
import unnamed.SettingsStore;
import unnamed.StringTable2;

/**
 * Android's part for the main-screen tests: hands the intents the app sends to its services to the instances the
 * main screen bound (one instance each, as Android keeps them) and lets the app's time pass. The user is signed in:
 * his name and password are where the login form stores them. The main screen is opened by MainScreen (built up to
 * onResume, where it stops).
 */
public abstract class MainScreenHost {
    public Application app;
    public final Map<Class<?>, Service> services = new HashMap<>();
    // "Service action" of each intent the app sent to a service
    public final List<String> sent = new ArrayList<>();

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        // the status hub is process-wide: each test starts disconnected, as a new process does
        SettingsStore.updateState(ConnectState.DISCONNECTED.name(), "");
        PrideVexApplication.getAppPrefs().edit().putString(StringTable2.stringII1, "alice")
                .putString(StringTable2.stringJJ1, "wonderland").apply();
    }

    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, t -> MainScreen.bind(type)));
    }

    // Hands each intent the app sent to a service to that service
    public void runServices() {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            sent.add(i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getAction());
            try {
                service(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class)).onStartCommand(i, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Waits (real time, the app's clock stands) until the status hub reaches the level
    public static void awaitLevel(ConnectState level) throws InterruptedException {
        for (int i = 0; i < 200 && SettingsStore.getLastLevel() != level; i++) {
            Thread.sleep(10);
        }
    }

    // The app's clock moves on by ms; its threads get real time too
    public void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
        }
    }

    // The texts a view shows, one after the other
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    public OpenVPNClient openMainScreen() throws InterruptedException {
        OpenVPNClient screen = MainScreen.open();
        shadowOf(Looper.getMainLooper()).idle();
        services.put(PrideVexService.class, screen.vpnService);
        services.put(OpenVPNService.class, screen.openVPNService);
        idle(500);
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the screen opened by itself
        }
        return screen;
    }
}
