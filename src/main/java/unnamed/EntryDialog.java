/*
 * Builds an AlertDialog that adds or edits one network entry of types 3 to 5 as a JSONObject. The
 * caller first prepares the view with buildView for a new entry or loadFromJson for an existing
 * one, then calls bindButtons with a ResultCallback, then show. submit gathers every field into a
 * fresh JSONObject, encrypting several texts with FileUtils.encryptWithStoredKey, hands it to the
 * callback and dismisses. The names in the config spinner come from an asset folder listing, and
 * loading and saving both map names to positions by that same listing order.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;

import java.util.ArrayList;

import org.json.JSONObject;

// The add/edit dialog for network entries of types 3, 4 and 5 (the twin of ServerConfigDialog for those
// types). Its JSON keys are the entry keys that ConfigListAdapter.applyEditsBasic replaces; those are hidden
// texts in the readers, so they are hidden here the same way.
public class EntryDialog {
    public final Context context;
    public final VpnSettings theme;
    public final SharedPreferences prefs;
    public final AlertDialog dialog;
    /**
     * Null until buildView or loadFromJson runs; calling bindButtons before either one throws a
     * NullPointerException.
     */
    public View dialogView;

    public Spinner configSpinner, modeSpinner, typeSpinner;
    public EditText remarkInput, hostInput, resultView, passwordInput, uuidInput, timeInput;
    public EditText uploadLimitInput, downloadLimitInput;
    public CheckBox fixedCheckBox;
    /**
     * submit adds the extra flag key only while this is true. buildView sets it to true, and
     * loadFromJson sets it to whether the loaded JSON has that key.
     */
    public boolean loaded = false;

    public EntryDialog(Context context) {
        this.context = context;
        this.theme = VpnSettings.getInstance(context);
        this.prefs = PrideVexApplication.getAppPrefs();
        this.dialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
        // Back presses and outside touches do not close the dialog. Only the cancel button or a
        // successful submit dismisses it.
        dialog.setCancelable(false);
    }

    private void inflateViews() {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.entry_dialog, null);
        dialogView.findViewById(ViewIds.header_background).setBackgroundColor(theme.getThemeColor());
        ((TextView) dialogView.findViewById(ViewIds.header_title)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.dialog_title)).setTextColor(theme.getThemeColor());
        dialogView.findViewById(ViewIds.save_button).setBackgroundTintList(ColorStateList.valueOf(theme.getThemeColor()));
        configSpinner = dialogView.findViewById(ViewIds.config_spinner);
        modeSpinner = dialogView.findViewById(ViewIds.mode_spinner);
        typeSpinner = dialogView.findViewById(ViewIds.type_spinner);
        remarkInput = dialogView.findViewById(ViewIds.remark_input);
        hostInput = dialogView.findViewById(ViewIds.host_input);
        resultView = dialogView.findViewById(ViewIds.result_input);
        passwordInput = dialogView.findViewById(ViewIds.password_input);
        uuidInput = dialogView.findViewById(ViewIds.uuid_input);
        fixedCheckBox = dialogView.findViewById(ViewIds.fixed_check_box);
        timeInput = dialogView.findViewById(ViewIds.time_input);
        uploadLimitInput = dialogView.findViewById(ViewIds.upload_limit_input);
        downloadLimitInput = dialogView.findViewById(ViewIds.download_limit_input);
        fixedCheckBox.setTextColor(theme.getThemeColor());
        fixedCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getThemeColor()));
        // setChecked does not fire this click listener, so buildView and loadFromJson apply the
        // same "checked disables time" rule themselves.
        fixedCheckBox.setOnClickListener(v -> timeInput.setEnabled(!fixedCheckBox.isChecked()));
        typeSpinner.setEnabled(false);
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            // Each asset file name has two substrings stripped to form its display name. The list
            // order becomes the spinner order, and loadFromJson and submit rely on that order.
            for (String file : files) {
                names.add(file.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            configSpinner.setAdapter(new AssetBaseNameImageAdapter(context, names));
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public void buildView() {
        inflateViews();
        fixedCheckBox.setChecked(true);
        timeInput.setEnabled(false);
        loaded = true;
        dialog.setView(dialogView);
    }

    public void loadFromJson(JSONObject config) {
        inflateViews();
        // The mode spinner is locked while editing, so an existing entry keeps its type 3, 4 or 5.
        modeSpinner.setEnabled(false);
        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            // The match is linear. When no name matches, the spinner keeps its default position;
            // when several match, the last one wins.
            for (int i = 0; i < files.length; i++) {
                String name = files[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "");
                if (name.equals(config.getString(StringDecoder.decode("", "")))) {
                    configSpinner.setSelection(i);
                }
            }
            // Types 3, 4 and 5 are shown at positions 0, 1 and 2
            modeSpinner.setSelection(config.getInt(StringDecoder.decode("", "")) - 3);
            typeSpinner.setSelection(config.getInt(StringDecoder.decode("", "")));
            hostInput.setText(config.getString(StringDecoder.decode("", "")));
            // These fields are stored encrypted and are shown decrypted here; submit encrypts them
            // again, so they round-trip through the form.
            resultView.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            passwordInput.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            uuidInput.setText(config.getString(StringDecoder.decode("", "")));
            fixedCheckBox.setChecked(config.getBoolean(StringDecoder.decode("", "")));
            timeInput.setEnabled(!fixedCheckBox.isChecked());
            timeInput.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            remarkInput.setText(config.getString(StringDecoder.decode("", "")));
            uploadLimitInput.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            downloadLimitInput.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            loaded = config.has(StringDecoder.decode("", ""));
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        dialog.setView(dialogView);
    }

    public void bindButtons(ResultCallback callback) {
        dialogView.findViewById(ViewIds.cancel_button).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(ViewIds.save_button).setOnClickListener(v -> submit(callback));
    }

    public void show() {
        dialog.show();
    }

    // Builds the entry (13 keys, and the edit flag when set) and hands it to the callback
    public final void submit(ResultCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // The assets are listed again to turn the spinner position back into a stripped name;
            // position 2 gives the third listed file.
            String[] fileNames = context.getAssets().list(StringDecoder.decode("", ""));
            json.put(StringDecoder.decode("", ""), fileNames[configSpinner.getSelectedItemPosition()]
                    .replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            // The inverse of the load offset: position 0 is saved as type 3 and position 2 as type
            // 5.
            json.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition() + 3);
            json.put(StringDecoder.decode("", ""), hostInput.getText().toString());
            // The country name is taken from the device when saving, not from the form, so every
            // edit overwrites the stored value.
            json.put(StringDecoder.decode("", ""), NetworkUtils.getCountryName(context));
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(resultView.getText().toString()));
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(passwordInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), uuidInput.getText().toString());
            json.put(StringDecoder.decode("", ""), fixedCheckBox.isChecked());
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(timeInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), remarkInput.getText().toString());
            json.put(StringDecoder.decode("", ""), typeSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(uploadLimitInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(downloadLimitInput.getText().toString()));
            if (loaded) json.put(StringDecoder.decode("", ""), true);
            // The callback runs before dismiss. If it throws, a toast is shown and the dialog
            // stays open.
            callback.onResult(json);
            dialog.dismiss();
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }
}
