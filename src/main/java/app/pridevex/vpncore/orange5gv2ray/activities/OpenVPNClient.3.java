package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import app.pridevex.vpncore.orange5gv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationStyles;
import unnamed.DrawableIds;
import unnamed.HistoryAdapter;
import unnamed.LayoutIds;
import unnamed.SubscriptionFetcher;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StringTable2;
import unnamed.SettingsStore;
import unnamed.ToastHelper;
import unnamed.TrafficBridge;
import unnamed.ViewIds;

@SuppressLint({"NewApi"})
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback,
        SettingsStore.VpnEventListener, StringTable2, SettingsStore.StatsListener, View.OnClickListener {

    public static boolean forceRefresh;

    public boolean isDrawerOpen() {
        return drawerLayout.A(GravityCompat.START);
    }

    public AlertDialog dialog;
    public LinearOutView outView;
    public RecyclerView logList;
    public TextView durationText;
    public DrawerLayout drawerLayout;
    public Switch toggleSwitch;
    public TextView ipText;
    public TextView ipText2;
    public Button connectButton;
    public BottomSheetBehavior bottomSheet;
    public TextView configNameText;
    public TextView hostLabel;
    public TextView detailLabel;
    public EditText inputField;
    public ImageView logoImage;
    public ImageView statusIcon;
    public PrefUtil prefUtil;
    public LinearLayout serverLayout;
    public LinearLayout bottomLayout;
    public HistoryAdapter connectionHelper;
    public boolean connectPending = false;
    public final Handler delayHandler = new Handler();

    public BottomSheetBehavior connectSheet;
    public RotateLoading loadingView;
    public boolean configChanged = false;

    public boolean autoConnect = false;

    public RadioGroup modeGroup;

    public final void fetchServerConfig() {
        TrafficBridge trafficBridge = new TrafficBridge(OpenVPNClient.this, getConfig().getRequestParam(), forceRefresh, getConfig());
        trafficBridge.setListener(new TrafficBridge.ConfigListener() {
            @Override
            public void onError(String msg) {
                trafficBridge.cancelJob();
            }

            @Override
            public void onConfig(boolean success, String debug1) {
                try {
                    if (success) {
                        saveCredentials(OpenVPNClient.this, StringDecoder.decode("", ""), debug1);
                    }
                } finally {
                    trafficBridge.cancelJob();
                }

            }


        });


        if (ToastHelper.isNetworkAvailable(OpenVPNClient.this)) {
            try {
                trafficBridge.requestWhenOnline();
            } catch (Exception ignored) {
            }

        }
    }

    public final void refreshConfigView() {
        try {
            bottomLayout.setVisibility(serverLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            if (hostLabel.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.GONE);
                return;
            }
            JSONObject obj = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
            configNameText.setText(obj.getString(StringDecoder.decode("", "")));
            final TextView top = findViewById(ViewIds.configTypeText);
            TextView bot = findViewById(ViewIds.configSubtitleText);
            if (obj.has(StringDecoder.decode("", ""))
                    && !obj.getString(StringDecoder.decode("", "")).isEmpty()) {
                bot.setText(obj.getString(StringDecoder.decode("", "")));
            } else {
                bot.setText(StringRes.hostKey);
            }
            final String errorCode = describeErrorCode(obj);
            if (errorCode.contains(StringDecoder.decode("", ""))) {
                top.setText(StringDecoder.decode("", ""));
            } else {
                top.setText(errorCode);
            }


            try (InputStream stream = getAssets()
                    .open(StringDecoder.decode("", "")
                            + obj.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {

                Drawable drawable = Drawable.createFromStream(stream, null);
                final ImageView logoImage = findViewById(ViewIds.configIcon);
                logoImage.setImageDrawable(drawable);
            } catch (IOException e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }

            configNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            top.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            getPref().getBoolean(StringDecoder.decode("", ""), false);
            findViewById(ViewIds.configWarningText).setVisibility(View.GONE);
            findViewById(ViewIds.configStatusText).setVisibility(View.GONE);
            // Select the radio button that matches the configuration type
            if (errorCode.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.modeRadioMain);
            } else if (errorCode.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.modeRadioAlt);
            } else if (errorCode.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.modeRadioExtra);
            } else {
                if (obj.getInt(StringDecoder.decode("", "")) == 2 || obj.getInt(StringDecoder.decode("", "")) == 3) {
                    modeGroup.check(ViewIds.modeRadioDefault);
                    TextView defaultSubErrText = findViewById(ViewIds.configStatusText);
                    defaultSubErrText.setText(StringDecoder.decode("", ""));
                } else {
                    modeGroup.check(ViewIds.modeRadioOpenVpn);
                    TextView OpenVPNSubErrText = findViewById(ViewIds.configStatusText);
                    OpenVPNSubErrText.setText(StringDecoder.decode("", ""));
                }
                findViewById(ViewIds.configWarningText).setVisibility(View.GONE);
                findViewById(ViewIds.configStatusText).setVisibility(View.GONE);
                findViewById(ViewIds.configDetailsPanel).setVisibility(View.VISIBLE);
            }

            bottomLayout.setVisibility(View.VISIBLE);
            reLoad_Configs();
            updateSpinnerVisibility();
            refreshServerView();

        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            bottomLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            getEditor().putInt(StringTable2.KEY_NETWORK_POSITION, 0).apply();
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void fetchSubscription() {
        SubscriptionFetcher subscriptionFetcher = new SubscriptionFetcher(OpenVPNClient.this, getConfig().getRequestParam(), forceRefresh, getConfig());
        autoConnect = true;
        subscriptionFetcher.setListener(new SubscriptionFetcher.Listener() {

            @Override
            public void onError(String msg) {
                try {
                    setAutoReconnect(OpenVPNClient.this, false);
                } finally {
                    subscriptionFetcher.cancelFetch();
                }
            }

            @Override
            public void onConfig(boolean success, String password, String ovpnConfig, String name, String description, boolean show_openvpn, String v2rayConfig) {
                try {
                    setAutoReconnect(OpenVPNClient.this, false);
                    getConfig().setShowOpenVpn(show_openvpn);
                    if (!name.isEmpty()) {
                        if (!name.equals(getPref().getString(StringTable2.KEY_SUBSCRIPTION_NAME, ""))) {
                            getEditor().putString(StringTable2.KEY_SUBSCRIPTION_NAME, name).apply();
                            getEditor().putString(StringTable2.KEY_SUBSCRIPTION_DESCRIPTION, description).apply();
                        }
                    }
                    if (!v2rayConfig.isEmpty()) {
                        if (!v2rayConfig.equals(getPref().getString(StringTable2.KEY_V2RAY_CONFIG, ""))) {
                            getEditor().putString(StringTable2.KEY_V2RAY_CONFIG, v2rayConfig).apply();
                        }
                    }
                    if (!ovpnConfig.isEmpty()) {
                        if (!ovpnConfig.equals(getPref().getString(StringTable2.KEY_OVPN_CONFIG, ""))) {
                            getEditor().putString(StringTable2.KEY_OVPN_CONFIG, ovpnConfig).apply();
                        }
                    }
                    if (success) {
                        saveCredentials(OpenVPNClient.this, StringDecoder.decode("", ""), password);
                    }
                } finally {
                    subscriptionFetcher.cancelFetch();
                }


            }
        });

        if (ToastHelper.isNetworkAvailable(OpenVPNClient.this)) {
            try {
                autoConnect = false;
                subscriptionFetcher.startFetch();
            } catch (Exception ignored) {
            }
            return;
        }
        ToastHelper.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public final void refreshServerView() {

        try {
            JSONObject jsonObject = serverArrayDragaPosition().getJSONObject(getPref().getInt(StringTable2.KEY_SERVER_POSITION, 0));
            hostLabel.setText(jsonObject.getString(StringDecoder.decode("", "")));
            TextView BottomhostLabel = findViewById(ViewIds.serverSubtitleText);
            if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()
                    && !getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                BottomhostLabel.setText(getPref().getString(StringDecoder.decode("", ""), ""));
            } else {
                BottomhostLabel.setText(StringRes.hostKey);
            }
            TextView detailLabel = findViewById(ViewIds.serverDetailText);
            RelativeLayout serverLayout = findViewById(ViewIds.serverBackground);
            detailLabel.setText(getLogLevelText(jsonObject));
            InputStream stream = getAssets()
                    .open(StringDecoder.decode("", "")
                            + jsonObject.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            final ImageView serverIcon = findViewById(ViewIds.serverIcon);
            serverIcon.setImageDrawable(Drawable.createFromStream(stream, null));

            hostLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            detailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            if (jsonObject.getInt(StringDecoder.decode("", "")) == 0) {
                serverLayout.setBackgroundResource(DrawableIds.ovpnhostbackground);

            } else if (jsonObject.getInt(StringDecoder.decode("", "")) == 1) {
                serverLayout.setBackgroundResource(DrawableIds.v2raywhostbackground);
            } else if (jsonObject.getInt(StringDecoder.decode("", "")) == 2) {
                serverLayout.setBackgroundResource(DrawableIds.v2rayhybridbackground);
            }

            if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                hostLabel.setText(StringDecoder.decode("", ""));
                detailLabel.setText(StringDecoder.decode("", ""));
                ((ImageView) findViewById(ViewIds.serverIcon)).setImageResource(DrawableIds.ic_baseline_error_24);
                serverLayout.setBackgroundResource(DrawableIds.locked_catlayoutbackground);
            }
            this.serverLayout.setVisibility(View.VISIBLE);
            if (getPref().getBoolean(StringTable2.KEY_LOCKED, false)) {
                serverLayout.setBackgroundResource(DrawableIds.locked_catlayoutbackground);
                detailLabel.setText(StringDecoder.decode("", ""));


            }
            updateSpinnerVisibility();
            stream.close();
        } catch (Exception e) {
            this.serverLayout.setVisibility(View.VISIBLE);
            getEditor().putInt(StringTable2.KEY_SERVER_POSITION, 0);
            updateSpinnerVisibility();
        }
    }


    public final void scheduleChecks() {
        Handler handler = new Handler();

        // First check after 10 seconds
        handler.postDelayed(() -> runFirstCheck(handler), 10000);

        // Second check after 37 seconds
        handler.postDelayed(() -> runSecondCheck(handler), 10000 + 27000);
    }

    public final void showBatteryDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.cran, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();

        TextView okText = dialogView.findViewById(ViewIds.dialogOkText);
        TextView textBody = dialogView.findViewById(ViewIds.dialogBodyText);
        TextView cancelButton = dialogView.findViewById(ViewIds.dialogCancelText);
        TextView rateCancel = dialogView.findViewById(ViewIds.dialogSecondaryText);
        RelativeLayout okButton = dialogView.findViewById(ViewIds.dialogOkButton);
        View space = dialogView.findViewById(ViewIds.dialogDivider);

        space.setBackgroundColor(getConfig().getAccentColor());
        okButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        textBody.setTextColor(getConfig().getTextColor());
        textBody.setText(StringRes.batteryOptimizationText);
        cancelButton.setTextColor(getConfig().getAccentColor());
        rateCancel.setTextColor(getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);
        okText.setTextColor(Color.WHITE);

        okText.setText(StringDecoder.decode("", ""));
        rateCancel.setText(StringDecoder.decode("", ""));

        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(StringDecoder.decode("", ""));
                    boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
                    if (!isIgnoringBatteryOptimizations) {
                        Intent intent = new Intent(StringDecoder.decode("", ""));
                        intent.setData(Uri.parse(StringDecoder.decode("", "") + getPackageName()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            StringDecoder.decode("", "");
                            StringDecoder.decode("", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        });


        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    public final void checkVersionUpdate() {
        try {

            String versionValue = getPref().getString(StringTable2.KEY_LATEST_VERSION, StringDecoder.decode("", ""));

            // Show the update dialog when the published version is newer than this build
            if (1020 < Integer.parseInt(versionValue.isEmpty() ? StringDecoder.decode(
                    "", ""
            )
                    : versionValue)) {


                showInfoDialog(getPref().getString(StringTable2.KEY_UPDATE_TITLE,
                        StringDecoder.decode(
                                "", ""
                        )), getPref().getString(StringTable2.KEY_UPDATE_MESSAGE, ""));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final void showNoticeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.cran, null);

        dialog = new AlertDialog.Builder(this).create();


        RelativeLayout okButton = dialogView.findViewById(ViewIds.dialogOkButton);
        TextView okText = dialogView.findViewById(ViewIds.dialogOkText);
        TextView textBody = dialogView.findViewById(ViewIds.dialogBodyText);
        TextView cancelText = dialogView.findViewById(ViewIds.dialogSecondaryText);
        TextView cancelTextBtn = dialogView.findViewById(ViewIds.dialogCancelText);

        textBody.setTextColor(getConfig().getTextColor());
        cancelTextBtn.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.dialogDivider).setBackgroundColor(getConfig().getAccentColor());
        okButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        okText.setTextColor(getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);
        cancelText.setTextColor(getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);

        okText.setText(StringDecoder.decode("", ""));
        textBody.setText(StringDecoder.decode("", ""));
        cancelText.setText(StringDecoder.decode("", ""));
        cancelTextBtn.setText(StringDecoder.decode("", ""));

        okButton.setOnClickListener(this::clearAppDataAndDismiss);
        dialogView.findViewById(ViewIds.dialogCancelArea).setOnClickListener(this::dismissDialog);

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    public final void restartToLogin(boolean value) {

        getEditor().putBoolean(StringTable2.KEY_RESET_STATE, value);

        getEditor().putBoolean(StringTable2.KEY_RESET_DONE, true);
        getConfig().setResetState(value);
        getEditor().apply();
        ToastHelper.showToast(

                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getDialog(OpenVPNClient.this) != null && getDialog(OpenVPNClient.this).isShowing()) {
                    getDialog(OpenVPNClient.this).dismiss();
                }
                startActivity(new Intent(OpenVPNClient.this, LoginActivity.class));
                finish();
            }
        }, 3000);
    }

    public final void showMessageDialog(String message) {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.cran, null);

        AlertDialog dialog = new AlertDialog.Builder(this).create();

        TextView okText = dialogView.findViewById(ViewIds.dialogOkText);
        TextView textBody = dialogView.findViewById(ViewIds.dialogBodyText);
        TextView okButton = dialogView.findViewById(ViewIds.dialogSecondaryText);
        RelativeLayout goButton = dialogView.findViewById(ViewIds.dialogOkButton);


        textBody.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.dialogDivider).setBackgroundColor(getConfig().getAccentColor());
        goButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        okButton.setTextColor(getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);
        okText.setTextColor(getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);


        okText.setText(StringDecoder.decode("", ""));
        textBody.setText(message);
        okButton.setText(StringDecoder.decode("", ""));
        View cancelText = dialogView.findViewById(ViewIds.dialogCancelText);
        cancelText.setVisibility(View.GONE);

        goButton.setOnClickListener(v -> {
            dialog.dismiss();
        });


        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }


}
