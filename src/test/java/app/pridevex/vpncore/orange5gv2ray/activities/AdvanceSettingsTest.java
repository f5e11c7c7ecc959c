package app.pridevex.vpncore.orange5gv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.openvpn.openvpn.OpenVPNPrefs;
import unnamed.SettingsStore;
import unnamed.ViewIds;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingsTest {
    final VpnSettings settings = VpnSettings.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void disconnect() {
        SettingsStore.updateState("DISCONNECTED", "");
    }

    static void collectFields(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    advanceSettings open() {
        return Robolectric.buildActivity(advanceSettings.class).setup().get();
    }

    // The drawer's settings item picks the screen by the server mode, compared with hidden texts
    // (OpenVPNClient.onNavigationItemSelected): the empty stored mode equals the first, so it opens OpenVPNPrefs and
    // advanceSettings is never reached from the drawer; the tests below start it directly
    @Test
    public void theDrawerSettingsItemOpensTheOpenVpnSettings() {
        assertEquals(OpenVPNPrefs.class.getName(), MainScreen.tapDrawerItem(MainScreen.open(), ViewIds.nav_settings).getComponent().getClassName());
    }

    @Test
    public void rowsBoxesAndFieldsShowTheStoredValuesAndSaveChanges() {
        settings.setField0("host.example");
        settings.setField5(42);
        settings.setOption3Enabled(true);
        advanceSettings screen = open();
        assertEquals("host.example", screen.editTexts[0].getText().toString());
        assertEquals("42", screen.editTexts[5].getText().toString());
        assertTrue(screen.checkBoxes[3].isChecked());
        assertFalse(screen.checkBoxes[2].isChecked());

        screen.findViewById(ViewIds.optionRow2).performClick();
        assertTrue(screen.checkBoxes[2].isChecked());
        assertTrue(settings.isOption2Enabled());
        screen.checkBoxes[6].performClick();
        assertTrue(settings.isOption6Enabled());
        screen.editTexts[4].setText("sni.example");
        screen.editTexts[8].setText("9");
        assertEquals("sni.example", settings.getField4());
        assertEquals(9, settings.getField8());
    }

    // The field is numeric: its key listener drops a letter. An emptied field parses the hidden default
    // (advanceSettings, TextWatcher of field 5): the empty text is no number, so the stored value stays
    @Test
    public void aNumberFieldTakesDigitsOnly() {
        EditText port = open().editTexts[5];
        port.requestFocus();
        port.selectAll();
        for (int key : new int[] {KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_2}) {
            port.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("42", port.getText().toString());
        assertEquals(42, settings.getField5());
        port.setText("");
        assertEquals(42, settings.getField5());
    }

    // A number too large for an int is no number either: both number fields keep the stored value
    @Test
    public void aNumberTooLargeForAnIntLeavesTheStoredValue() {
        settings.setField5(42);
        settings.setField8(9);
        advanceSettings screen = open();
        screen.editTexts[5].setText("99999999999");
        screen.editTexts[8].setText("99999999999");
        assertEquals(42, settings.getField5());
        assertEquals(9, settings.getField8());
    }

    // Save writes both fields of the dialog into the app prefs and the screen shows them again; their keys are
    // hidden texts, so both are the empty key: the second value is the one kept, and both texts show it. Reset
    // writes the hidden defaults
    @Test
    public void theProxyDialogSavesAndTheScreenShowsTheSavedValues() {
        advanceSettings screen = open();
        TextView proxy = screen.findViewById(ViewIds.proxyText);
        TextView sni = screen.findViewById(ViewIds.sniText);
        screen.findViewById(ViewIds.prefsButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collectFields(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("proxy.example:8080");
        fields.get(1).setText("sni.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sni.example", proxy.getText().toString());
        assertEquals("sni.example", sni.getText().toString());
        assertEquals("sni.example", screen.getPref().getString("", null));

        screen.findViewById(ViewIds.prefsButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", proxy.getText().toString());
        assertEquals("", screen.getPref().getString("", null));
    }

    // While the VPN is not disconnected nothing can be edited: fields and boxes are off, a row tap stores the box as
    // it is, and the proxy dialog does not open
    @Test
    public void whileTheVpnIsActiveNothingCanBeEdited() {
        SettingsStore.updateState("CONNECTING", "");
        advanceSettings screen = open();
        assertFalse(screen.editTexts[0].isEnabled());
        assertFalse(screen.checkBoxes[1].isEnabled());
        settings.setOption1Enabled(true);
        screen.findViewById(ViewIds.optionRow1).performClick();
        assertFalse(screen.checkBoxes[1].isChecked());
        assertFalse(settings.isOption1Enabled());
        screen.findViewById(ViewIds.prefsButton).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
