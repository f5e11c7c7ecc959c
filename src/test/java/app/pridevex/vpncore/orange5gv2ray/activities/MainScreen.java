package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import unnamed.StringTable2;
import unnamed.ViewIds;

// The main screen as the app opens it after a login: the login screen forwards to it when the login flag is stored
// (as a successful login stores it). It is built up to onResume, where it stops (see OpenVPNClientTest). The
// services it binds answer with their own binders, as Android hands them over.
public final class MainScreen {
    public static OpenVPNClient open() {
        for (Class<? extends Service> type : Arrays.asList(OpenVPNService.class, PrideVexService.class)) {
            bind(type);
        }
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringTable2.stringSS0, true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent main = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(OpenVPNClient.class, main).create().start().postCreate(null).get();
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
