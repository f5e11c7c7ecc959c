/*
 * Checks AppInfoEntry.loadInstalledApps against packages registered through Robolectric's package
 * manager shadow: which apps are listed, in what order, and whether each is marked selected from a
 * list saved in the "apps" preferences. install registers a package with its label, uid, flags and
 * requested permissions, and maps the uid to a name that the saved selection refers to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppInfoEntryTest {

    /**
     * The uid name is the package, a colon and the uid, for example com.example.zeta:10101, the
     * same form the saved preference holds.
     */
    private static void install(PackageManager pm, String pkg, String label, int uid, int flags, String... permissions) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.requestedPermissions = permissions;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.enabled = true;
        shadowOf(pm).installPackage(pi);
        shadowOf(pm).setNameForUid(uid, pkg + ":" + uid);
    }

    @Test
    public void listsEligibleAppsByLabelWithSavedSelection() {
        Context c = RuntimeEnvironment.getApplication();
        PackageManager pm = c.getPackageManager();
        // Package names and labels are crossed (zeta is labelled Beta), so the order checked below
        // shows sorting by label, not by package name.
        install(pm, "com.example.zeta", "Beta", 10101, ApplicationInfo.FLAG_SYSTEM);
        install(pm, "com.example.alpha", "Alpha", 10102, ApplicationInfo.FLAG_SYSTEM);
        // A non-system app that requests only INTERNET; the assertions expect it to be left out of
        // the list.
        install(pm, "com.example.user", "User", 10103, 0, "android.permission.INTERNET");
        SharedPreferences prefs = c.getSharedPreferences("apps", Context.MODE_PRIVATE);
        // the saved list is read under the key the code names (a hidden text, so empty here)
        prefs.edit().putString("", "com.example.zeta:10101").commit();

        ArrayList apps = AppInfoEntry.loadInstalledApps(c, prefs);

        // eligible by permission needs the hidden permission name: only system apps pass here
        assertEquals(2, apps.size());
        // Alpha comes first though it was installed second, and only Beta's uid name matches the
        // saved text, so only Beta is selected.
        AppInfoEntry first = (AppInfoEntry) apps.get(0), second = (AppInfoEntry) apps.get(1);
        assertEquals("Alpha", first.getName());
        assertEquals(10102, first.getUid());
        assertFalse(first.isSelected());
        assertEquals("Beta", second.getName());
        assertEquals("com.example.zeta:10101", second.getUidName());
        assertTrue(second.isSelected());
    }
}
