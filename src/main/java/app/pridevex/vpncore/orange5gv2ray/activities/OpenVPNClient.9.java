package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.orange5gv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.orange5gv2ray.view.LinearInView;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import app.pridevex.vpncore.orange5gv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.Base642;
import unnamed.DrawableIds;
import unnamed.HistoryAdapter;
import unnamed.PermissionHelper;
import unnamed.RemoteFetcher;
import unnamed.SettingsStore;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StringTable2;
import unnamed.ToastHelper;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback,
        SettingsStore.VpnEventListener, StringTable2,
        SettingsStore.StatsListener, View.OnClickListener {

    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public static long downloadBytes;
    public static long downloadBytes2;
    public AlertDialog dialog;
    public Runnable pendingTask;
    public boolean isBusy = false;
    public boolean connectPending = false;
    public final Handler delayHandler = new Handler();

    public CircleProgressBar progressBar;
    public RotateLoading loadingView;
    public TextView titleText;
    public ImageView logoImage;
    public Button connectButton;
    public Animation blinkAnimation;
    public HistoryAdapter connectionHelper;
    public ImageView statusIcon;
    public CheckBox autoReconnectBox;
    public float dimAlpha = 0f;
    public float lastProgress = 0.0f;
    public static boolean forceRefresh;

    public boolean configChanged = false;
    public boolean isSyncing = false;
    public int failCount = 0;
    public LinearInView inView;
    public LinearOutView outView;

    public int attemptCount = 0;
    public RemoteFetcher profileSync;
    public BottomSheetBehavior connectSheet;
    public BottomSheetBehavior bottomSheet;

    public final void onCustomSaved(EditText portInput, EditText userInput, EditText passInput, AlertDialog alertDialog, View v) {
        String port = portInput.getText().toString().trim();
        autoReconnectBox.setChecked(true);
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        getEditor().putString(StringDecoder.decode("", ""), userInput.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("", ""), passInput.getText().toString().trim()).apply();
        getConfig().setCustomPort(Integer.parseInt(port.isEmpty() ? StringDecoder.decode("", "") : port));
        alertDialog.dismiss();
    }

    public void resetConnectionStats() {
        downloadBytes = downloadBytes2 = 0L;
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        cancelReconnect();
        submitDisconnectIntent();
    }

    public final boolean checkPrerequisites() {
        if (!ToastHelper.isPackageValid()) {
            submitDisconnectIntent();
            ToastHelper.showToast(StringDecoder.decode("", ""),
                    new String(new byte[]{}) + " " + resString(StringRes.hostKey));
            addlogInfo(StringDecoder.decode("", "") + new String(new byte[]{}) + " " + resString(StringRes.hostKey));
            return false;
        }
        if (!reLoad_Configs()) {
            ToastHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        if (!ToastHelper.isNetworkAvailable(this)) {
            ToastHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        if (ToastHelper.isVpnConnected(this)) {
            ToastHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            progressBar.setProgressWithAnimation(0f);
            submitDisconnectIntent();
            return false;
        }
        findViewById(ViewIds.connectionInfoLayout).setVisibility(getServerIndex());
        if (getPref().getBoolean(StringTable2.stringC, false)) {
            addlogInfo(StringDecoder.decode("", ""));
            showLoadingDialog2();
            return false;
        }
        String user = getPref().getString(StringTable2.stringII1, ""),
                pass = getPref().getString(StringTable2.stringJJ1, "");

        if (user.length() < 2 || pass.length() < 2) {
            ToastHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        return true;
    }

    public final String describeErrorCode(JSONObject jo) throws JSONException {
        boolean error1 = jo.getString(StringDecoder.decode("", ""))
                .contains(StringDecoder.decode("", "")) ||
                jo.getString(StringDecoder.decode("", ""))
                        .contains(StringDecoder.decode("", ""));
        if (jo.getInt(StringDecoder.decode("", "")) == 0) {
            return error1 ? (jo.getString(StringDecoder.decode("", "")).isEmpty() ?
                    StringDecoder.decode("", "") :
                    StringDecoder.decode("", "")) :
                    StringDecoder.decode("", "");
        }
        if (jo.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (jo.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        if (jo.getInt(StringDecoder.decode("", "")) == 3) {
            return StringDecoder.decode("", "");
        }
        if (jo.getInt(StringDecoder.decode("", "")) == 4) {
            return StringDecoder.decode("", "");
        }
        if (jo.getInt(StringDecoder.decode("", "")) == 5) {
            return StringDecoder.decode("", "");
        }
        if (jo.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    public final void disableAutoConnect() {
        try {
            getConfig().setAutoConnect(Boolean.FALSE);
        } catch (Exception ignored) {
        }
    }

    public final void onCustomCancelled(AlertDialog alertDialog, View v) {
        autoReconnectBox.setChecked(false);
        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
        alertDialog.dismiss();
    }

    public final void stopDelayedTask() {
        delayHandler.removeCallbacks(delayedDismiss);
    }

    public final void onDialogDismiss(View view) {
        dialog.dismiss();
    }

    public final void scheduleDelayedClose() {
        Handler timer = new Handler();
        OpenVPNClient client = this;
        timer.postDelayed(() -> client.onDelayElapsed(timer), 3000L);
    }

    public final void openExternalLink(String url, View view) {
        if (url.startsWith(StringDecoder.decode("", ""))) {
            try {
                Intent in = new Intent(
                        StringDecoder.decode("", ""),
                        Uri.parse(url));
                in.addCategory(StringDecoder.decode("", ""));
                if (in.resolveActivity(view.getContext().getPackageManager()) != null) {
                    view.getContext().startActivity(in);
                }
            } catch (Exception ignored) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        }
        dialog.dismiss();
    }

    public final void setupListeners() {
        SettingsStore.registerVpnEventListener(this);
        SettingsStore.registerStatsListener(this);
    }

    public final void resetConnectingUi(boolean isConnected) {
        if (isConnected) {
            connectButton.clearAnimation();
            findViewById(ViewIds.connectButtonFrame).setBackgroundResource(DrawableIds.connectButtonIdle);
            progressBar.setProgressWithAnimation(0f);
            if (loadingView.isRunning()) loadingView.stop();
            dimAlpha = 0.0f;
            lastProgress = 0.0f;
            ((TextView) findViewById(ViewIds.connectStatusText)).setText(StringDecoder.decode("", ""));
            if (blinkAnimation != null) blinkAnimation.cancel();
            clearAllTestDelay();
        }
    }

    public final void cancelReconnect() {
        if (pendingTask != null) {
            mainHandler2.removeCallbacks(pendingTask);
        }
        isBusy = false;
        connectPending = false;
    }

    public final void syncRemoteConfig() {
        if (!ToastHelper.isNetworkAvailable(this)) {
            return;
        }
        isSyncing = true;

        String url = getPref().getString(StringTable2.stringP1, "");
        profileSync = new RemoteFetcher(url, getConfig().getRequestKey(), forceRefresh, new RemoteFetcher.FetchCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    setSessionActive(OpenVPNClient.this, false);
                } finally {
                    getSessionStore(OpenVPNClient.this).cancelLoading();
                }
            }

            @Override
            public void onFailure(String error) {
                try {
                    setSessionActive(OpenVPNClient.this, false);
                    String decrypted1 = PermissionHelper.decryptSetting(error);
                    JSONArray servers = new JSONArray(),
                            serversRemote = new JSONArray();
                    JSONObject response = new JSONObject(decrypted1);
                    boolean isValid = getConfig().isNewerVersion(response.getString(StringDecoder.decode("", "")),
                            getPref().getString(StringTable2.stringY1, StringDecoder.decode("", "")));
                    if (!isValid) {
                        return;
                    }

                    // Remote entries first, then the ones the user added or edited locally.
                    if (response.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                        for (int i = 0; i < response.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                            servers.put(response.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                        }
                    }

                    if (response.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                        for (int i = 0; i < response.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                            serversRemote.put(response.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                        }
                    }
                    if (response.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                        for (int i = 0; i < response.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                            serversRemote.put(response.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                        }
                    }
                    if (addOrEditedServers().length() != 0) {
                        for (int i = 0; i < addOrEditedServers().length(); i++) {
                            servers.put(addOrEditedServers().getJSONObject(i));
                        }
                    }
                    if (addOrEditedNetwork().length() != 0) {
                        for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                            serversRemote.put(addOrEditedNetwork().getJSONObject(i));
                        }
                    }
                    getServerData().save(StringDecoder.decode("", ""), servers.toString());
                    getNetworkData().save(StringDecoder.decode("", ""), serversRemote.toString());

                    loadServerArrayDragaPosition();
                    loadNetworkArrayDragaPosition();

                    if (getPref().getBoolean(StringDecoder.decode("", ""), false) &&
                            getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                    } else {
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        getEditor().putInt(stringKK1, getPref().getInt(stringKK1, 0)).apply();
                        getEditor().putInt(stringLL1, getNetworkPositionN()).apply();
                    }
                    getEditor().putString(stringY1, response.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringZ1, response.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringAA1, response.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringBB1, response.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringDD1, response.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringCC1, response.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringEE1, response.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringO1,
                            PermissionHelper.decryptWithStoredKey(response.getString(StringDecoder.decode("", "")))).apply();
                    getEditor().putString(stringN1, response.has(StringDecoder.decode("", "")) ?
                            Base642.encode(PermissionHelper.decryptWithStoredKey(response.getString(StringDecoder.decode("", ""))),
                                    PermissionHelper.decodeHexWithAlphabet(Base642.keyData))
                            : "").apply();
                    getEditor().putString(stringS1, response.has(StringDecoder.decode("", "")) ?
                            PermissionHelper.decryptWithStoredKey(response.getString(StringDecoder.decode("", ""))) : "").apply();
                    if (response.has(StringDecoder.decode("", ""))) {
                        importConfigJson(
                                OpenVPNClient.this,
                                response.getJSONArray(StringDecoder.decode("", "")).toString());
                    }
                    getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                    updateInputState(OpenVPNClient.this);
                    reLoad_Configs();
                    disconnectVpn(OpenVPNClient.this);
                    connectVpn(OpenVPNClient.this);
                    getTrafficText(OpenVPNClient.this).setText(String.format(StringDecoder.decode("", ""),
                            response.getString(StringDecoder.decode("", ""))));
                    getServerLabel(OpenVPNClient.this).
                            setText(stringArrayJ[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                    showNotice(OpenVPNClient.this, DrawableIds.noticeIcon, StringDecoder.decode("", ""), response.getString(StringDecoder.decode("", "")), 3);
                    startVpnLoop(OpenVPNClient.this);
                    submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")));
                } catch (Exception e) {
                    setSessionActive(OpenVPNClient.this, false);
                } finally {
                    getSessionStore(OpenVPNClient.this).cancelLoading();
                }
            }
        });

        profileSync.startLoading();
    }

    public static native String aKiUrl();

    public static native String aUrl(Context context);
}
