/*
 * Builds a themed, non-cancelable AlertDialog for creating or editing one server entry, and turns
 * the user's input into a JSONObject for a caller-supplied ResultCallback. The constructor only
 * creates the empty dialog. Then setupViews (new entry) or loadFromJson (existing entry) inflates
 * the layout, caches every widget in the public fields, themes them, wires the mode and checkbox
 * listeners and fills configSpinner from an asset folder listing. setListeners must follow one of
 * those, since it binds cancel and save on the current dialogView, and show() displays the result.
 * Save runs submitConfig, which writes widget state into JSON, passing several fields through
 * FileUtils.encryptWithStoredKey. The add button opens a second dialog whose OK button formats its
 * inputs into resultView.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each call to setupViews or loadFromJson inflates a fresh view and reassigns every widget field
 * below. Any reference taken from an earlier inflation then points at a view that is no longer in
 * the dialog.
 */
public class ServerConfigDialog implements StringTable {

    public final Context context;
    /**
     * The single source for the dialog theme, the accent color and the night-mode flag. Every tint
     * and text color in this class comes from it.
     */
    public final VpnSettings theme;
    /**
     * The application's shared preferences. They supply only the starting positions of modeSpinner
     * and typeSpinner; loadFromJson later replaces both with values from the config.
     */
    public final SharedPreferences prefs;

    /**
     * The position of configSpinner indexes the raw asset listing again in submitConfig. That only
     * works while the adapter holds the names in the same order as AssetManager.list returns the
     * files.
     */
    public Spinner configSpinner, modeSpinner, levelSpinner, typeSpinner;
    public RadioGroup protocolGroup;
    /**
     * resultView is editable text, but the add and edit sub-dialogs overwrite it with formatted
     * output. loadFromJson fills it from the config, and submitConfig stores it encrypted.
     */
    public EditText hostInput, resultView, passwordInput, uuidInput, timeInput;
    public ImageButton addButton;
    public CheckBox fixedCheckBox, optionCheckBox;
    public EditText remarkInput, uploadLimitInput, downloadLimitInput;

    public View dialogView;
    /**
     * Created once and reused. setupViews and loadFromJson only swap its content through setView,
     * so the cancelable flag and theme set in the constructor carry over.
     */
    public final androidx.appcompat.app.AlertDialog dialog;
    /**
     * setupViews sets this to true. loadFromJson sets it to whether the config has one particular
     * key. submitConfig adds that key with the value true only while this flag is set, so the flag
     * survives an edit round trip only if the entry already had it.
     */
    public boolean loaded = false;

    public ServerConfigDialog(Context context) {
        this.context = context;
        this.theme = VpnSettings.getInstance(context);
        this.prefs = PrideVexApplication.getAppPrefs();

        this.dialog = new androidx.appcompat.app.AlertDialog.Builder(context, theme.getDialogTheme()).create();
        // With cancel disabled, back presses and outside taps do nothing. The dialog closes only
        // through dismissDialog or after submitConfig succeeds.
        dialog.setCancelable(false);
    }

    /**
     * Prepares the dialog for a new entry: the fixed box is checked, the time field is disabled,
     * the first protocol is chosen, and the mode and type start from preferences. The mode spinner
     * stays enabled, unlike in loadFromJson.
     */
    public void setupViews() {
        // Inflated with no parent. The view is attached only by dialog.setView at the end of this
        // method.
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.server_config_dialog, null);

        dialogView.findViewById(ViewIds.header_background).setBackgroundColor(theme.getThemeColor());
        ((TextView) dialogView.findViewById(ViewIds.dialog_title)).setTextColor(theme.getThemeColor());

        dialogView.findViewById(ViewIds.save_button).setBackgroundTintList(ColorStateList.valueOf(theme.getThemeColor()));

        configSpinner = dialogView.findViewById(ViewIds.config_spinner);
        modeSpinner = dialogView.findViewById(ViewIds.mode_spinner);
        typeSpinner = dialogView.findViewById(ViewIds.type_spinner);
        levelSpinner = dialogView.findViewById(ViewIds.level_spinner);
        protocolGroup = dialogView.findViewById(ViewIds.protocol_group);
        hostInput = dialogView.findViewById(ViewIds.host_input);
        resultView = dialogView.findViewById(ViewIds.result_input);
        passwordInput = dialogView.findViewById(ViewIds.password_input);
        uuidInput = dialogView.findViewById(ViewIds.uuid_input);
        fixedCheckBox = dialogView.findViewById(ViewIds.fixed_check_box);
        timeInput = dialogView.findViewById(ViewIds.time_input);
        remarkInput = dialogView.findViewById(ViewIds.remark_input);
        uploadLimitInput = dialogView.findViewById(ViewIds.upload_limit_input);
        downloadLimitInput = dialogView.findViewById(ViewIds.download_limit_input);
        addButton = dialogView.findViewById(ViewIds.add_button);

        // SRC_IN replaces the color of every opaque pixel of the icon with the accent color and
        // keeps its alpha, so the icon shape stays but its own colors are lost.
        addButton.setColorFilter(theme.getThemeColor(), PorterDuff.Mode.SRC_IN);

        optionCheckBox = dialogView.findViewById(ViewIds.option_check_box);

        optionCheckBox.setTextColor(theme.getThemeColor());
        fixedCheckBox.setTextColor(theme.getThemeColor());

        optionCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getThemeColor()));
        fixedCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getThemeColor()));

        ((TextView) dialogView.findViewById(ViewIds.header_title)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.header_subtitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);

        // Each section label gets the accent color as background and the same black or white text
        // rule as the header.
        int[] nightIds = {ViewIds.first_section_label, ViewIds.second_section_label, ViewIds.third_section_label, ViewIds.fourth_section_label};
        for (int id : nightIds) {
            TextView label = dialogView.findViewById(id);
            label.setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(id).setBackgroundColor(theme.getThemeColor());
        }

        int[] radios = {ViewIds.first_protocol_radio, ViewIds.second_protocol_radio, ViewIds.third_protocol_radio};
        for (int radioId : radios) {
            ((RadioButton) dialogView.findViewById(radioId)).setButtonTintList(ColorStateList.valueOf(theme.getThemeColor()));
        }

        // All eight ids must exist in the inflated layout. findViewById returns null for a missing
        // id, and the chained call then throws NullPointerException, which nothing here catches.
        int[] inputIds = {
                ViewIds.first_input_layout, ViewIds.second_input_layout, ViewIds.third_input_layout, ViewIds.fourth_input_layout,
                ViewIds.fifth_input_layout, ViewIds.sixth_input_layout, ViewIds.target_input_layout, ViewIds.alternate_input_layout
        };
        for (int layoutId : inputIds) {
            ((TextInputLayout) dialogView.findViewById(layoutId)).setBoxStrokeColor(theme.getThemeColor());
        }

        // These defaults match the checked state of onTimeToggle, except that timeInput keeps its
        // layout text until the box is first clicked.
        fixedCheckBox.setChecked(true);
        timeInput.setEnabled(false);
        protocolGroup.check(ViewIds.first_protocol_radio);

        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        // The type spinner is never enabled in this class. Its value comes only from preferences
        // or from a loaded config, and it is saved as is.
        typeSpinner.setEnabled(false);
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // The mode position selects which input groups are visible. Position 0 shows the target,
        // primary, secondary and extra groups. Position 1 shows the target and secondary groups
        // and the add button. Position 2 shows only the target. Position 3 hides the target and
        // shows the alternate input. hidden_options_layout is set to GONE in every branch, and any
        // position above 3 leaves visibility untouched.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View v, int pos, long id) {
                if (pos == 0) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.target_input_layout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.target_input_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primary_options_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.secondary_options_layout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extra_options_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.alternate_input_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.hidden_options_layout).setVisibility(View.GONE);
                } else if (pos == 1) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.target_input_layout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.target_input_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primary_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.secondary_options_layout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.extra_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.alternate_input_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.hidden_options_layout).setVisibility(View.GONE);
                } else if (pos == 2) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.target_input_layout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.target_input_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primary_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.secondary_options_layout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extra_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.alternate_input_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.hidden_options_layout).setVisibility(View.GONE);
                } else if (pos == 3) {
                    dialogView.findViewById(ViewIds.target_input_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.primary_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.secondary_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extra_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.alternate_input_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.hidden_options_layout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }
            }

            @Override public void onNothingSelected(AdapterView parent) {}
        });

        // The new-entry path binds onTimeToggle and showAddDialog. loadFromJson binds
        // onFixedToggle and showEditDialog instead.
        fixedCheckBox.setOnClickListener(this::onTimeToggle);
        addButton.setOnClickListener(this::showAddDialog);

        try {
            // Each asset file name has two fixed substrings stripped to form its display name. If
            // the listing throws, a toast shows the message and configSpinner is left with no
            // adapter. submitConfig then fails on the index lookup.
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            for (String file : files) {
                names.add(file.replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), ""));
            }
            configSpinner.setAdapter(new AssetBaseNameImageAdapter(context, names));
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // Set before setView, so every entry created through this path is saved with the extra
        // flag key.
        loaded = true;
        dialog.setView(dialogView);
    }

    /**
     * Prepares the same layout for editing an existing entry. The widgets are built and themed as
     * in setupViews, the mode spinner is locked, and each field is then filled from config. Keys
     * read with getString, getInt or getBoolean are required: the first missing or mistyped key
     * throws JSONException, the catch shows a toast, and every field after that point keeps its
     * layout default.
     */
    public void loadFromJson(JSONObject config) {
        dialogView = LayoutInflater.from(context).inflate(LayoutIds.server_config_dialog, null);

        dialogView.findViewById(ViewIds.header_background).setBackgroundColor(theme.getThemeColor());
        ((TextView) dialogView.findViewById(ViewIds.dialog_title)).setTextColor(theme.getThemeColor());

        dialogView.findViewById(ViewIds.save_button).setBackgroundTintList(ColorStateList.valueOf(theme.getThemeColor()));

        configSpinner = dialogView.findViewById(ViewIds.config_spinner);
        modeSpinner = dialogView.findViewById(ViewIds.mode_spinner);
        protocolGroup = dialogView.findViewById(ViewIds.protocol_group);
        typeSpinner = dialogView.findViewById(ViewIds.type_spinner);
        levelSpinner = dialogView.findViewById(ViewIds.level_spinner);
        hostInput = dialogView.findViewById(ViewIds.host_input);
        resultView = dialogView.findViewById(ViewIds.result_input);
        passwordInput = dialogView.findViewById(ViewIds.password_input);
        uuidInput = dialogView.findViewById(ViewIds.uuid_input);
        fixedCheckBox = dialogView.findViewById(ViewIds.fixed_check_box);
        timeInput = dialogView.findViewById(ViewIds.time_input);
        remarkInput = dialogView.findViewById(ViewIds.remark_input);
        uploadLimitInput = dialogView.findViewById(ViewIds.upload_limit_input);
        downloadLimitInput = dialogView.findViewById(ViewIds.download_limit_input);
        addButton = dialogView.findViewById(ViewIds.add_button);

        addButton.setColorFilter(theme.getThemeColor(), PorterDuff.Mode.SRC_IN);

        optionCheckBox = dialogView.findViewById(ViewIds.option_check_box);

        optionCheckBox.setTextColor(theme.getThemeColor());
        fixedCheckBox.setTextColor(theme.getThemeColor());

        optionCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getThemeColor()));
        fixedCheckBox.setButtonTintList(ColorStateList.valueOf(theme.getThemeColor()));

        ((TextView) dialogView.findViewById(ViewIds.header_subtitle)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.header_title)).setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);

        int[] nightIds = {ViewIds.first_section_label, ViewIds.second_section_label, ViewIds.third_section_label, ViewIds.fourth_section_label};
        for (int id : nightIds) {
            TextView label = dialogView.findViewById(id);
            label.setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);
            dialogView.findViewById(id).setBackgroundColor(theme.getThemeColor());
        }

        int[] inputIds = {
                ViewIds.first_input_layout, ViewIds.second_input_layout, ViewIds.third_input_layout, ViewIds.fourth_input_layout,
                ViewIds.fifth_input_layout, ViewIds.sixth_input_layout, ViewIds.target_input_layout, ViewIds.alternate_input_layout
        };
        for (int layoutId : inputIds) {
            ((TextInputLayout) dialogView.findViewById(layoutId)).setBoxStrokeColor(theme.getThemeColor());
        }

        // The mode spinner is disabled so an edited entry cannot change mode. The preferences
        // value set here is overwritten further down by the mode stored in config.
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        typeSpinner.setEnabled(false);
        typeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View v, int pos, long id) {
                // Same visibility table as in setupViews, except that position 0 here does not
                // touch extra_options_layout, which keeps whatever visibility it already had.
                if (pos == 0) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.target_input_layout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.target_input_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primary_options_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.secondary_options_layout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.alternate_input_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.hidden_options_layout).setVisibility(View.GONE);
                } else if (pos == 1) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.target_input_layout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.target_input_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primary_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.secondary_options_layout).setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.extra_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.alternate_input_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.hidden_options_layout).setVisibility(View.GONE);
                } else if (pos == 2) {
                    ((TextInputLayout) dialogView.findViewById(ViewIds.target_input_layout)).setHint(StringDecoder.decode("", ""));
                    dialogView.findViewById(ViewIds.target_input_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.primary_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.secondary_options_layout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.extra_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.alternate_input_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.hidden_options_layout).setVisibility(View.GONE);
                } else if (pos == 6) {
                    modeSpinner.getSelectedItemPosition();
                } else if (pos == 3) {
                    dialogView.findViewById(ViewIds.target_input_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.primary_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.secondary_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.hidden_options_layout).setVisibility(View.GONE);
                    dialogView.findViewById(ViewIds.alternate_input_layout).setVisibility(View.VISIBLE);
                    dialogView.findViewById(ViewIds.extra_options_layout).setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                }
            }

            @Override public void onNothingSelected(AdapterView parent) {}
        });

        fixedCheckBox.setOnClickListener(this::onFixedToggle);
        addButton.setOnClickListener(this::showEditDialog);

        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> names = new ArrayList<>();
            for (String file : files) {
                names.add(file.replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), ""));
            }
            configSpinner.setAdapter(new AssetBaseNameImageAdapter(context, names));
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // The folder is listed a second time, and the stored name is compared with each stripped
        // file name. On a match, index i is selected, which relies on the adapter having the same
        // order. With no match the spinner stays at position 0; with several matches the last one
        // wins.
        try {
            String[] files = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < files.length; i++) {
                String name = files[i].replace(StringDecoder.decode("", ""), "")
                        .replace(StringDecoder.decode("", ""), "");
                if (name.equals(config.getString(StringDecoder.decode("", "")))) {
                    configSpinner.setSelection(i);
                }
            }

            // Stored mode 6 is shown at spinner position 3
            int mode = config.getInt(StringDecoder.decode("", ""));
            // submitConfig maps back to 6 by comparing the selected item's text with a fixed
            // label, not by position. A stored 6 therefore returns as 6 only while position 3
            // carries that label; any other stored value is used directly as the position.
            if (mode == 6) modeSpinner.setSelection(3);
            else modeSpinner.setSelection(mode);

            // Type and level come from the config and replace the preferences-based type selection
            // made above.
            typeSpinner.setSelection(config.getInt(StringDecoder.decode("", "")));
            levelSpinner.setSelection(config.getInt(StringDecoder.decode("", "")));
            hostInput.setText(config.getString(StringDecoder.decode("", "")));

            // The stored payload is decrypted into resultView only when a boolean in config is
            // true; otherwise the field is cleared. Both keys are required, even when the flag is
            // false.
            resultView.setText(config.getBoolean(StringDecoder.decode("", ""))
                    ? FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", "")))
                    : "");

            // Password, time, upload and download values are stored encrypted and pass through
            // decryptWithStoredKey, mirroring the encryptWithStoredKey calls in submitConfig.
            // Host, uuid and remark are stored as plain text.
            passwordInput.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            uuidInput.setText(config.getString(StringDecoder.decode("", "")));
            fixedCheckBox.setChecked(config.getBoolean(StringDecoder.decode("", "")));
            // This is the only optional key read here. Older configs without it load with the
            // option unchecked instead of failing.
            optionCheckBox.setChecked(config.has(StringDecoder.decode("", ""))
                    ? config.getBoolean(StringDecoder.decode("", "")) : false);
            remarkInput.setText(config.getString(StringDecoder.decode("", "")));
            uploadLimitInput.setText(
                    FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", "")))
            );
            downloadLimitInput.setText(
                    FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", "")))
            );

            // The flag tracks only whether the key is present, not its value. submitConfig then
            // writes it back as true.
            loaded = config.has(StringDecoder.decode("", ""));

            // The protocol radios are tinted inside the try. If an earlier key is missing, they
            // keep their default tint.
            int[] radios = {ViewIds.first_protocol_radio, ViewIds.second_protocol_radio, ViewIds.third_protocol_radio};
            for (int radioId : radios) {
                ((RadioButton) dialogView.findViewById(radioId)).setButtonTintList(ColorStateList.valueOf(theme.getThemeColor()));
            }

            // Three separate comparisons of the same stored protocol, so the last matching check
            // wins. If none match, no radio is checked, and getProtocol later returns its fallback
            // value, which saves the entry as the third protocol.
            if (config.getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", "")))
                protocolGroup.check(ViewIds.first_protocol_radio);

            if (config.getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", "")))
                protocolGroup.check(ViewIds.second_protocol_radio);

            if (config.getString(StringDecoder.decode("", ""))
                    .equals(StringDecoder.decode("", "")))
                protocolGroup.check(ViewIds.third_protocol_radio);

            // Restores the two states that onFixedToggle produces. When the box is unchecked, the
            // decrypted stored time is shown instead of the cleared field the toggle would give.
            if (config.getBoolean(StringDecoder.decode("", ""))) {
                timeInput.setText(StringDecoder.decode("", ""));
                timeInput.setEnabled(false);
            } else {
                timeInput.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
                timeInput.setEnabled(true);
            }
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }

        // Placed after the try, so the dialog still gets its view, partly filled, when parsing
        // fails.
        dialog.setView(dialogView);
    }

    public void show() {
        // Shows whatever view the latest setupViews or loadFromJson attached. Without either, the
        // dialog has no content, and without setListeners its buttons do nothing.
        dialog.show();
    }

    /**
     * Checking the box puts a fixed value in the time field and locks it. Unchecking clears the
     * field, so any time typed before is lost, and unlocks it for input.
     */
    public final void onTimeToggle(View v) {
        if (fixedCheckBox.isChecked()) {
            timeInput.setText(StringDecoder.decode("", ""));
            timeInput.setEnabled(false);
        } else {
            timeInput.setText("");
            timeInput.setEnabled(true);
        }
    }

    /**
     * Opens a second, non-cancelable dialog from entry_edit_dialog, themed like the main one. OK
     * passes the eight inputs to saveEntry, which writes its result into the main dialog's
     * resultView.
     */
    public final void showAddDialog(View v) {
        androidx.appcompat.app.AlertDialog editDialog =
                new androidx.appcompat.app.AlertDialog.Builder(context, theme.getDialogTheme()).create();
        // This local dialogView, and the local remarkInput below, hide the fields of the same
        // name. The fields keep referring to the main dialog throughout.
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.entry_edit_dialog, null);

        EditText remarkInput = dialogView.findViewById(ViewIds.edit_remark_input);
        EditText tagInput = dialogView.findViewById(ViewIds.edit_tag_input);
        EditText levelInput = dialogView.findViewById(ViewIds.edit_level_input);
        EditText orderInput = dialogView.findViewById(ViewIds.edit_order_input);
        EditText authorizationInput = dialogView.findViewById(ViewIds.edit_authorization_input);
        EditText aidInput = dialogView.findViewById(ViewIds.edit_aid_input);
        EditText uplinkInput = dialogView.findViewById(ViewIds.edit_uplink_input);
        EditText downlinkInput = dialogView.findViewById(ViewIds.edit_downlink_input);

        TextView dialogTitle = dialogView.findViewById(ViewIds.edit_title_text);
        dialogTitle.setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);

        dialogView.findViewById(ViewIds.header_background).setBackgroundColor(theme.getThemeColor());

        TextView customTitle = dialogView.findViewById(ViewIds.edit_subtitle_text);
        customTitle.setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);

        TextView cancelTitle = dialogView.findViewById(ViewIds.dialog_title);
        cancelTitle.setTextColor(theme.getThemeColor());

        dialogView.findViewById(ViewIds.edit_ok_button).setBackgroundTintList(ColorStateList.valueOf(theme.getThemeColor()));

        int[] inputIds = {
                ViewIds.first_input_layout, ViewIds.second_input_layout, ViewIds.third_input_layout, ViewIds.fourth_input_layout,
                ViewIds.fifth_input_layout, ViewIds.sixth_input_layout, ViewIds.seventh_input_layout, ViewIds.eighth_input_layout
        };

        for (int layoutId : inputIds) {
            TextInputLayout layout = dialogView.findViewById(layoutId);
            layout.setBoxStrokeColor(theme.getThemeColor());
        }

        // The arguments are matched to saveEntry by position: the remark input fills the host
        // parameter, the level input fills uuid, and the order input fills cfgId. The parameter
        // names do not match the input names.
        dialogView.findViewById(ViewIds.edit_ok_button).setOnClickListener(view ->
                saveEntry(
                        tagInput, remarkInput, authorizationInput, aidInput,
                        levelInput, orderInput, uplinkInput, downlinkInput,
                        editDialog, view
                )
        );

        dialogView.findViewById(ViewIds.cancel_button).setOnClickListener(new DismissClickListener(this, editDialog));

        editDialog.setCancelable(false);
        // The window animation is set on the created dialog before show(), so it applies to the
        // opening transition.
        editDialog.getWindow().getAttributes().windowAnimations =
                AnimationStyles.dialog_animation;
        editDialog.setView(dialogView);
        editDialog.show();
    }

    /**
     * Reads the eight inputs, prefixes the host text with a fixed value and parses six of them
     * with Integer.parseInt. Blank or non-numeric text, or a value beyond the int range such as
     * 3000000000, throws NumberFormatException. The catch then shows a toast, leaves resultView
     * unchanged and keeps the sub-dialog open.
     */
    public final void saveEntry(
            EditText tag, EditText host, EditText auth, EditText aid,
            EditText uuid, EditText cfgId, EditText upl, EditText down,
            androidx.appcompat.app.AlertDialog dialog, View v
    ) {
        try {
            String tagStr = tag.getText().toString();
            String hostStr =
                    StringDecoder.decode("", "")
                            + host.getText().toString();

            String tfoStr = StringDecoder.decode("", "");
            int authInt = Integer.parseInt(auth.getText().toString());
            int aidInt = Integer.parseInt(aid.getText().toString());
            int uuidInt = Integer.parseInt(uuid.getText().toString());
            int cfgIdInt = Integer.parseInt(cfgId.getText().toString());
            String methodStr =
                    StringDecoder.decode("", "");
            String netStr = StringDecoder.decode("", "");
            int uplInt = Integer.parseInt(upl.getText().toString());
            int downInt = Integer.parseInt(down.getText().toString());

            // String.format receives 14 arguments: three strings, four ints, two strings, two
            // booleans, one more string and two ints. The format string must consume them in
            // exactly this order, or an IllegalFormatException reaches the same catch.
            resultView.setText(String.format(
                    StringDecoder.decode("",
                            ""),
                    hostStr, tagStr, tfoStr, authInt,
                    aidInt, uuidInt, cfgIdInt, methodStr,
                    netStr, true, true,
                    "",
                    uplInt, downInt
            ));
            // The dialog is dismissed only after formatting succeeds, so the user can correct the
            // input after an error.
            dialog.dismiss();
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Same behavior as onTimeToggle. It is the handler that the edit path binds in loadFromJson.
     */
    public final void onFixedToggle(View v) {
        if (fixedCheckBox.isChecked()) {
            timeInput.setText(StringDecoder.decode("", ""));
            timeInput.setEnabled(false);
        } else {
            timeInput.setText("");
            timeInput.setEnabled(true);
        }
    }

    /**
     * Same sub-dialog as showAddDialog, but OK goes to saveEditedEntry and cancel dismisses
     * directly through a lambda.
     */
    public final void showEditDialog(View v) {
        androidx.appcompat.app.AlertDialog editDialog =
                new androidx.appcompat.app.AlertDialog.Builder(context, theme.getDialogTheme()).create();
        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.entry_edit_dialog, null);

        EditText remarkInput = dialogView.findViewById(ViewIds.edit_remark_input);
        EditText tagInput = dialogView.findViewById(ViewIds.edit_tag_input);
        EditText levelInput = dialogView.findViewById(ViewIds.edit_level_input);
        EditText orderInput = dialogView.findViewById(ViewIds.edit_order_input);
        EditText authorizationInput = dialogView.findViewById(ViewIds.edit_authorization_input);
        EditText aidInput = dialogView.findViewById(ViewIds.edit_aid_input);
        EditText uplinkInput = dialogView.findViewById(ViewIds.edit_uplink_input);
        EditText downlinkInput = dialogView.findViewById(ViewIds.edit_downlink_input);

        TextView dialogTitle = dialogView.findViewById(ViewIds.edit_title_text);
        dialogTitle.setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);

        dialogView.findViewById(ViewIds.header_background).setBackgroundColor(theme.getThemeColor());

        TextView customTitle = dialogView.findViewById(ViewIds.edit_subtitle_text);
        customTitle.setTextColor(theme.isNightMode() ? Color.BLACK : Color.WHITE);

        TextView cancelTitle = dialogView.findViewById(ViewIds.dialog_title);
        cancelTitle.setTextColor(theme.getThemeColor());

        dialogView.findViewById(ViewIds.edit_ok_button).setBackgroundTintList(ColorStateList.valueOf(theme.getThemeColor()));

        int[] inputIds = {
                ViewIds.first_input_layout, ViewIds.second_input_layout, ViewIds.third_input_layout, ViewIds.fourth_input_layout,
                ViewIds.fifth_input_layout, ViewIds.sixth_input_layout, ViewIds.seventh_input_layout, ViewIds.eighth_input_layout
        };

        for (int layoutId : inputIds) {
            TextInputLayout layout = dialogView.findViewById(layoutId);
            layout.setBoxStrokeColor(theme.getThemeColor());
        }

        dialogView.findViewById(ViewIds.edit_ok_button).setOnClickListener(view ->
                saveEditedEntry(
                        tagInput, remarkInput, authorizationInput, aidInput,
                        levelInput, orderInput, uplinkInput, downlinkInput,
                        editDialog, view
                )
        );

        dialogView.findViewById(ViewIds.cancel_button).setOnClickListener(view -> editDialog.dismiss());

        editDialog.setCancelable(false);
        editDialog.getWindow().getAttributes().windowAnimations =
                AnimationStyles.dialog_animation;
        editDialog.setView(dialogView);
        editDialog.show();
    }

    /**
     * Parses and validates like saveEntry, with the same failure behavior.
     */
    public final void saveEditedEntry(
            EditText tag, EditText host, EditText auth, EditText aid,
            EditText uuid, EditText cfgId, EditText upl, EditText down,
            androidx.appcompat.app.AlertDialog dialog, View v
    ) {
        try {
            String tagStr = tag.getText().toString();
            String hostStr =
                    StringDecoder.decode("", "")
                            + host.getText().toString();

            String tfoStr = StringDecoder.decode("", "");
            int authInt = Integer.parseInt(auth.getText().toString());
            int aidInt = Integer.parseInt(aid.getText().toString());
            int uuidInt = Integer.parseInt(uuid.getText().toString());
            int cfgIdInt = Integer.parseInt(cfgId.getText().toString());
            String methodStr =
                    StringDecoder.decode("", "");
            String netStr = StringDecoder.decode("", "");
            int uplInt = Integer.parseInt(upl.getText().toString());
            int downInt = Integer.parseInt(down.getText().toString());

            // Unlike saveEntry, this call passes one boolean instead of two, 13 arguments in all,
            // so its format string must take one fewer placeholder.
            resultView.setText(String.format(
                    StringDecoder.decode("",
                            ""),
                    hostStr, tagStr, tfoStr, authInt,
                    aidInt, uuidInt, cfgIdInt, methodStr,
                    netStr, true,
                    "",
                    uplInt, downInt
            ));
            dialog.dismiss();
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Closes the main dialog without building JSON or calling the callback. setListeners binds it
     * to the cancel button.
     */
    public final void dismissDialog(View v) {
        dialog.dismiss();
    }

    /**
     * Builds the JSON result from the current widget state. Mode 0 combined with level position 0
     * is rejected with a toast and returns early, leaving the dialog open.
     */
    public final void submitConfig(ResultCallback callback, View v) {
        JSONObject json = new JSONObject();
        try {
            int fileIndex = configSpinner.getSelectedItemPosition();
            // The raw asset listing is indexed with the spinner position. If the spinner is empty,
            // the position is -1 and the lookup throws ArrayIndexOutOfBoundsException, which the
            // catch reports as a toast.
            String[] fileNames = context.getAssets().list(StringDecoder.decode("", ""));
            int mode = modeSpinner.getSelectedItemPosition();
            // The position is replaced with 6 when the selected item's text equals a fixed label,
            // the inverse of the mapping in loadFromJson. For example, selecting that label at
            // position 3 saves 6, not 3.
            if (modeSpinner.getSelectedItem().toString().equals(StringDecoder.decode("", ""))) mode = 6;
            if (mode == 0 && levelSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(
                        context,
                        StringDecoder.decode("",
                                ""),
                        Toast.LENGTH_SHORT
                ).show();
                return;
            }
            json.put(
                    StringDecoder.decode("", ""),
                    fileNames[fileIndex]
                            .replace(StringDecoder.decode("", ""), "")
                            .replace(StringDecoder.decode("", ""), "")
            );
            json.put(StringDecoder.decode("", ""), mode);
            json.put(StringDecoder.decode("", ""), getProtocol());
            json.put(StringDecoder.decode("", ""), hostInput.getText().toString());
            // Filled from NetworkUtils.getCountryName at save time, not from any widget, so it
            // reflects the device when the entry is saved. loadFromJson never reads it back.
            json.put(StringDecoder.decode("", ""), NetworkUtils.getCountryName(context));
            // The same five fields that loadFromJson decrypts are encrypted here: result,
            // password, time, upload and download. Changing one side without the other breaks
            // reloading.
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(resultView.getText().toString()));
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(passwordInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), uuidInput.getText().toString());
            json.put(StringDecoder.decode("", ""), fixedCheckBox.isChecked());
            json.put(StringDecoder.decode("", ""), optionCheckBox.isChecked());
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(timeInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), remarkInput.getText().toString());
            json.put(StringDecoder.decode("", ""), levelSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), typeSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(uploadLimitInput.getText().toString()));
            json.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(downloadLimitInput.getText().toString()));
            // When loaded is false, the key is left out entirely rather than written as false.
            // Reloading such an entry then keeps loaded false.
            if (loaded) json.put(StringDecoder.decode("", ""), true);
            // The callback runs before dismiss. An exception thrown from it reaches the catch and
            // leaves the dialog open.
            callback.onResult(json);
            dialog.dismiss();
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Maps the checked radio to a protocol label. Anything other than the first two radios,
     * including no selection (-1), yields the third label, and loadFromJson turns that back into
     * the third radio.
     */
    public final String getProtocol() {
        if (protocolGroup.getCheckedRadioButtonId() == ViewIds.first_protocol_radio)
            return StringDecoder.decode("", "");
        if (protocolGroup.getCheckedRadioButtonId() == ViewIds.second_protocol_radio)
            return StringDecoder.decode("", "");
        return StringDecoder.decode("", "");
    }

    /**
     * Must be called after setupViews or loadFromJson, because it looks up the buttons in the
     * current dialogView. Before either, dialogView is null and this throws. After a reload it
     * must be called again, because the buttons are new views.
     */
    public void setListeners(ResultCallback callback) {
        dialogView.findViewById(ViewIds.cancel_button).setOnClickListener(this::dismissDialog);
        dialogView.findViewById(ViewIds.save_button).setOnClickListener(v -> submitConfig(callback, v));
    }
}
