package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.polaric.md_colorfragment.ColorChooserFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndBackTest extends MainScreen {

    String opened(OpenVPNClient screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // The drawer's colour item opens the colour chooser; the notice of the tools menu has the button that clears
    // the app's data (it asks for the ActivityManager under a hidden name, gets none, and only closes the notice);
    // logout returns to the login screen
    @Test
    public void colourChooserClearDataAndLogout() throws Exception {
        OpenVPNClient screen = openMainScreen();
        MainScreen.tapDrawerItem(screen, ViewIds.nav_theme_color);
        idle(100);
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof ColorChooserFragment);

        screen.handleOverflowItem(new RoboMenuItem(1));
        assertTrue(screen.dialog.isShowing());
        screen.dialog.findViewById(ViewIds.dialogOkButton).performClick();
        assertFalse(screen.dialog.isShowing());

        assertNull(MainScreen.tapDrawerItem(screen, ViewIds.nav_logout));
        idle(3100);
        assertEquals(LoginActivity.class.getName(), opened(screen));
        assertTrue(screen.isFinishing());
    }

    // Back with nothing open shows the exit dialog; its first button leaves the app running and goes home
    @Test
    public void backShowsTheExitDialog() throws Exception {
        OpenVPNClient screen = openMainScreen();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.dialog.isShowing());
        assertNotNull(screen.dialog.findViewById(ViewIds.btn_negative));
        screen.dialog.findViewById(ViewIds.btn_positive).performClick();
        assertFalse(screen.dialog.isShowing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertFalse(screen.isFinishing());
    }
}
