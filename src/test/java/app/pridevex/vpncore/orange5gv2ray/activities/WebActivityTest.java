package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.StringTable;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    // The main screen's tools menu opens the web page of the imported config (the link the config import keeps in
    // the app prefs). The screen keeps the URL it is given as the page to load; the network check asks for the
    // ConnectivityManager under its hidden (empty) name and gets null, so it loads the (hidden, empty) offline page,
    // and hiding the keyboard asks for the InputMethodManager the same way: onCreate stops with a
    // NullPointerException (webActivity.hideKeyboard)
    @Test
    public void theToolsMenuOpensTheConfigLinkAndTheScreenStopsAtTheKeyboard() {
        OpenVPNClient main = MainScreen.open();
        main.getEditor().putString(StringTable.KEY_CONFIG_LINK, "https://example.org/page").commit();
        main.handleOverflowItem(new RoboMenuItem(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(webActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<webActivity> controller = Robolectric.buildActivity(webActivity.class, intent);
        assertThrows(NullPointerException.class, controller::create);
        webActivity web = controller.get();
        assertEquals("https://example.org/page", web.getPref().getString("", null));
        assertEquals("https://example.org/page", web.urlInput.getText().toString());
        assertEquals("", shadowOf(web.webView).getLastLoadedUrl());
    }

    // A secure page loads no insecure (http) scripts or frames
    @Test
    public void aSecurePageTakesNoMixedContent() {
        ActivityController<webActivity> controller = Robolectric.buildActivity(webActivity.class, new Intent().putExtra("", "https://example.org/page"));
        assertThrows(NullPointerException.class, controller::create);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, controller.get().webView.getSettings().getMixedContentMode());
    }

    // The button of the notice the connect check shows opens the same stored address
    @Test
    public void theNoticeButtonOpensTheConfigLink() {
        OpenVPNClient main = MainScreen.open();
        main.getEditor().putString(StringTable.KEY_CONFIG_LINK, "https://example.org/page").commit();
        main.showLoadingDialog2();
        main.dialog.findViewById(ViewIds.dialogConfirmButton).performClick();
        assertEquals("https://example.org/page", shadowOf(main).getNextStartedActivity().getStringExtra(""));
    }
}
