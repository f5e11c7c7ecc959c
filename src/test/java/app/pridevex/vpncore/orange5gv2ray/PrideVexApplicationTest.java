/*
 * Runs the app's start-up under Robolectric and checks what it leaves behind. The shared context
 * fields must all hold the one Application, the preferences and settings singletons must be set
 * up, and a service start must have been requested.
 */
package app.pridevex.vpncore.orange5gv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClientBase;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import unnamed.EmbeddedConfigLoader;
import unnamed.FileUtils;
import unnamed.NetworkUtils;
import unnamed.StringTable;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class PrideVexApplicationTest {

    // Robolectric creates the manifest's Application as Android does; its onCreate runs to the last step
    @Test
    public void onCreateRunsWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, PrideVexApplication.getInstance());
        assertSame(app, NetworkUtils.appContext);
        // A fresh test starts with empty preferences, so reading the 0 default would show that
        // onCreate never wrote the version.
        assertEquals(31, PrideVexApplication.getDefaultPrefs().getInt(PrideVexApplication.versionKey, 0));
        assertTrue(PrideVexApplication.firstRun);
        assertSame(app, FileUtils.appContext);
        // Getting the same object from getInstance shows that the settings singleton was created
        // once and is shared with the activity base class.
        assertSame(VpnSettings.getInstance(app), OpenVPNClientBase.settings);
        assertSame(OpenVPNClient.class, VpnSettings.activityClass);
        // Robolectric records startService calls instead of running them; the next call recorded
        // must be for the VPN service.
        assertEquals(PrideVexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the embedded configs are keyed by the maker's signature: this build's decodes nothing (and the app stays up)
        EmbeddedConfigLoader.loadEmbeddedConfigs(app, VpnSettings.getInstance(app));
        assertEquals("", PrideVexApplication.getAppPrefs().getString(StringTable.stringV, null));
    }
}
