package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pridevex.vpncore.orange5gv2ray.service.ProxyService;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WifiTetheringTest {

    // Start checks the port against a hidden pattern (wifiTethering.startProxy): the empty pattern matches only the
    // empty text, so a port is turned away with the (hidden, empty) status text and no ProxyService starts; an
    // empty port passes the pattern and is no number. Stop stops the service.
    @Test
    public void startStopsAtTheHiddenPortPatternAndStopStopsTheService() {
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class,
                MainScreen.tapDrawerItem(MainScreen.open(), ViewIds.nav_wifi_tethering)).setup().get();
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
        screen.portInput.setText("8080");
        screen.startButton.performClick();
        for (Intent started : shadowOf(screen).getAllStartedServices()) {
            assertNotEquals(ProxyService.class.getName(), started.getComponent().getClassName());
        }
        assertEquals("", screen.addressText.getText().toString());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
        screen.portInput.setText("");
        assertThrows(NumberFormatException.class, screen.startButton::performClick);

        screen.stopButton.performClick();
        assertEquals(ProxyService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
    }
}
