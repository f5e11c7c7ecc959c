package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.VpnService;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.orange5gv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationStyles;
import unnamed.HistoryAdapter;
import unnamed.LayoutIds;
import unnamed.PermissionHelper;
import unnamed.SettingsStore;
import unnamed.StateWatcher;
import unnamed.StringDecoder;
import unnamed.StringTable2;
import unnamed.ToastHelper;
import unnamed.TrafficMonitor;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, SettingsStore.VpnEventListener, StringTable2, SettingsStore.StatsListener, View.OnClickListener {



    public Button connectButton;
    public Switch toggleSwitch;
    public TextView accountText,titleText, configNameText, modeText;
    public Spinner serverSpinner,protocolSpinner;
    public ImageView logoImage;
    public LinearLayout bottomLayout;
    public RecyclerView logList;
    public HistoryAdapter connectionHelper;
    public float dimAlpha = 0.f,lastProgress = 0.f;
    public LinearOutView outView;
    public RadioGroup modeGroup;
    public static long downloadBytes;
    public static long downloadBytes2;
    public PrefUtil prefUtil;
    public boolean configChanged = false;
    public AlertDialog dialog;
    public Handler mainHandler;
    public boolean autoConnect = false, dataSynced = false;
    public int typingIndex =0;

    public final boolean importServerConfig() {
        if(getPref().getBoolean(StringDecoder.decode("",""), true)) {
            extractZipConfig();
            init_default_preferences(prefUtil, getDEditor());
            try {
                String json = PermissionHelper.readFileOrAsset(OpenVPNClient.this,StringDecoder.decode("",""));
                JSONObject obj = new JSONObject(json);

                JSONArray array = new JSONArray();
                if(obj.getJSONArray(StringDecoder.decode("","")).length() != 0) {
                    for(int i =0; i<obj.getJSONArray(StringDecoder.decode("","")).length(); ++i) {
                        array.put(obj.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
                    }
                }

                if(obj.getJSONArray(StringDecoder.decode("","")).length() != 0) {
                    for(int i =0; i<obj.getJSONArray(StringDecoder.decode("","")).length(); ++i) {
                        array.put(obj.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
                    }
                }

                if(array.length() == 0) {
                    getNetworkData().setJson(StringDecoder.decode("",""));
                } else if(array.length() != 0){
                    getNetworkData().setJson(array.toString());
                }

                getServerData().setJson(obj.getJSONArray(StringDecoder.decode("","")).toString());


                loadServerArrayDragaPosition();
                loadNetworkArrayDragaPosition();
                getEditor().putString(StringTable2.KEY_IMPORTED_FIRST, obj.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable2.KEY_IMPORTED_SECOND, obj.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable2.KEY_IMPORTED_THIRD, obj.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable2.KEY_IMPORTED_FOURTH, obj.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable2.KEY_IMPORTED_FIFTH, obj.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable2.KEY_IMPORTED_SIXTH, obj.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable2.KEY_IMPORTED_SEVENTH, obj.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable2.KEY_DECRYPTED_DATA, PermissionHelper.decryptWithStoredKey(obj.getString(StringDecoder.decode("","")))).apply();
                getEditor().putString(StringTable2.KEY_OPTIONAL_DECRYPTED_DATA, obj.has(StringDecoder.decode("",""))?
                        PermissionHelper.decryptWithStoredKey(obj.getString(StringDecoder.decode("",""))):"").apply();

                if(obj.has(StringDecoder.decode("",""))) importServers(obj.getJSONArray(StringDecoder.decode("","")).toString());

                getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
                getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
                reLoad_Configs();
                scheduleChecks();
                ToastHelper.showToast(StringDecoder.decode("",""), StringDecoder.decode("",""));

                getEditor().putBoolean(StringDecoder.decode("",""),false).apply();
                return true;
            } catch (Exception e) {
                ToastHelper.showToast(StringDecoder.decode("",""),e.getMessage());
                return false;
            }
        } else return false;
    }

    public final void typeText(String str, TextView outView) {
        typingIndex = 0;
        while (typingIndex < str.length()) {
            mainHandler.post(() -> appendNextChar(outView, str));
            try {
                Thread.sleep(30); // Adjust the typing speed by changing this value
            } catch (InterruptedException e) {
            }
            typingIndex++;
        }
    }

    public final void startConnection() {

        getEditor().putInt(StringDecoder.decode("",""), 0).apply();
        downloadBytes = 0;
        downloadBytes2 = 0;
        resetTraffic();
        if (SettingsStore.isVpnActive()) {
            resetConnectionStats();
            stopDelayedTask();
            return;
        }

        //Reloading Configurations
        if(getConfig().isReloadEnabled()) connectionHelper.refreshSettings();

        if (checkPrerequisites()) {
            if(getPref().getString(StringDecoder.decode("",""),"").isEmpty() || getConfig().getTunnelMethod().equals(StringDecoder.decode("","")))
                requestVpnAndConnect();
            else
                requestVpnAndConnect();
        }
    }

    public final void updateSpinnerVisibility() {
        findViewById(ViewIds.server_panel).setVisibility(getServerIndex());
        if(!getConfig().getTunnelMethod().equals(StringDecoder.decode("","")) && !getConfig().getTunnelMethod().equals(StringDecoder.decode("",""))) {
            getEditor().putInt(StringTable2.KEY_SERVER_SPINNER_POSITION, 0).apply();
            getEditor().putInt(StringTable2.KEY_PROTOCOL_SPINNER_POSITION, 0).apply();
            serverSpinner.setSelection(0);
            protocolSpinner.setSelection(0);

            findViewById(ViewIds.spinner_layout).setVisibility(View.GONE);
            findViewById(ViewIds.spinner_text).setVisibility(View.GONE);
            findViewById(ViewIds.extra_layout).setVisibility(View.GONE);
            return;
        }

        // these proxy types reset the protocol selection
        boolean resetProtocol = getConfig().getProxyType() == 8 || getConfig().getProxyType() == 1 || getConfig().getProxyType() == 2 || getConfig().getProxyType() == 4 || getConfig().getProxyType() == 5;
        findViewById(ViewIds.spinner_layout).setVisibility(View.GONE);
        findViewById(ViewIds.spinner_text).setVisibility(View.GONE);
        if(resetProtocol) {
            getEditor().putInt(StringTable2.KEY_PROTOCOL_SPINNER_POSITION, 0).apply();
            serverSpinner.setSelection(getPref().getInt(StringTable2.KEY_SERVER_SPINNER_POSITION, 0));
            protocolSpinner.setSelection(0);
        }
    }

    public final void onModeSelected(RadioGroup group, int radioId) {
        getEditor().putInt(StringDecoder.decode("",""), indexForId(radioId)).apply();
        toggleSwitch.setVisibility(View.GONE);
        boolean latest_net_bad = getPref().getBoolean(StringDecoder.decode("",""),false);
        try {
            JSONObject object = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
            String error_code = describeErrorCode(object);

            if(!getPref().getString(StringTable2.KEY_LAST_NETWORK_STATUS, "").equals(error_code)) getEditor().putBoolean(StringDecoder.decode("",""), true).apply();
            getEditor().putString(StringTable2.KEY_LAST_NETWORK_STATUS, error_code).apply();

            if (error_code.equals(StringDecoder.decode("",""))) {
                modeGroup.check(ViewIds.mode_status_primary);
            } else if (error_code.equals(StringDecoder.decode("",""))) {
                modeGroup.check(ViewIds.mode_status_secondary);
            } else if (error_code.equals(StringDecoder.decode("",""))) {
                modeGroup.check(ViewIds.mode_status_tertiary);
            } else {
                if(object.getInt(StringDecoder.decode("","")) == 2 ||object.getInt(StringDecoder.decode("","")) == 3) {
                    modeGroup.check(ViewIds.mode_alternate);
                    ((TextView)findViewById(ViewIds.status_text)).setText(StringDecoder.decode("",""));
                } else {
                    ((TextView)findViewById(ViewIds.status_text)).setText(StringDecoder.decode("",""));
                    modeGroup.check(ViewIds.mode_default);
                }
            }

        } catch (JSONException e) {
            StringDecoder.decode("","");
            StringDecoder.decode("","");
            modeGroup.check(ViewIds.mode_default);
        }

        reLoad_Configs();



        refreshServerView();
        refreshConfigView();
        modeText.setText(StringTable2.MODE_TITLES[indexForId(radioId)]);
        updateSpinnerVisibility();

        getEditor().putInt(StringTable2.KEY_SERVER_SPINNER_POSITION, 0).apply();
        getEditor().putInt(StringTable2.KEY_PROTOCOL_SPINNER_POSITION, 0).apply();
        serverSpinner.setSelection(0);
        protocolSpinner.setSelection(0);
    }

    public final void startTunnelService() {
        TunnelUtils.restartRotateAndRandom();
        prepareTunnel();

        TrafficMonitor.getInstance().getStats().reset();
        loadGeoFiles();
        if (getConfig().getTunnelMethod().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        Intent intent = new Intent(this, PrideVexService.class);
        intent.setAction(StringDecoder.decode("", ""));
        startService(intent);
    }

    @Override
    public void startOpenVPN() {
        super.startOpenVPN();
        onOpenVpnStarted();
     }

    public final void showInfoDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        View v = LayoutInflater.from(this).inflate(LayoutIds.info_layout, null);
        AlertDialog infoDialog = new AlertDialog.Builder(OpenVPNClient.this).create();
        TextView title = v.findViewById(ViewIds.title);
        TextView titl = v.findViewById(ViewIds.title_tv);
        RelativeLayout account = v.findViewById(ViewIds.share_account);
        TextView account_teaxt = v.findViewById(ViewIds.account);
        TextView title_teaxt = v.findViewById(ViewIds.account_text);

        titl.setTextColor(getConfig().getTitleColor());
        account_teaxt.setTextColor(getConfig().getAccentColor());
        v.findViewById(ViewIds.cut).setBackgroundColor(getConfig().getAccentColor());
        account.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        title.setTextColor(getConfig().isLightTheme() ? 0xff000000:0xffffffff);
        title_teaxt.setTextColor(getConfig().isLightTheme() ? 0xff000000:0xffffffff);
        title.setText(StringDecoder.decode("", ""));
        titl.setText(StringDecoder.decode("", ""));
        title_teaxt.setText(StringDecoder.decode("", ""));
        account_teaxt.setText(StringDecoder.decode("", ""));
        account.setOnClickListener(w -> onShareAccountClicked(titl, title_teaxt, infoDialog, w));
        v.findViewById(ViewIds.ok).setOnClickListener(w -> onOkClicked(infoDialog, w));
        infoDialog.setView(v);
        infoDialog.setCancelable(true);
        infoDialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogEnterExit;

        infoDialog.show();
    }


    public final void onSwitchChanged(CompoundButton view, boolean isChecked) {
        if(isChecked) {
            getEditor().putBoolean(StringDecoder.decode("",""), true).apply();
            modeGroup.check(ViewIds.mode_alternate);

        } else {
            getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
            modeGroup.check(ViewIds.mode_default);
        }
    }

    public final void loadGeoFiles() {
        startNetworkCheck();
            if (!StateWatcher.running) {
                new StateWatcher(this::onStateChanged).start();
            }
    }

    public final void syncServerAndNetworkData() {
        try {
            JSONArray s = addOrEditedServers(), n = addOrEditedNetwork();
            if(!(s.length() == getPref().getInt(StringDecoder.decode("",""),0) && n.length() == getPref().getInt(StringDecoder.decode("",""),0))) {
                if(s.length() != getPref().getInt(StringDecoder.decode("",""),0)) {
                    JSONArray jsonArray = new JSONArray(getServerData().getJson());
                    for(int i = jsonArray.length()-1; i >= 0; i--) {
                        if(jsonArray.getJSONObject(i).has(StringDecoder.decode("", "")))
                            jsonArray.remove(i);
                    }
                    for(int i = 0; i < s.length(); ++i) {
                        jsonArray.put(s.getJSONObject(i));
                    }
                    getEditor().putInt(StringDecoder.decode("", ""), s.length()).apply();
                    getServerData().saveJson(StringDecoder.decode("", ""), jsonArray.toString());
                }
                if(n.length() != getPref().getInt(StringDecoder.decode("",""),0)) {
                    JSONArray jsonArray = new JSONArray(getNetworkData().getJson());
                    for(int i = jsonArray.length()-1; i >= 0; i--) {
                        if(jsonArray.getJSONObject(i).has(StringDecoder.decode("", "")))
                            jsonArray.remove(i);
                    }
                    for(int i = 0; i < n.length(); ++i) {
                        jsonArray.put(n.getJSONObject(i));
                    }
                    getEditor().putInt(StringDecoder.decode("", ""), n.length()).apply();
                    getNetworkData().saveJson(StringDecoder.decode("", ""), jsonArray.toString());
                }
            }
            loadServerArrayDragaPosition();
            loadNetworkArrayDragaPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void syncDataInBackground() {
        new Thread(this::syncServerAndNetworkData).start();
    }


    public final void requestVpnAndConnect() {
        Intent vpnIntent = VpnService.prepare(OpenVPNClient.this);
        if (vpnIntent != null) {
            try {
                startActivityForResult(vpnIntent, 1);
            } catch (ActivityNotFoundException ignore) {
            }
        } else if (getConfig().getTunnelMethod().equals(StringDecoder.decode("","")) && removeServer()) {
            startTunnelService();
        } else {
            String url = getPref().getString(StringDecoder.decode("", ""), "");
            if(url.contains(StringDecoder.decode("", "")) || url.contains(StringDecoder.decode("", "")) || url.contains(StringDecoder.decode("", "")) ||
            url.contains(StringDecoder.decode("","")) || url.contains(StringDecoder.decode("","")) || url.contains(StringDecoder.decode("","")))
                showInfoDialog();
            else startTunnelService();
        }
    }


}
