/*
 * Builds and runs a modal dialog for creating or editing a connection profile stored as a
 * JSONObject. The constructor prepares a themed, non-cancelable AlertDialog. Then either
 * createView inflates an empty form for a new profile, or populateFrom inflates the same layout
 * and fills it from an existing config; in both, a listener on the mode spinner shows, hides and
 * relabels field groups. bindButtons must run after one of those two because it looks up the
 * buttons in the inflated view, and show then displays the dialog. On save, the form values, many
 * of them passed through FileUtils cipher helpers, go into a new JSONObject handed to the
 * ResultCallback, and the date picker callbacks share expiryMillis to track an optional expiry
 * instant.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Keeps every form widget in a field that is reassigned on each inflate, so the button and
 * checkbox callbacks below act on whichever view was inflated last.
 */
public class ProfileEditor implements StringTable {
    /**
     * Supplies the dialog theme, the accent colour applied across the form and the night-mode flag
     * that picks black or white caption text.
     */
    public final VpnSettings themeManager;
    public final Context context;
    public EditText notesField;
    public final AlertDialog dialog;
    /**
     * Stays null until createView or populateFrom runs; bindButtons and every toggle callback call
     * findViewById on it and would fail before that.
     */
    public View dialogView;
    public EditText passwordField;
    public EditText secondaryField;
    public EditText addressField;
    public EditText portField;
    public EditText httpHostField;
    public EditText cryptoField;
    public EditText alterIdField;
    public EditText serverField;
    public EditText userField;
    public EditText keyField;
    public EditText aliasField;
    public EditText nameField;
    public EditText titleField;
    public EditText httpPathField;

    public CheckBox dateCheckBox;
    public CheckBox primaryCheckBox;
    public CheckBox tlsCheckBox;

    public TextInputLayout expiryLayout;
    public TextView expiryLabel;
    public Spinner modeSpinner;
    public Spinner protocolSpinner;
    public Spinner securitySpinner;
    public Spinner assetSpinner;
    /**
     * Source of the initial mode and security spinner positions; both lookups default to position
     * 0 when the key is absent.
     */
    public final SharedPreferences prefs;

    /**
     * Expiry instant in epoch milliseconds, where 0 means no expiry; it is cleared by unchecking
     * the date box or cancelling the picker, set by the picker, and written out by onSaveClicked.
     */
    public long expiryMillis;

    /**
     * Passed to formatCurrentTime, where -100 matches neither 0, 1 nor 2 and so selects the
     * device's own time format for the current moment.
     */
    public final int dateOptionCode = -100;
    /**
     * When true at save time, onSaveClicked adds one extra boolean entry set to true; createView
     * always sets it, while populateFrom sets it only if the loaded config has a particular key.
     */
    public boolean hasExistingConfig = false;

    /**
     * Only builds the dialog shell; no view is attached until createView or populateFrom calls
     * dialog.setView.
     */
    public ProfileEditor(Context context) {
        this.expiryMillis = 0L;
        this.context = context;
        this.themeManager = VpnSettings.getInstance(context);
        // Taken from the application class, so the same preferences instance is read in both
        // creation and edit modes.
        this.prefs = PrideVexApplication.getAppPrefs();
        this.dialog = new AlertDialog.Builder(context, this.themeManager.getDialogTheme()).create();
        // With cancelable off, back presses and outside touches do not dismiss it, so only the
        // cancel and save buttons bound in bindButtons close it.
        this.dialog.setCancelable(false);
    }

    /**
     * Prepares the form for a new profile: inflates the layout, caches the widgets, themes them,
     * fills the asset spinner, applies saved spinner defaults and installs the listeners.
     */
    public void createView() {
        // A null parent means no layout params come from a container; the view is attached later
        // through dialog.setView.
        dialogView = LayoutInflater.from(this.context).inflate(LayoutIds.profileDialog, null);
        dialogView.findViewById(ViewIds.headerBar).setBackgroundColor(themeManager.getThemeColor());
        ((TextView) dialogView.findViewById(ViewIds.headerTitle)).setTextColor(themeManager.getThemeColor());
        // The save button gets the accent colour as a tint list so all of its states share that
        // colour.
        dialogView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(themeManager.getThemeColor()));
        serverField = (EditText) dialogView.findViewById(ViewIds.serverInput);
        userField = (EditText) dialogView.findViewById(ViewIds.userInput);
        assetSpinner = (Spinner) dialogView.findViewById(ViewIds.assetSpinner);
        protocolSpinner = (Spinner) dialogView.findViewById(ViewIds.protocolSpinner);
        securitySpinner  = (Spinner) dialogView.findViewById(ViewIds.securitySpinner);
        passwordField = (EditText) dialogView.findViewById(ViewIds.passwordInput);
        secondaryField = (EditText) dialogView.findViewById(ViewIds.secondaryInput);

        titleField   = (EditText) dialogView.findViewById(ViewIds.titleInput);
        aliasField   = (EditText) dialogView.findViewById(ViewIds.aliasInput);
        nameField = (EditText) dialogView.findViewById(ViewIds.nameInput);
        addressField  = (EditText) dialogView.findViewById(ViewIds.addressInput);
        portField  = (EditText) dialogView.findViewById(ViewIds.portInput);
        cryptoField   = (EditText) dialogView.findViewById(ViewIds.cryptoInput);

        keyField   = (EditText) dialogView.findViewById(ViewIds.keyInput);
        notesField   = (EditText) dialogView.findViewById(ViewIds.notesInput);

        httpHostField    = (EditText) dialogView.findViewById(ViewIds.httpHostInput);
        httpPathField    = (EditText) dialogView.findViewById(ViewIds.httpPathInput);
        tlsCheckBox= (CheckBox) dialogView.findViewById(ViewIds.tlsCheckBox);
        primaryCheckBox  = (CheckBox) dialogView.findViewById(ViewIds.primaryCheckBox);
        dateCheckBox = (CheckBox) dialogView.findViewById(ViewIds.dateCheckBox);
        alterIdField = (EditText) dialogView.findViewById(ViewIds.alterIdInput);
        expiryLayout = (TextInputLayout) dialogView.findViewById(ViewIds.expiryLayout);
        expiryLabel  = (TextView) dialogView.findViewById(ViewIds.expiryLabel);
        expiryLayout.setBoxStrokeColor(themeManager.getThemeColor());
        tlsCheckBox.setTextColor(themeManager.getThemeColor());
        primaryCheckBox.setTextColor(themeManager.getThemeColor());
        dateCheckBox.setTextColor(themeManager.getThemeColor());
        // Checkbox and expiry label text is fixed at 8 density-independent pixels so it scales
        // with screen density rather than with font settings.
        tlsCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        primaryCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        dateCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        expiryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        // Caption colour is the inverse of night mode: black when night mode is on, white
        // otherwise.
        expiryLabel.setTextColor(themeManager.isNightMode()? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.captionText)).setTextColor(themeManager.isNightMode()? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.secondCaptionText)).setTextColor(themeManager.isNightMode()? Color.BLACK : Color.WHITE);
        tlsCheckBox.setButtonTintList(android.content.res.ColorStateList.valueOf(themeManager.getThemeColor()));
        primaryCheckBox.setButtonTintList(android.content.res.ColorStateList.valueOf(themeManager.getThemeColor()));
        dateCheckBox.setButtonTintList(android.content.res.ColorStateList.valueOf(themeManager.getThemeColor()));
        // All five section headers get accent-coloured backgrounds and the same black or white
        // text used for captions.
        int[] sectionTitleIds = new int[]{ViewIds.firstSectionTitle, ViewIds.secondSectionTitle, ViewIds.thirdSectionTitle, ViewIds.fourthSectionTitle, ViewIds.fifthSectionTitle};
        for (int titleId:sectionTitleIds){
            ((TextView) dialogView.findViewById(titleId)).setTextColor(themeManager.isNightMode()? Color.BLACK : Color.WHITE);
            dialogView.findViewById(titleId).setBackgroundColor(themeManager.getThemeColor());
        }
        // These fourteen TextInputLayouts receive the accent outline colour; the expiry layout was
        // handled separately above.
        int[] inputLayoutIds = new int[]{ViewIds.firstInputLayout, ViewIds.secondInputLayout, ViewIds.thirdInputLayout, ViewIds.fourthInputLayout, ViewIds.titleLayout, ViewIds.aliasLayout, ViewIds.addressLayout, ViewIds.portLayout, ViewIds.keyLayout,ViewIds.notesLayout, ViewIds.cryptoLayout, ViewIds.secondaryLayout, ViewIds.passwordLayout, ViewIds.userLayout};
        for (int layoutId:inputLayoutIds) {
            ((TextInputLayout) dialogView.findViewById(layoutId)).setBoxStrokeColor(themeManager.getThemeColor());
        }
        // Lists one asset folder and hands the names to AssetImageAdapter; if listing throws, a
        // toast shows the message and the spinner has no adapter, so a later save finds no
        // selected item and lands in its own catch.
        try {
            String[] assetNames = this.context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetList = new ArrayList<>();
            Collections.addAll(assetList, assetNames);
            this.assetSpinner.setAdapter(new AssetImageAdapter(this.context, assetList));
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        modeSpinner = (Spinner) dialogView.findViewById(ViewIds.modeSpinner);
        // The saved mode position is applied before the listener is attached, so the listener's
        // first call after layout handles whatever mode this selects.
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        // The security spinner is disabled and only shows the saved position; the user cannot
        // change it in this dialog.
        securitySpinner.setEnabled(false);
        securitySpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Shows, hides and relabels the fields for the selected mode.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // These resets run on every selection before the switch, so views that one mode
                // hid come back when another mode is chosen.
                dialogView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                dialogView.findViewById(ViewIds.addressLayout).setVisibility(View.VISIBLE);
                dialogView.findViewById(ViewIds.portInput).setVisibility(View.VISIBLE);
                primaryCheckBox.setVisibility(View.GONE);
                dialogView.findViewById(ViewIds.titleLayout).setVisibility(View.VISIBLE);
                dialogView.findViewById(ViewIds.cryptoLayout).setVisibility(View.GONE);
                // Positions 0 and 1 go through the default branch together, and any position above
                // 4 breaks out after the reset with no mode-specific changes.
                switch (position) {
                    default: {
                        if (position != 0 && position != 1) break;
                        ((TextInputLayout) dialogView.findViewById(ViewIds.addressLayout)).setHint(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.titleLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.aliasLayout)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.addressLayout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.portLayout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.extraGroup).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.securityGroup).setVisibility(View.GONE);
                        dialogView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                        dialogView.findViewById(ViewIds.userLayout).setVisibility(View.GONE);
                        dialogView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        // From here position 1 returns and position 0 goes on to show the primary
                        // checkbox and the crypto layout.
                        if (position != 0) {
                            return;
                        }
                        primaryCheckBox.setVisibility(0);
                        // The crypto layout follows the checkbox's current state, so a checked box
                        // stays paired with a visible crypto field after a mode change.
                        dialogView.findViewById(ViewIds.cryptoLayout).setVisibility((!primaryCheckBox.isChecked()) ? View.GONE : View.VISIBLE);
                        return;
                    }
                    // Position 2 hides options, security, password and user groups but keeps the
                    // address, port and title layouts that the reset made visible.
                    case 2: {
                        ((TextInputLayout) dialogView.findViewById(ViewIds.titleLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.aliasLayout)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(ViewIds.optionsGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.securityGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.passwordLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.userLayout).setVisibility(8);
                        return;
                    }
                    // Position 3 also hides the title layout and the secondary field, leaving
                    // mainly the alias, address and port inputs.
                    case 3: {
                        dialogView.findViewById(ViewIds.titleLayout).setVisibility(8);
                        ((TextInputLayout) dialogView.findViewById(ViewIds.aliasLayout)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(ViewIds.optionsGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.securityGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.passwordLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.userLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.secondaryLayout).setVisibility(8);
                        return;
                    }
                    // Position 4 keeps the options group but hides the address section, port,
                    // extra group and every credential field.
                    case 4: {
                        ((TextInputLayout) dialogView.findViewById(ViewIds.titleLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.aliasLayout)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(ViewIds.optionsGroup).setVisibility(0);
                        dialogView.findViewById(ViewIds.thirdSectionTitle).setVisibility(8);
                        dialogView.findViewById(ViewIds.addressLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.portLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.extraGroup).setVisibility(View.GONE);
                        dialogView.findViewById(ViewIds.securityGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.passwordLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.userLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.secondaryLayout).setVisibility(8);
                        return;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // New-profile handlers: the date one leaves the expiry label visibility alone when
        // unchecked, unlike the edit-mode handler bound in populateFrom.
        primaryCheckBox.setOnClickListener(view -> onPrimaryCheckToggled(view));
        tlsCheckBox.setOnClickListener(view -> onTlsCheckToggled(view));
        dateCheckBox.setOnClickListener(view -> onDateCheckToggledFromAdd(view));

        // Set unconditionally here, so every profile created through this form gets the extra flag
        // in onSaveClicked.
        hasExistingConfig = true;
        dialog.setView(dialogView);
    }

    /**
     * Builds the edit form: repeats createView's inflation and theming, locks the mode spinner,
     * then copies values from config into the widgets, decrypting stored secrets with
     * FileUtils.decryptWithStoredKey.
     */
    public void populateFrom(JSONObject config) {
        dialogView = LayoutInflater.from(this.context).inflate(LayoutIds.profileDialog, null);
        dialogView.findViewById(ViewIds.headerBar).setBackgroundColor(themeManager.getThemeColor());
        ((TextView) dialogView.findViewById(ViewIds.headerTitle)).setTextColor(themeManager.getThemeColor());
        dialogView.findViewById(ViewIds.saveButton).setBackgroundTintList(ColorStateList.valueOf(themeManager.getThemeColor()));
        serverField = (EditText) dialogView.findViewById(ViewIds.serverInput);
        userField = (EditText) dialogView.findViewById(ViewIds.userInput);
        assetSpinner = (Spinner) dialogView.findViewById(ViewIds.assetSpinner);
        protocolSpinner = (Spinner) dialogView.findViewById(ViewIds.protocolSpinner);
        securitySpinner = (Spinner) dialogView.findViewById(ViewIds.securitySpinner);
        passwordField = (EditText) dialogView.findViewById(ViewIds.passwordInput);
        secondaryField = (EditText) dialogView.findViewById(ViewIds.secondaryInput);

        titleField   = (EditText) dialogView.findViewById(ViewIds.titleInput);
        aliasField   = (EditText) dialogView.findViewById(ViewIds.aliasInput);
        nameField = (EditText) dialogView.findViewById(ViewIds.nameInput);
        addressField  = (EditText) dialogView.findViewById(ViewIds.addressInput);
        portField  = (EditText) dialogView.findViewById(ViewIds.portInput);
        cryptoField = (EditText) dialogView.findViewById(ViewIds.cryptoInput);


        keyField = (EditText) dialogView.findViewById(ViewIds.keyInput);
        notesField   = (EditText) dialogView.findViewById(ViewIds.notesInput);
        httpHostField    = (EditText) dialogView.findViewById(ViewIds.httpHostInput);
        httpPathField    = (EditText) dialogView.findViewById(ViewIds.httpPathInput);
        tlsCheckBox= (CheckBox) dialogView.findViewById(ViewIds.tlsCheckBox);
        primaryCheckBox  = (CheckBox) dialogView.findViewById(ViewIds.primaryCheckBox);
        dateCheckBox = (CheckBox) dialogView.findViewById(ViewIds.dateCheckBox);
        expiryLayout  = (TextInputLayout) dialogView.findViewById(ViewIds.expiryLayout);
        alterIdField = (EditText) dialogView.findViewById(ViewIds.alterIdInput);
        expiryLabel  = (TextView) dialogView.findViewById(ViewIds.expiryLabel);

        expiryLayout.setBoxStrokeColor(themeManager.getThemeColor());
        tlsCheckBox.setTextColor(themeManager.getThemeColor());
        primaryCheckBox.setTextColor(themeManager.getThemeColor());
        dateCheckBox.setTextColor(themeManager.getThemeColor());
        tlsCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        primaryCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        dateCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        expiryLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        ((TextView) dialogView.findViewById(ViewIds.secondCaptionText)).setTextColor(themeManager.isNightMode() ? Color.BLACK : Color.WHITE);
        ((TextView) dialogView.findViewById(ViewIds.captionText)).setTextColor(themeManager.isNightMode() ? Color.BLACK : Color.WHITE);
        expiryLabel.setTextColor(themeManager.isNightMode() ? Color.BLACK : Color.WHITE);
        tlsCheckBox.setButtonTintList(ColorStateList.valueOf(themeManager.getThemeColor()));
        primaryCheckBox.setButtonTintList(ColorStateList.valueOf(themeManager.getThemeColor()));
        dateCheckBox.setButtonTintList(ColorStateList.valueOf(themeManager.getThemeColor()));
        int[] sectionTitleIds = new int[]{ViewIds.firstSectionTitle, ViewIds.secondSectionTitle, ViewIds.thirdSectionTitle, ViewIds.fourthSectionTitle, ViewIds.fifthSectionTitle};
        for (int titleId:sectionTitleIds){
            ((TextView) dialogView.findViewById(titleId)).setTextColor(themeManager.isNightMode()? Color.BLACK : Color.WHITE);
            dialogView.findViewById(titleId).setBackgroundColor(themeManager.getThemeColor());
        }
        int[] inputLayoutIds = new int[]{ViewIds.firstInputLayout, ViewIds.secondInputLayout, ViewIds.thirdInputLayout, ViewIds.fourthInputLayout, ViewIds.titleLayout, ViewIds.aliasLayout, ViewIds.addressLayout, ViewIds.portLayout, ViewIds.keyLayout,ViewIds.notesLayout, ViewIds.cryptoLayout, ViewIds.secondaryLayout, ViewIds.passwordLayout, ViewIds.userLayout};
        for (int layoutId:inputLayoutIds) {
            ((TextInputLayout) dialogView.findViewById(layoutId)).setBoxStrokeColor(themeManager.getThemeColor());
        }
        try {
            String[] assetNames = this.context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetList = new ArrayList<>();
            // Same copy of the asset names as createView makes with Collections.addAll, done here
            // with a loop.
            for (String assetName : assetNames) {
                assetList.add(assetName);
            }
            this.assetSpinner.setAdapter(new AssetImageAdapter(this.context, assetList));
        } catch (Exception e) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
        modeSpinner = (Spinner) dialogView.findViewById(ViewIds.modeSpinner);
        // Disabling the mode spinner fixes the profile's mode during an edit; it is still set
        // below from the config.
        modeSpinner.setEnabled(false);
        modeSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        securitySpinner.setEnabled(false);
        securitySpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Shows, hides and relabels the fields for the selected mode.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                dialogView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                dialogView.findViewById(ViewIds.addressLayout).setVisibility(View.VISIBLE);
                dialogView.findViewById(ViewIds.portInput).setVisibility(View.VISIBLE);
                primaryCheckBox.setVisibility(View.GONE);
                dialogView.findViewById(ViewIds.titleLayout).setVisibility(View.VISIBLE);
                dialogView.findViewById(ViewIds.cryptoLayout).setVisibility(View.GONE);

                // Matches createView's listener except that position 2 also hides the secondary
                // field and position 3 also relabels the password layout.
                switch (position) {
                    default: {
                        if (position != 0 && position != 1) break;
                        ((TextInputLayout) dialogView.findViewById(ViewIds.addressLayout)).setHint(position == 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.titleLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.aliasLayout)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(ViewIds.optionsGroup).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.thirdSectionTitle).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.addressLayout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.portLayout).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.extraGroup).setVisibility(View.VISIBLE);
                        dialogView.findViewById(ViewIds.securityGroup).setVisibility(View.GONE);
                        dialogView.findViewById(ViewIds.passwordLayout).setVisibility(View.GONE);
                        dialogView.findViewById(ViewIds.userLayout).setVisibility(View.GONE);
                        dialogView.findViewById(ViewIds.secondaryLayout).setVisibility(View.GONE);
                        if (position != 0) {
                            return;
                        }
                        primaryCheckBox.setVisibility(0);
                        dialogView.findViewById(ViewIds.cryptoLayout).setVisibility((!primaryCheckBox.isChecked()) ? View.GONE : View.VISIBLE);
                        return;
                    }
                    case 2: {
                        ((TextInputLayout) dialogView.findViewById(ViewIds.titleLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.aliasLayout)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(ViewIds.optionsGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.securityGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.passwordLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.userLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.secondaryLayout).setVisibility(8);
                        return;
                    }
                    case 3: {
                        dialogView.findViewById(ViewIds.titleLayout).setVisibility(8);
                        ((TextInputLayout) dialogView.findViewById(ViewIds.aliasLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.passwordLayout)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(ViewIds.optionsGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.securityGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.passwordLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.userLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.secondaryLayout).setVisibility(8);
                        return;
                    }
                    case 4: {
                        ((TextInputLayout) dialogView.findViewById(ViewIds.titleLayout)).setHint(StringDecoder.decode("", ""));
                        ((TextInputLayout) dialogView.findViewById(ViewIds.aliasLayout)).setHint(StringDecoder.decode("", ""));
                        dialogView.findViewById(ViewIds.optionsGroup).setVisibility(0);
                        dialogView.findViewById(ViewIds.thirdSectionTitle).setVisibility(8);
                        dialogView.findViewById(ViewIds.addressLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.portLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.extraGroup).setVisibility(View.GONE);
                        dialogView.findViewById(ViewIds.securityGroup).setVisibility(8);
                        dialogView.findViewById(ViewIds.passwordLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.userLayout).setVisibility(8);
                        dialogView.findViewById(ViewIds.secondaryLayout).setVisibility(8);
                        return;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Edit-mode handlers; the date handler here also hides the expiry label when unchecked,
        // since a loaded profile may already show one.
        primaryCheckBox.setOnClickListener(view -> onPrimaryCheckToggledFromEdit(view));
        tlsCheckBox.setOnClickListener(view -> onTlsCheckToggledFromEdit(view));
        dateCheckBox.setOnClickListener(view -> onDateCheckToggled(view));

        // Loading is a single try block: the first missing key or type mismatch throws, later
        // fields keep the blank values from inflation, and the swallowed exception means no
        // message appears.
        try {
            // Evaluated first, so hasExistingConfig reflects the config even when a later lookup
            // fails.
            hasExistingConfig = config.has(StringDecoder.decode("", ""));
            serverField.setText(config.getString(StringDecoder.decode("", "")));
            // Title and name are decrypted only when their flag is true; otherwise they are left
            // empty instead of showing raw stored text.
            titleField.setText(config.getBoolean(StringDecoder.decode("", "")) ? FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))) : "");
            nameField.setText(config.getBoolean(StringDecoder.decode("", "")) ? FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))) : "");
            // The fields onSaveClicked writes back: loaded here too, or an edit blanks them
            passwordField.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            secondaryField.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            userField.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            aliasField.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            httpHostField.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            httpPathField.setText(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            // Address and port are kept as plain strings, matching onSaveClicked, which writes
            // them without encryption.
            addressField.setText(config.getString(StringDecoder.decode("", "")));
            portField.setText(config.getString(StringDecoder.decode("", "")));
            // The key field fills only when its flag exists and is true, so older configs without
            // that flag load with an empty key instead of throwing.
            keyField.setText((!config.has(StringDecoder.decode("", "")) || !config.getBoolean(StringDecoder.decode("", ""))) ? "" : FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            // Notes are optional and stored unencrypted, so a missing entry simply leaves the
            // field blank.
            notesField.setText(!config.has(StringDecoder.decode("", "")) ? "" : config.getString(StringDecoder.decode("", "")));
            cryptoField.setText((!config.has(StringDecoder.decode("", "")) || !config.getBoolean(StringDecoder.decode("", ""))) ? "" : FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))));
            // A missing primary flag counts as false, so the checkbox starts unchecked for configs
            // written without it.
            primaryCheckBox.setChecked(!config.has(StringDecoder.decode("", "")) ? false : config.getBoolean(StringDecoder.decode("", "")));
            tlsCheckBox.setChecked(config.getBoolean(StringDecoder.decode("", "")));
            // Each asset name is stripped of the same two substrings that onSaveClicked removes
            // and then compared with the stored asset value; the loop does not break, so with
            // duplicates the last match is the one selected.
            String[] assetNames = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < assetNames.length; ++i) {
                if (!assetNames[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(config.getString(StringDecoder.decode("", "")))) continue;
                assetSpinner.setSelection(i);
            }
            // Optional, like notes; a missing value leaves the field empty.
            alterIdField.setText(config.has(StringDecoder.decode("", "")) ? config.getString(StringDecoder.decode("", "")) : "");
            // This selection replaces the preference-based one made above, and the mode listener
            // then applies that mode's layout.
            modeSpinner.setSelection(config.getInt(StringDecoder.decode("", "")));
            protocolSpinner.setSelection(config.getInt(StringDecoder.decode("", "")));
            securitySpinner.setSelection(config.getInt(StringDecoder.decode("", "")));
            // The HTTP host and path group follows the stored TLS flag, the same rule
            // onTlsCheckToggledFromEdit applies on later clicks.
            int tlsVisibility = config.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE;
            dialogView.findViewById(ViewIds.httpLayout).setVisibility(tlsVisibility);
            // Only mode 0 uses the crypto layout, and only configs that carry the primary flag can
            // turn it on here.
            if (config.getInt(StringDecoder.decode("", "")) == 0 && config.has(StringDecoder.decode("", ""))) {
                int primaryVisibility = config.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE;
                dialogView.findViewById(ViewIds.cryptoLayout).setVisibility(primaryVisibility);
            }
            // Without a stored expiry entry the expiry is reset and its views hidden, so nothing
            // from an earlier load shows.
            if (!config.has(StringDecoder.decode("", ""))) {
                expiryMillis = 0L;
                dateCheckBox.setChecked(false);
                expiryLabel.setVisibility(View.GONE);
                expiryLayout.setVisibility(View.GONE);
            } else {
                dateCheckBox.setChecked(config.getBoolean(StringDecoder.decode("", "")));
                // The stored value is "<millis><separator><time text>"; a zero millis part means
                // no expiry was set, and then the label and layout keep their inflated visibility.
                if (Long.parseLong(config.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]) != 0L) {
                    expiryMillis = Long.parseLong(config.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                    String fullDateStr = config.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
                    Date todayDate = Calendar.getInstance().getTime();
                    long todayMillis = todayDate.getTime();
                    java.text.DateFormat df = java.text.DateFormat.getDateInstance();
                    // Whole days remaining, truncated by integer division: an expiry 2.5 days
                    // ahead is 216,000,000 ms, which becomes 2.
                    long daysLeft = (expiryMillis - todayMillis) / 1000L / 60L / 60L / 24L;
                    expiryLabel.setVisibility(View.VISIBLE);
                    expiryLayout.setVisibility(View.VISIBLE);
                    // The first formatted text is built only to test its prefix, which decides
                    // which of two format strings fills the label; the stored time text is
                    // appended either way.
                    if (String.format(StringDecoder.decode("", ""), daysLeft, df.format(expiryMillis)).startsWith(StringDecoder.decode("", ""))) {
                        expiryLabel.setText(String.format(StringDecoder.decode("", ""), daysLeft, df.format(expiryMillis)) + fullDateStr);
                    } else {
                        expiryLabel.setText(String.format(StringDecoder.decode("", ""), daysLeft, df.format(expiryMillis)) + fullDateStr);
                    }
                }
            }
        }
        catch (Exception ignored){}

        // Attaches the filled view even when loading stopped early, so the dialog can still open
        // with whatever was populated.
        dialog.setView(dialogView);
    }

    /**
     * Must follow createView or populateFrom because both buttons are looked up in dialogView; the
     * callback is captured for the save handler.
     */
    public void bindButtons(ResultCallback callback) {
        dialogView.findViewById(ViewIds.cancelButton).setOnClickListener(view -> onCancelClicked(view));
        dialogView.findViewById(ViewIds.saveButton).setOnClickListener(view -> onSaveClicked(callback, view));
    }

    // -----------------------------------------------------------------------
    // Dialog button callbacks
    // -----------------------------------------------------------------------

    public void show() {
        // Displays the view most recently attached by createView or populateFrom.
        this.dialog.show();
    }

    public final void onCancelClicked(View view) {
        // Closes the form without calling the callback, so no profile data is returned.
        this.dialog.dismiss();
    }

    /** Builds the profile JSON from the form and passes it to the callback. */
    public final void onSaveClicked(ResultCallback callback, View view) {
        // Values are written under decoded keys; each put replaces any earlier value for the same
        // key, and the object is passed on only if every step succeeds.
        JSONObject resultJson = new JSONObject();
        try {
            // With no adapter or an empty list this is -1, and indexing the array below throws, so
            // the save becomes a toast.
            int assetPos = this.assetSpinner.getSelectedItemPosition();
            String[] assetNames = this.context.getAssets().list(StringDecoder.decode("", ""));

            boolean isPrimary;
            // The primary flag counts only in mode 0; in other modes both it and its crypto value
            // are stored as off and empty, whatever the hidden checkbox shows.
            if (modeSpinner.getSelectedItemPosition() == 0) {
                isPrimary = primaryCheckBox.isChecked();
            } else {
                isPrimary = false;
            }

            resultJson.put(StringDecoder.decode("", ""), this.serverField.getText().toString());
            resultJson.put(StringDecoder.decode("", ""), modeSpinner.getSelectedItemPosition());
            // The same two substrings are removed before storing, so populateFrom's comparison can
            // find this asset again.
            resultJson.put(StringDecoder.decode("", ""), assetNames[assetPos].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            resultJson.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            resultJson.put(StringDecoder.decode("", ""), securitySpinner.getSelectedItemPosition());
            // Credential fields go through decryptAlternate, then decryptDirect, then
            // encryptWithStoredKey; the title, alias, name and key fields only get the final
            // encryption.
            resultJson.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(FileUtils.decryptDirect(FileUtils.decryptAlternate(this.passwordField.getText().toString()))));
            resultJson.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(FileUtils.decryptDirect(FileUtils.decryptAlternate(this.secondaryField.getText().toString()))));
            // This entry and the one written as false below are constants, not read from the form.
            resultJson.put(StringDecoder.decode("", ""), "");
            resultJson.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(this.titleField.getText().toString()));
            resultJson.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(FileUtils.decryptDirect(FileUtils.decryptAlternate(this.userField.getText().toString()))));
            resultJson.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(this.aliasField.getText().toString()));
            resultJson.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(this.nameField.getText().toString()));
            resultJson.put(StringDecoder.decode("", ""), this.addressField.getText().toString());
            resultJson.put(StringDecoder.decode("", ""), this.portField.getText().toString());
            resultJson.put(StringDecoder.decode("", ""), FileUtils.encryptWithStoredKey(this.keyField.getText().toString()));
            resultJson.put(StringDecoder.decode("", ""), this.notesField.getText().toString());
            resultJson.put(StringDecoder.decode("", ""), this.tlsCheckBox.isChecked());
            resultJson.put(StringDecoder.decode("", ""), false);
            // HTTP host and path are stored encrypted only while TLS is checked; otherwise both
            // are empty strings even if the hidden fields hold text.
            resultJson.put(StringDecoder.decode("", ""), this.tlsCheckBox.isChecked() ? FileUtils.encryptWithStoredKey(this.httpHostField.getText().toString()) : "");
            resultJson.put(StringDecoder.decode("", ""), this.tlsCheckBox.isChecked() ? FileUtils.encryptWithStoredKey(this.httpPathField.getText().toString()) : "");
            resultJson.put(StringDecoder.decode("", ""), isPrimary);
            resultJson.put(StringDecoder.decode("", ""), isPrimary ? FileUtils.encryptWithStoredKey(this.cryptoField.getText().toString()) : "");
            resultJson.put(StringDecoder.decode("", ""), this.dateCheckBox.isChecked());
            // Joins the expiry millis, a separator and the current time in device format, so with
            // no expiry the stored text starts with "0" followed by the separator, and
            // populateFrom then skips the label.
            resultJson.put(StringDecoder.decode("", ""), this.expiryMillis + StringDecoder.decode("", "") + formatCurrentTime(this.dateOptionCode));
            resultJson.put(StringDecoder.decode("", ""), this.alterIdField.getText().toString());
            if (hasExistingConfig) { resultJson.put(StringDecoder.decode("", ""), true); }
            // The callback runs before dismiss; if it throws, the catch shows a toast and the
            // dialog stays open with the form intact.
            callback.onResult(resultJson);
            this.dialog.dismiss();
        } catch (Exception ex) {
            // Any failure, such as a JSON error or a bad asset index, is reported as a toast and
            // the dialog remains open.
            NetworkUtils.showToast(StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    // -----------------------------------------------------------------------
    // Checkbox toggle callbacks
    // -----------------------------------------------------------------------

    private void onPrimaryCheckToggled(View view) {
        // Shows the crypto field only while the primary option is checked; the mode listener
        // applies the same rule when the mode changes to 0.
        if (this.primaryCheckBox.isChecked()) {
            dialogView.findViewById(ViewIds.cryptoLayout).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(ViewIds.cryptoLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Toggle httpLayout.
     */
    public final void onTlsCheckToggled(View view) {
        // Keeps the HTTP host and path inputs visible only while TLS is checked, matching what
        // onSaveClicked stores.
        if (this.tlsCheckBox.isChecked()) {
            dialogView.findViewById(ViewIds.httpLayout).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(ViewIds.httpLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Toggle date checkbox in add mode.
     */
    private void onDateCheckToggledFromAdd(View view) {
        // Checking opens the date picker, which sets expiryMillis; unchecking hides the expiry
        // layout and clears the expiry to 0.
        if (this.dateCheckBox.isChecked()) {
            this.expiryLayout.setVisibility(0);
            showDatePicker(this.context);
        } else {
            this.expiryLayout.setVisibility(8);
            this.expiryMillis = 0L;
        }
    }

    // -----------------------------------------------------------------------
    // Edit-mode checkbox toggle callbacks
    // -----------------------------------------------------------------------

    private void onPrimaryCheckToggledFromEdit(View view) {
        // Same rule as onPrimaryCheckToggled, attached to the edit form.
        if (this.primaryCheckBox.isChecked()) {
            dialogView.findViewById(ViewIds.cryptoLayout).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(ViewIds.cryptoLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Toggle httpLayout in edit mode.
     */
    public final void onTlsCheckToggledFromEdit(View view) {
        // Same rule as onTlsCheckToggled, attached to the edit form.
        if (this.tlsCheckBox.isChecked()) {
            dialogView.findViewById(ViewIds.httpLayout).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(ViewIds.httpLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Toggle date checkbox in edit mode.
     */
    public final void onDateCheckToggled(View view) {
        // Checking reopens the picker, which presets the expiry to tomorrow; unchecking also hides
        // the label that populateFrom may have filled.
        if (this.dateCheckBox.isChecked()) {
            this.expiryLayout.setVisibility(0);
            showDatePicker(this.context);
        } else {
            this.expiryLabel.setVisibility(8);
            this.expiryLayout.setVisibility(8);
            this.expiryMillis = 0L;
        }
    }

    // -----------------------------------------------------------------------
    // Date picker helpers
    // -----------------------------------------------------------------------

    /**
     * Date picker cancelled (setOnCancelListener).
     */
    public final void onDatePickerCancelled(DialogInterface dialogInterface) {
        // Back press or outside touch on the picker undoes the choice completely, unchecking the
        // box so its state matches the cleared expiry.
        this.expiryLabel.setVisibility(8);
        this.expiryMillis = 0L;
        this.expiryLayout.setVisibility(8);
        this.dateCheckBox.setChecked(false);
    }

    /**
     * Date picker date set.
     */
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Calendar.getInstance keeps the current time of day, so only the date changes; month is
        // zero-based as DatePicker supplies it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        this.expiryMillis = calendar.getTimeInMillis();
    }

    /**
     * Date picker OK button clicked.
     */
    public final void onDatePositiveClicked(DatePickerDialog datePickerDialog, long todayMillis, Context context, DialogInterface dialogInterface, int which) {
        // Reads the picker directly rather than relying on onDateSet, so the confirmed date is
        // what counts.
        java.text.DateFormat df = java.text.DateFormat.getDateInstance();
        DatePicker picker = datePickerDialog.getDatePicker();
        Calendar calendar = Calendar.getInstance();
        // The time of day comes from this click, which is later than todayMillis, so choosing
        // today is accepted with 0 days left, while yesterday falls below todayMillis and is
        // rejected.
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        long selectedMillis = calendar.getTimeInMillis();
        this.expiryMillis = selectedMillis;
        // A past date resets the expiry to 0 and shows a toast, but the checkbox stays checked and
        // the layout visible.
        if (selectedMillis < todayMillis) {
            this.expiryMillis = 0L;
            Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        } else {
            // Truncating whole days: a choice exactly three days ahead at the same time gives
            // 259,200,000 ms, which becomes 3.
            long daysSelected = (this.expiryMillis - todayMillis) / 1000 / 60 / 60 / 24;
            this.expiryLabel.setVisibility(View.VISIBLE);
            // As in populateFrom, the first formatted text is only tested for its prefix to choose
            // between two format strings, and the current time text is appended.
            if (String.format(StringDecoder.decode("", ""), daysSelected, df.format(this.expiryMillis)).startsWith(StringDecoder.decode("", ""))) {
                this.expiryLabel.setText(String.format(StringDecoder.decode("", ""), daysSelected, df.format(this.expiryMillis)) + formatCurrentTime(this.dateOptionCode));
            } else {
                this.expiryLabel.setText(String.format(StringDecoder.decode("", ""), daysSelected, df.format(this.expiryMillis)) + formatCurrentTime(this.dateOptionCode));
            }
        }
    }

    /**
     * Date picker negative button clicked.
     */
    public final void clearDateSelection(DialogInterface dialogInterface, int which) {
        // The negative button clears everything just as cancelling does, so both exits leave no
        // expiry and an unchecked box.
        this.expiryLabel.setVisibility(8);
        this.expiryMillis = 0L;
        this.dateCheckBox.setChecked(false);
        this.expiryLayout.setVisibility(8);
    }

    /**
     * Show DatePickerDialog for expiry date selection.
     */
    public final void showDatePicker(Context context) {
        // The label stays shown only if an earlier selection or load already gave it text.
        this.expiryLabel.setVisibility(this.expiryLabel.getText().toString().isEmpty() ? 8 : 0);
        Calendar calendar = Calendar.getInstance();
        long todayMillis = calendar.getTimeInMillis();
        // Opens the picker on tomorrow by adding DateUtils.DAY_IN_MILLIS, which is 86,400,000 ms,
        // to the current instant.
        calendar.setTimeInMillis(todayMillis + DateUtils.DAY_IN_MILLIS);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Presets the expiry to tomorrow, so it holds a value while the picker is open; the
        // positive, negative and cancel handlers then replace or clear it.
        this.expiryMillis = calendar.getTimeInMillis();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (datePicker, y, m, d) -> onDateSet(datePicker, y, m, d), year, month, day);
        // todayMillis is captured when the picker opens and is the bound used to reject past dates
        // on confirm.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, StringDecoder.decode("", ""), (dialogInterface, which) -> onDatePositiveClicked(datePickerDialog, todayMillis, context, dialogInterface, which));
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode("", ""), (dialogInterface, which) -> clearDateSelection(dialogInterface, which));
        // Without this listener a dismissal by back press would leave the box checked and the
        // preset tomorrow value in expiryMillis.
        datePickerDialog.setOnCancelListener(dialogInterface -> onDatePickerCancelled(dialogInterface));
        datePickerDialog.show();
    }

    /**
     * Format current time as string.
     */
    public final String formatCurrentTime(int option) {
        // Returns the current moment as text: option 0 gives an empty string, 2 and 1 use fixed
        // patterns, and any other value uses the device's 12- or 24-hour time format.
        String timeStr = "";
        if (option != 0) {
            Date now = new Date(System.currentTimeMillis());
            java.text.DateFormat df;
            if (option == 2) {
                // Option 2 passes the default locale explicitly; option 1 uses the constructor
                // that picks the default locale itself.
                df = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
            } else if (option == 1) {
                df = new SimpleDateFormat(StringDecoder.decode("", ""));
            } else {
                // Reached for every option other than 0, 1 and 2, including dateOptionCode's -100,
                // and follows the user's 12- or 24-hour setting.
                df = android.text.format.DateFormat.getTimeFormat(this.context);
            }
            timeStr = df.format(now);
        }
        return timeStr;
    }
}
