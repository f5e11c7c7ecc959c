package com.belvetec.ang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.orange5gv2ray.activities.MainScreen;
import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;
import unnamed.ViewIds;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class PrideVexAppManagerTest {
    final VpnSettings settings = VpnSettings.getInstance(RuntimeEnvironment.getApplication());
    final OpenVPNClient main = MainScreen.open();

    PrideVexAppManager open() {
        return Robolectric.buildActivity(PrideVexAppManager.class, MainScreen.tapDrawerItem(main, ViewIds.nav_app_manager)).setup().get();
    }

    // A system app as Android lists it: the name for its uid is its package
    static void install(String pkg, String label, int uid) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setNameForUid(uid, pkg);
    }

    // The installed apps are listed by name on a thread; checking one (its box or its name) saves the selection as
    // the app list VPNTunnelService reads (getSavedProfiles). The saved selection is read under a hidden (empty) key,
    // under which the main screen's SecurePreferences keeps its salt in the same prefs: no app starts out checked
    @Test
    public void theInstalledAppsAreListedAndCheckedOnesSavedForTheTunnel() throws Exception {
        install("com.example.mail", "Mail", 10101);
        install("com.example.browser", "Browser", 10102);
        PrideVexAppManager screen = open();
        ListView list = screen.findViewById(ViewIds.appListViewId);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        assertEquals("Browser", ((TextView) list.getChildAt(0).findViewById(ViewIds.appName)).getText().toString());
        assertEquals("Mail", ((TextView) list.getChildAt(1).findViewById(ViewIds.appName)).getText().toString());

        ((CheckBox) list.getChildAt(1).findViewById(ViewIds.appCheck)).performClick();
        assertEquals(Collections.singleton("com.example.mail"), settings.getSavedProfiles());
        list.getChildAt(0).findViewById(ViewIds.appName).performClick();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(ViewIds.appCheck)).isChecked());
        assertEquals(2, settings.getSavedProfiles().size());
    }

    // The first switch (or its text) sets the app-list mode and the second bypassing the LAN, as VPNTunnelService
    // reads them (isPerAppProxy, isBypassLan); the screen shows them again when reopened. The action
    // button shows only while the first switch is off
    @Test
    public void theSwitchesStoreWhatTheTunnelReads() {
        PrideVexAppManager screen = open();
        assertEquals(View.VISIBLE, screen.actionButton.getVisibility());
        screen.statusText.performClick();
        screen.secondStatusText.performClick();
        assertTrue(settings.isPerAppProxy());
        assertTrue(settings.isBypassLan());
        assertEquals(View.GONE, screen.actionButton.getVisibility());

        PrideVexAppManager again = open();
        assertTrue(((SwitchCompat) again.findViewById(ViewIds.firstSwitch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(ViewIds.secondSwitch)).isChecked());
        assertEquals(View.GONE, again.actionButton.getVisibility());
        ((SwitchCompat) again.findViewById(ViewIds.firstSwitch)).performClick();
        assertFalse(settings.isPerAppProxy());
        assertEquals(View.VISIBLE, again.actionButton.getVisibility());
    }
}
