package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import unnamed.ConnectState;
import unnamed.SettingsStore;
import unnamed.StringTable;
import unnamed.ViewIds;

/**
 * The main screen as the app opens it after a login: the login screen forwards to it when the login flag is stored
 * (as a successful login stores it). It is built up to onResume, where it stops (see OpenVPNClientTest). The
 * services it binds answer with their own binders, as Android hands them over.
 * As a base of the main-screen tests, Android's part: hands the intents the app sends to its services to the
 * instances the main screen bound (one instance each, as Android keeps them) and lets the app's time pass. The user
 * is signed in: his name and password are where the login form stores them.
 */
public abstract class MainScreen {
    public Application app;
    public final Map<Class<?>, Service> services = new HashMap<>();
    // "Service action" of each intent the app sent to a service
    public final List<String> sent = new ArrayList<>();

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        // the status hub is process-wide: each test starts disconnected, as a new process does
        SettingsStore.updateState(ConnectState.DISCONNECTED.name(), "");
        PrideVexApplication.getAppPrefs().edit().putString(StringTable.stringII1, "alice")
                .putString(StringTable.stringJJ1, "wonderland").apply();
    }

    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, t -> bind(type)));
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

    public static OpenVPNClient open() {
        for (Class<? extends Service> type : Arrays.asList(OpenVPNService.class, PrideVexService.class)) {
            bind(type);
        }
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringTable.stringSS0, true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent main = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(OpenVPNClient.class, main).create().start().postCreate(null).get();
    }

    // Opens it for the tests based on this class: the services it bound take the intents the app sends them
    public OpenVPNClient openMainScreen() throws InterruptedException {
        OpenVPNClient screen = open();
        shadowOf(Looper.getMainLooper()).idle();
        services.put(PrideVexService.class, screen.vpnService);
        services.put(OpenVPNService.class, screen.openVPNService);
        idle(500);
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the screen opened by itself
        }
        return screen;
    }

    // A created service that Android hands over when the app binds it
    public static Service bind(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(new Intent(app, type)));
        return service;
    }

    // Opens the drawer and taps one of its items: the intent of the screen it starts
    public static Intent tapDrawerItem(OpenVPNClient main, int itemId) {
        main.findViewById(ViewIds.drawerButton).performClick();
        main.navigationView.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }
}
