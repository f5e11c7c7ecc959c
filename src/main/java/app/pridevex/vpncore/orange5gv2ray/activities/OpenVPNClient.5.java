package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;
import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;
import app.pridevex.vpncore.orange5gv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.orange5gv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import app.pridevex.vpncore.orange5gv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.belvetec.ang.util.PrideVexAppManager;
import com.belvetec.ang.util.SpeedtestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import net.openvpn.openvpn.OpenVPNPrefs;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationStyles;
import unnamed.BackPressCallback;
import unnamed.ConnectState;
import unnamed.FileUtils;
import unnamed.HistoryAdapter;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.RemoteFetcher;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StringTable2;
import unnamed.VpnSettings;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, Logger.VpnEventListener, StringTable2,
        Logger.StatsListener, View.OnClickListener {
    public DrawerLayout drawerLayout;
    public TextView uploadText;
    public TextView durationText;
    public TextView configNameText;
    public RotateLoading loadingView;
    public TextView ipText2;
    public TextView downloadText;
    public LinearLayout bottomLayout;
    public TextView accountText;
    public TextView detailLabel;
    public TextView hostLabel;
    public TextView accountLabel;
    public TextView modeText;
    public HistoryAdapter connectionHelper;
    public Handler mainHandler;
    public ImageView statusIcon;
    public AlertDialog dialog;
    public CircleProgressBar progressBar;
    public LinearOutView outView;
    public Switch toggleSwitch;
    public PrefUtil prefUtil;
    public EditText inputField;
    public EditText inputField2;
    public BottomSheetBehavior connectSheet;
    public RecyclerView logList;
    public ImageView logoImage;
    public RemoteFetcher profileSync;
    public final Handler delayHandler = new Handler();
    public float dimAlpha = 0.0F;
    public float lastProgress = 0.0F;
    public boolean autoConnect = false;
    public boolean isSyncing = false;
    public int failCount = 0;

    public final void checkConnection(AlertDialog dialog, TextView statusText,
                                      TextView actionBtn) {
        try {
            URL url = new URL(StringDecoder.decode("", ""));
            String body = StringDecoder.decode("", "");
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection(new java.net.Proxy(
                        java.net.Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode(
                        "", ""), 80)));
                conn.setRequestMethod(StringDecoder.decode("", ""));
                conn.connect();
                conn.getContentLength();
                conn.setConnectTimeout(3000);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[4096];
                int total = 0;
                int line;
                while ((line = in.read(buffer)) != -1) {
                    total += line;
                }
                in.markSupported();
                if (total == 333) {
                    dialog.dismiss();
                    onCheckPassed();
                } else if (conn.getResponseCode() == 200) {
                    dialog.dismiss();
                    onCheckPassed();
                } else {
                    in.close();
                    statusText.setText(body);
                    actionBtn.setText(StringDecoder.decode("", ""));
                    actionBtn.setEnabled(true);
                }
            } catch (IOException ex) {
                actionBtn.setText(StringDecoder.decode("", ""));
                actionBtn.setEnabled(true);
                statusText.setText(body);
            }
        } catch (MalformedURLException ignored) {
        }
    }

    public final void startConnectionCheck(TextView statusText, TextView actionBtn,
                                           AlertDialog dialog, View view) {
        statusText.setText(StringDecoder.decode("", ""));
        actionBtn.setEnabled(false);
        actionBtn.setText(StringDecoder.decode("", ""));
        final TextView statusTextFinal = statusText;
        final TextView actionBtnFinal = actionBtn;
        final AlertDialog dialogFinal = dialog;
        new Handler().postDelayed(() -> OpenVPNClient.this.checkConnection(dialogFinal, statusTextFinal, actionBtnFinal), 1000L);
    }

    public void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (OpenVPNClient.getDrawerSheet(OpenVPNClient.this).getState() == 3 && isDrawerOpen()) {
                    closeDrawer();
                    OpenVPNClient.getDrawerSheet(OpenVPNClient.this).setState(4);
                    return;
                }
                if (OpenVPNClient.getDrawerSheet(OpenVPNClient.this).getState() == 4 && isDrawerOpen()) {
                    closeDrawer();
                    return;
                }
                if (OpenVPNClient.getDrawerSheet(OpenVPNClient.this).getState() == 3 && !isDrawerOpen()) {
                    OpenVPNClient.getDrawerSheet(OpenVPNClient.this).setState(4);
                    return;
                }
                if (OpenVPNClient.getLogSheet(OpenVPNClient.this).getState() == 3) {
                    startVpnLoop(OpenVPNClient.this);
                    return;
                }
                if (OpenVPNClient.getDialog(OpenVPNClient.this) != null && OpenVPNClient.getDialog(OpenVPNClient.this).isShowing()) {
                    OpenVPNClient.getDialog(OpenVPNClient.this).dismiss();
                }
                View dView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.dialog_exit, null);
                OpenVPNClient.setDialog(OpenVPNClient.this, new AlertDialog.Builder(OpenVPNClient.this).create());
                RelativeLayout button1 = dView.findViewById(ViewIds.btn_positive);
                TextView title = dView.findViewById(ViewIds.text_positive);
                TextView message = dView.findViewById(ViewIds.text_message);
                TextView button2 = dView.findViewById(ViewIds.text_negative);
                TextView button3 = dView.findViewById(ViewIds.text_title);
                message.setTextColor(getConfig().getBaseTextSize());
                button3.setTextColor(getConfig().getDefaultPort());
                dView.findViewById(ViewIds.header).setBackgroundColor(getConfig().getDefaultPort());
                button1.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultPort()));
                title.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
                button2.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
                title.setText(StringDecoder.decode("", ""));
                message.setText(StringDecoder.decode("", ""));
                button3.setText(StringDecoder.decode("", ""));
                button2.setText(StringDecoder.decode("", ""));
                button1.setOnClickListener(this::onContinueClicked);
                dView.findViewById(ViewIds.btn_negative).setOnClickListener(
                        this::onExitClicked);

                getDialog(OpenVPNClient.this).setView(dView);
                getDialog(OpenVPNClient.this).setCancelable(true);
                getDialog(OpenVPNClient.this).getWindow().getAttributes().windowAnimations = AnimationStyles.dialog_animation;
                getDialog(OpenVPNClient.this).show();
            }

            public final void onContinueClicked(View view) {
                if (OpenVPNClient.getDialog(OpenVPNClient.this) != null && OpenVPNClient.getDialog(OpenVPNClient.this).isShowing()) {
                    OpenVPNClient.getDialog(OpenVPNClient.this).dismiss();
                }
                Intent home = new Intent(StringDecoder.decode("", ""));
                home.addCategory(StringDecoder.decode("", ""));
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            }

            public final void onExitClicked(View view) {
                if (PrideVexService.isVpnActive()) {
                    resetConnectionStats();
                }
                if (OpenVPNClient.getDialog(OpenVPNClient.this) != null && OpenVPNClient.getDialog(OpenVPNClient.this).isShowing()) {
                    OpenVPNClient.getDialog(OpenVPNClient.this).dismiss();
                }
                finishAndRemoveTask();
                System.exit(0);
            }
        });
    }

    public final void onRetryClicked(AlertDialog dialog, View view) {
        dialog.dismiss();
        onCheckPassed();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.nav_settings) {
            closeDrawer();
            if (getConfig().getLastMessage().equals(StringDecoder.decode("", ""))) {
                startActivity(new Intent(this, OpenVPNPrefs.class));
                return false;
            } else if (getConfig().getLastMessage().equals(
                    StringDecoder.decode("", ""))) {
                startActivity(new Intent(this, v2raySettingsActivity.class));
                return false;
            } else {
                startActivity(new Intent(this, advanceSettings.class));
            }
        } else if (id == ViewIds.nav_prefs) {
            closeDrawer();
            if (!Logger.isConnected()) {
                showPrefsDialog();
            }
        } else if (id == ViewIds.nav_loading) {
            closeDrawer();
            showLoadingDialog();
        } else if (id == ViewIds.nav_logout) {
            closeDrawer();
            if (PrideVexService.isVpnActive()) {
                resetConnectionStats();
            }
            restartToLogin(false);
        } else if (id == ViewIds.nav_connection_check) {
            closeDrawer();
            showConnectionCheckDialog();
        } else if (id == ViewIds.nav_sync) {
            closeDrawer();
            scheduleDelayedClose();
            syncServerData();
        } else if (id == ViewIds.nav_theme_color) {
            closeDrawer();
            new ColorChooserFragment().preselect(getConfig().getDefaultPort()).show(getSupportFragmentManager(),
                    StringDecoder.decode("", ""));
        } else if (id == ViewIds.nav_external_app) {
            closeDrawer();
            Intent pulseV = new Intent(StringDecoder.decode("", ""));
            pulseV.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                closeDrawer();
                pulseV.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                startActivity(pulseV);
            } catch (Exception e) {
                try {
                    closeDrawer();
                    pulseV.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    startActivity(pulseV);
                } catch (Exception ee) {
                    NetworkUtils.showToast(resString(StringRes.toast_title), StringDecoder.decode("", ""));
                    return false;
                }
            }
        } else if (id == ViewIds.nav_wifi_tethering) {
            closeDrawer();
            startActivity(new Intent(this, wifiTethering.class));
        } else if (id == ViewIds.nav_dns) {
            closeDrawer();
            startActivity(new Intent(this, dnsActivity.class));
        } else if (id == ViewIds.nav_app_manager) {
            closeDrawer();
            if (!Logger.isConnected()) {
                startActivity(new Intent(this, PrideVexAppManager.class));
            }
        } else if (id == ViewIds.nav_battery) {
            closeDrawer();
            showBatteryDialog();
        }
        return true;
    }

    public final void syncRemoteIfIdle() {
        try {
            if (!isSyncing) syncRemoteConfig();
        }catch(Exception ignored){}
    }

    public final void showPrefsDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_prefs, null);
        final AlertDialog dialog1 = new AlertDialog.Builder(this).create();

        TextInputLayout f_Layout = dialogView.findViewById(ViewIds.input_primary_layout);
        f_Layout.setBoxStrokeColor(getConfig().getDefaultPort());
        final EditText f_Edit = dialogView.findViewById(ViewIds.input_primary);
        f_Edit.setTextColor(getConfig().getBaseTextSize());

        TextInputLayout d_Layout = dialogView.findViewById(ViewIds.input_secondary_layout);
        d_Layout.setBoxStrokeColor(getConfig().getDefaultPort());

        final EditText d_Edit = dialogView.findViewById(ViewIds.input_secondary);
        d_Edit.setTextColor(getConfig().getBaseTextSize());

        TextInputLayout p_Layout = dialogView.findViewById(ViewIds.input_retry_limit_layout);
        p_Layout.setBoxStrokeColor(getConfig().getDefaultPort());
        final EditText p_Edit = dialogView.findViewById(ViewIds.input_retry_limit);

        dialogView.findViewById(ViewIds.header).setBackgroundColor(getConfig().getDefaultPort());
        RelativeLayout submitButton = dialogView.findViewById(ViewIds.btn_save);
        TextView otpLabel = dialogView.findViewById(ViewIds.text_title);
        TextView cancelButton = dialogView.findViewById(ViewIds.text_positive);
        TextView submitText = dialogView.findViewById(ViewIds.text_save);

        otpLabel.setTextColor(getConfig().getDefaultPort());
        cancelButton.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        submitText.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);

        f_Edit.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        d_Edit.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        p_Edit.setText(String.valueOf(getConfig().getRetryLimit()));

        submitButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getDefaultPort()));

        submitButton.setOnClickListener(v -> onCustomSaved(p_Edit, f_Edit, d_Edit, dialog1, v));
        dialogView.findViewById(ViewIds.btn_negative).setOnClickListener(v -> onCustomCancelled(dialog1, v));

        dialog1.setView(dialogView);
        dialog1.setCancelable(false);
        dialog1.getWindow().getAttributes().windowAnimations = AnimationStyles.dialog_animation;
        dialog1.show();
    }

    @Override
    public void onStatsUpdate(long inBytes, long outBytes, long inRate, long outRate) {
        dimAlpha = inRate;
        lastProgress = outRate;
        String upStr = VpnSettings.formatByteSize(inRate, true);
        String downStr = VpnSettings.formatByteSize(outRate, true);
        ipText2.setText(VpnSettings.formatByteSize(inBytes, false));
        downloadText.setText(VpnSettings.formatByteSize(outBytes, false));
        accountLabel.setText(upStr);
        uploadText.setText(downStr);
        durationText.setText(dimAlpha + getConfig().getPrefixLabel() + StringDecoder.decode("", ""));
        configNameText.setText(lastProgress + getConfig().getSecondarySuffix() + StringDecoder.decode("", ""));
        ((TextView) findViewById(ViewIds.text_status)).setText(
                (upStr.equals(StringDecoder.decode("", "")) && downStr.equals(StringDecoder.decode("", ""))) ? StringDecoder.decode(
                        "", "") : StringDecoder.decode("", ""));
    }

    public final void postSyncCheck(Handler handler) {
        try {
            if (!autoConnect) syncConfig();
        }catch(Exception ignored){}

        handler.postDelayed(this::syncRemoteIfIdle, 2000);
    }

    public final void scheduleAutoConnectOff(){
        new Handler(Looper.getMainLooper()).postDelayed(this::disableAutoConnect, 1000);
    }

    public final void syncRemoteOrLog() {
        try {
            if (!isSyncing) syncRemoteConfig();
        }catch(Exception e){
            Logger.log(StringDecoder.decode("", "")+e.getMessage());
        }
    }

    public final void requestPkiAlias() {
        resolveExternalPkiAlias(currentProfile(), s -> onPkiAliasResolved(s));
    }

    public void onStateChanged(String state, String message, int resId, ConnectState level) {

        if (level.equals(ConnectState.CONNECTED)
                && getPref().getInt(
                        StringDecoder.decode("",
                                ""), 0) == 0) {

            SpeedtestUtil.testConnection(this, level.equals(ConnectState.CONNECTED));
        }

        mainHandler.post(() -> updateConnectionState(level, state));
    }

    public final void postConfigSync(Handler handler) {
        try {if (!autoConnect) syncConfig();}
        catch(Exception e){
            Logger.log(StringDecoder.decode("", "")+e.getMessage());
        }
        handler.postDelayed(this::syncRemoteOrLog, 2000);
    }

    public final void rescheduleDelayedClose(){
        stopDelayedTask();
        delayHandler.postDelayed(closeRunnable, 1000);
    }

    public final void syncRemoteSafely() {
        try {
            if (!isSyncing) syncRemoteConfig();
        }catch(Exception e){
            Logger.log(StringDecoder.decode("", "")+e.getMessage());
        }
    }

    public final OpenVPNService.Profile currentProfile() {
        OpenVPNService.ProfileList list = profile_list();
        if (list != null) {
            return list.get(getConfig().getLastProfileName());
        }
        return null;
    }

    public final void postFetchCheck(Handler handler) {
        try { if(!autoConnect)syncConfig(); }
        catch(Exception e){
            Logger.log(StringDecoder.decode("", "")+e.getMessage());
        }
        handler.postDelayed(this::syncRemoteSafely, 3000);
    }

    public final void requestStoragePermissions() {

        try {

            boolean hasStoragePermission = checkSelfPermission(
                    StringDecoder.decode("",
                            "")
            ) == PackageManager.PERMISSION_GRANTED;

            boolean hasRedroidPermission = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                hasRedroidPermission = android.os.Environment.isExternalStorageManager();
            }

            if (hasStoragePermission && hasRedroidPermission) {
                scheduleAutoConnectOff();
                return;
            }

            getConfig().setVerboseLogging(Boolean.TRUE);

        } catch (Exception ignored) {}
    }

    public final boolean onLogMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != 1) {
            if (itemId == 2 && FileUtils.exportText(this, Logger.getLogText())) {
                NetworkUtils.showToast(resString(StringRes.toast_title), StringDecoder.decode("", ""));
            }
        } else {
            connectionHelper.clear();
        }
        return true;
    }
}
