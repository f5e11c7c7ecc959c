package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;
import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import app.pridevex.vpncore.orange5gv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.AnimIds;
import unnamed.Base642;
import unnamed.HistoryAdapter;
import unnamed.LayoutIds;
import unnamed.PermissionHelper;
import unnamed.SecurePreferences;
import unnamed.SettingsStore;
import unnamed.StringDecoder;
import unnamed.StringTable2;
import unnamed.ToastHelper;
import unnamed.ViewIds;
import unnamed.ColorCompat;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, SettingsStore.VpnEventListener, StringTable2, SettingsStore.StatsListener, View.OnClickListener {
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public ImageView logoImage;
    public Handler mainHandler;
    // ── Bottom sheet ──────────────────────────────────────────────────────────
    public BottomSheetBehavior bottomSheet;
    public TextView logText;
    public androidx.appcompat.app.a dialog;
    public boolean connectPending = false;
    public Runnable pendingTask;
    public TextView durationText;
    public TextView detailLabel;

    public boolean configChanged = false;
    public int defaultColor;
    public PrefUtil prefUtil;
    public HistoryAdapter connectionHelper;
    public ImageView statusIcon;
    public TextView ipText;
    public TextView accountText;

    public RadioGroup modeGroup;
    public TextView modeText;
    public LinearLayout serverLayout;
    public Switch toggleSwitch;
    public LinearLayout bottomLayout;
    public Button connectButton;
    public LinearOutView outView;
    public TextView profileNameText;
    public float dimAlpha = 0.0F;
    public RotateLoading loadingView;
    public Animation blinkAnimation;

    public boolean autoConnect = false;
    public boolean dataSynced = false;

    public String defaultProfileName = StringDecoder.decode("", "");
    public int typingIndex = 0;

    public static boolean forceRefresh;
    public static long downloadBytes;
    public static long downloadBytes2;

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i != 1) {
            if (i != 2) {
                super.onActivityResult(i, i2, intent);
                return;
            } else if (i2 != -1) {
                recreate();
                return;
            } else {
                // Import of a config file picked by the user
                String decryptSetting = PermissionHelper.decryptSetting(PermissionHelper.readTextFromUri(this, intent.getData()));
                try {
                    JSONArray jSONArray = new JSONArray();
                    JSONArray jSONArray2 = new JSONArray();
                    JSONObject jSONObject = new JSONObject(decryptSetting);
                    boolean valid = getConfig().isValidConfig(jSONObject.getString(StringDecoder.decode("", "")), getPref().getString(KEY_CONFIG_NAME, StringDecoder.decode("", "")));
                    String str2 = "";
                    if (valid) {
                        if (addOrEditedServers().length() != 0) {
                            for (int i3 = 0; i3 < addOrEditedServers().length(); i3++) {
                                jSONArray.put(addOrEditedServers().getJSONObject(i3));
                            }
                        }
                        if (jSONObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i4 = 0; i4 < jSONObject.getJSONArray(StringDecoder.decode("", "")).length(); i4++) {
                                jSONArray.put(jSONObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i4));
                            }
                        }
                        if (jSONObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i5 = 0; i5 < jSONObject.getJSONArray(StringDecoder.decode("", "")).length(); i5++) {
                                jSONArray2.put(jSONObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i5));
                            }
                        }
                        if (jSONObject.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i6 = 0; i6 < jSONObject.getJSONArray(StringDecoder.decode("", "")).length(); i6++) {
                                jSONArray2.put(jSONObject.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i6));
                            }
                        }
                        if (addOrEditedNetwork().length() != 0) {
                            for (int i7 = 0; i7 < addOrEditedNetwork().length(); i7++) {
                                jSONArray2.put(addOrEditedNetwork().getJSONObject(i7));
                            }
                        }
                        getServerData().putValue(StringDecoder.decode("", ""), jSONArray.toString());
                        getNetworkData().putValue(StringDecoder.decode("", ""), jSONArray2.toString());
                        loadServerArrayDragaPosition();
                        loadNetworkArrayDragaPosition();
                        SharedPreferences.Editor edit = getEditor();
                        edit.putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
                        getEditor().putInt(KEY_NETWORK_POSITION, getNetworkPositionN()).apply();
                        getEditor().putString(KEY_CONFIG_NAME, jSONObject.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_MESSAGE, jSONObject.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_VERSION, jSONObject.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_NOTE, jSONObject.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_LINK, jSONObject.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_CONTACT, jSONObject.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_EXPIRY, jSONObject.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_PAYLOAD, PermissionHelper.decryptWithStoredKey(jSONObject.getString(StringDecoder.decode("", "")))).apply();
                        getEditor().putString(KEY_CONFIG_SECRET, jSONObject.has(StringDecoder.decode("", ""))
                                ? Base642.encrypt(PermissionHelper.decryptWithStoredKey(jSONObject.getString(StringDecoder.decode("", ""))), PermissionHelper.decodeHexWithAlphabet(Base642.KEY))
                                : "").apply();
                        getEditor().putString(KEY_CONFIG_EXTRA, jSONObject.has(StringDecoder.decode("", ""))
                                ? PermissionHelper.decryptWithStoredKey(jSONObject.getString(StringDecoder.decode("", ""))) : str2).apply();
                        if (jSONObject.has(StringDecoder.decode("", ""))) {
                            importServers(jSONObject.getJSONArray(StringDecoder.decode("", "")).toString());
                        }
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        accountText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(KEY_CONFIG_NAME, StringDecoder.decode("", ""))));
                        showDialogOnUiThread(StringDecoder.decode("", ""), jSONObject.getString(StringDecoder.decode("", "")));
                        reLoad_Configs();
                        refreshServerView();
                        refreshConfigView();
                        modeText.setText(MODE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                        if (PrideVexService.isVpnActive()) {
                            resetConnectionStats();
                        }
                    } else {
                        showDialogOnUiThread(StringDecoder.decode("", ""), getPref().getString(KEY_CONFIG_MESSAGE, ""));
                    }
                } catch (Exception e) {
                    ToastHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
                }
                if (PrideVexService.isVpnActive()) {
                    resetConnectionStats();
                }
            }
        } else if (i2 == -1) {
            requestVpnAndConnect();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int i = ViewIds.connectButton;
        if (id == i) {
            startConnection();
        } else if (id == ViewIds.serverSelector) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        } else if (id == ViewIds.networkSelector) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        }
    }

    @Override
    public void onColorSelection(int i) {
        this.defaultColor = i;
        applyThemeColor(i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(268468224);
            startActivity(intent);
            finish();
            return;
        }
        getWindow().setSoftInputMode(32);
        setContentView(LayoutIds.activityMain);
        new ToastHelper(this);
        this.mainHandler = new Handler();
        this.prefUtil = new PrefUtil(PrideVexApplication.getDefaultPrefs());
        new PermissionHelper(this);
        new SecurePreferences(PrideVexApplication.getDefaultPrefs());
        this.blinkAnimation = AnimationUtils.loadAnimation(this, AnimIds.fadeIn);
        doBindService();
        importServerConfig();
        applyDefaults();
        findViewById(ViewIds.headerLayout).setBackgroundColor(getConfig().getPrimaryColor());
        initViews();
        setupNavigation();
        setupMenu();
        loadV2RaySetups();
        modeText = (TextView) findViewById(ViewIds.modeText);
        modeText.setTextSize(1, 8.0f);
        modeText.setText(MODE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        this.serverLayout.setOnClickListener(this);
        this.bottomLayout.setOnClickListener(this);
        this.connectButton.setOnClickListener(this);
        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        if (ColorCompat.checkPermission(this, StringDecoder.decode("", "")) != 0) {
            requestPermissions(new String[]{StringDecoder.decode("", "")}, 1234);
        }
        this.modeGroup = (RadioGroup) findViewById(ViewIds.modeGroup);
        this.modeGroup.check(new int[]{ViewIds.modeOption0, ViewIds.modeOption1, ViewIds.modeOption2, ViewIds.modeOption3, ViewIds.modeOption4}[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        this.modeGroup.setOnCheckedChangeListener((radioGroup, i) -> onModeSelected(radioGroup, i));
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
        getEditor().putInt(KEY_NETWORK_POSITION, getNetworkPositionN()).apply();
        this.toggleSwitch.setOnCheckedChangeListener((compoundButton, z) -> onSwitchChanged(compoundButton, z));
        this.toggleSwitch.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        syncConfig();
        if (!this.autoConnect) {
            scheduleAutoConnect();
        }
        updateSpinnerVisibility();
        new Handler(Looper.getMainLooper()).postDelayed(() -> syncDataInBackground(), 2500L);
        getEditor().putString(KEY_COUNTRY, ToastHelper.getCountryName(this)).apply();
        new Handler(Looper.getMainLooper()).postDelayed(() -> fetchServerConfig(), 15000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDelayedTask();
        releaseResources();
    }

    @Override
    public void onFragmentDone(String str) {
        if (str.equals(StringDecoder.decode("", ""))) {
            getConfig().setThemeColor(this.defaultColor);
            applyThemeColor(this.defaultColor);
            return;
        }
        applyThemeColor(getConfig().getThemeColor());
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr,
                                           int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        showMessageDialog(getPref().getString(KEY_CONFIG_MESSAGE, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsStore.addVpnListener(this);
        SettingsStore.addStatsListener(this);
        if (!SettingsStore.isConnected()) {
            resetTraffic();
        }
        if (SettingsStore.isConnected()) {
            onVpnConnected();
        }
        if (isDrawerOpen()) {
            closeDrawer();
        }
        getConfig().setSyncEnabled(true);
        applyDefaults();
        scheduleDelayedClose();
        reLoad_Configs();
        accountText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(KEY_CONFIG_NAME, StringDecoder.decode("", ""))));
        refreshConnectionViews();
        refreshServerView();
        refreshConfigView();
        updateStatusViews();
        if (getConfig().getActiveMode().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        modeText.setText(MODE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        profileNameText.setText(getPref().getString(KEY_PROFILE_NAME, defaultProfileName));
        loadGeoFiles();
        if (getConfig().getActiveMode().equals(StringDecoder.decode("", ""))) {
            reloadV2RAY();
        }
        if (this.bottomSheet.getState() == 3) {
            this.bottomSheet.setState(4);
        }
        if (!this.autoConnect) {
            scheduleAutoConnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.configChanged = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.configChanged = true;
    }

    public final void dismissDialog2(View v) {
        this.dialog.dismiss();
    }

    public void updateTrafficStats() {
        try {
            if (SettingsStore.isConnected() && !forceRefresh) {
                if (getConfig().getActiveMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats connectionStats = get_connection_stats();
                    SettingsStore.updateStats(connectionStats.bytesIn, connectionStats.bytesOut);
                } else {
                    long downloadDelta = downloadBytes2 + getUpDateBytes().downloadDelta();
                    downloadBytes2 = downloadDelta;
                    downloadBytes = downloadBytes + getUpDateBytes().uploadDelta();
                    SettingsStore.updateStats(downloadDelta, downloadBytes);
                }
            }
            if (SettingsStore.isConnected() && forceRefresh) {
                if (getConfig().getActiveMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats connectionStats2 = get_connection_stats();
                    SettingsStore.updateStats(connectionStats2.bytesIn, connectionStats2.bytesOut);
                } else if (getConfig().getActiveMode().equals(StringDecoder.decode("", "")) || getConfig().getActiveMode().equals(StringDecoder.decode("", ""))) {
                    long downloadDelta2 = downloadBytes2 + getUpDateBytes().downloadDelta();
                    downloadBytes2 = downloadDelta2;
                    downloadBytes = downloadBytes + getUpDateBytes().uploadDelta();
                    SettingsStore.updateStats(downloadDelta2, downloadBytes);
                } else {
                    SettingsStore.updateStats(getUpDateBytes().downloadTotal(), getUpDateBytes().uploadTotal());
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void scheduleAutoConnect() {
        if (!getConfig().shouldAutoConnect()) {
            return;
        }
        this.autoConnect = true;
        new Handler().postDelayed(() -> restoreSavedConfig(), 10000L);
    }

    public final void typeText(TextView view, String fullText) {
        try { view.setText(fullText.substring(0, this.typingIndex + 1)); }
        catch (Exception ignored) {}
    }

    public void scheduleStatsRefresh() {
        if (this.connectPending) {
            return;
        }
        this.connectPending = true;
        if (this.pendingTask != null) {
            mainHandler2.removeCallbacks(this.pendingTask);
        }
        final Runnable pendingTask2 = () -> OpenVPNClient.this.safeRefresh();
        this.pendingTask = pendingTask2;
        mainHandler2.postDelayed(pendingTask2, 16000L);
    }
}
