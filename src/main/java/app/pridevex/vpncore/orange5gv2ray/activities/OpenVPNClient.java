package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;
import app.pridevex.vpncore.orange5gv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.orange5gv2ray.view.LinearInView;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import app.pridevex.vpncore.orange5gv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationStyles;
import unnamed.StringDecoder;
import unnamed.ApiClient;
import unnamed.RemoteFetcher;
import unnamed.SettingsStore;
import unnamed.ToastHelper;
import unnamed.ColorCompat;
import unnamed.StringTable2;
import unnamed.ColorIds;
import unnamed.ViewIds;
import unnamed.HistoryAdapter;
import unnamed.LayoutIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, SettingsStore.VpnEventListener, StringTable2, SettingsStore.StatsListener, View.OnClickListener {

    public AlertDialog dialog;
    public DrawerLayout drawerLayout;
    public CheckBox autoReconnectBox;

    public TextView titleText, logText, uploadText, downloadText, hostLabel, accountLabel, configNameText, accountText, durationText, modeText, detailLabel, ipText, ipText2;
    public Button connectButton;
    public com.google.android.material.navigation.NavigationView navigationView;


    public ImageView connectArrow, statusIcon, downIcon;
    public ImageView logoImage;

    public Switch toggleSwitch;
    public Spinner serverSpinner, protocolSpinner;
    public RadioGroup modeGroup;
    public LinearLayout bottomLayout, serverLayout;

    public CircleProgressBar progressBar;
    public RotateLoading loadingView;
    public LinearOutView outView;
    public LinearInView inView;
    public RecyclerView logList;
    public BottomSheetBehavior bottomSheet, connectSheet;

    public RelativeLayout contentLayout;
    public Animation blinkAnimation;
    public RemoteFetcher profileSync;
    public PrefUtil prefUtil;
    public int defaultColor;
    public HistoryAdapter connectionHelper;
    public EditText inputField, inputField2;
    public ApiClient checkTask;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean isBusy = false;
    public boolean connectPending = false;


    public static boolean forceRefresh;

    public static long downloadBytes, downloadBytes2;
    public Handler mainHandler2;
    public Runnable pendingTask;
    public static boolean isConnected() {
        return forceRefresh;
    }

    private void releaseResources() {
        v2rayRegisterUnregisterReceiver(false);
        setupListeners();
        doUnbindService();
    }

    public final Handler delayHandler = new Handler();
    @SuppressLint("SetTextI18n")
    public final Runnable trafficRunnable = new Runnable() {
        @Override
        public void run() {
            if (SettingsStore.isActive()) {
                updateTrafficCounters();
                ipText.setText(getUpDateBytes().hasValue() ? getUpDateBytes().format(getUpDateBytes().getValue()) : StringDecoder.decode("", ""));
                if (isConnected()) {
                    try {
                        // Color the value by its level

                        String str = getConfig().getPing();
                        TextView uiView = findViewById(ViewIds.pingText);
                        uiView.setText(str + StringDecoder.decode("", ""));
                        int num = Integer.parseInt(str);
                        if (num >= 2500) {
                            uiView.setTextColor(ColorCompat.getColor(OpenVPNClient.this, ColorIds.levelHigh));
                        } else if (num >= 1500) {
                            uiView.setTextColor(ColorCompat.getColor(OpenVPNClient.this, ColorIds.levelMedium));
                        } else {
                            uiView.setTextColor(ColorCompat.getColor(OpenVPNClient.this, ColorIds.levelLow));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            updateTrafficStats();
            refreshDisplay();
        }
    };

    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    public float dimAlpha = 0, lastProgress = 0;
    public boolean configChanged = false;
    public boolean autoConnect = false, dataSynced = false, isSyncing = false;

    public int failCount = 0, attemptCount = 0;

    public String defaultProfileName = StringDecoder.decode("", "");
    public int currentIndex = 0;

    public static String formatDate(String originalDate) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
            Date date = inputFormat.parse(originalDate);

            SimpleDateFormat outputFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
            return outputFormat.format(date);
        } catch (ParseException e) {
            return StringDecoder.decode("", "");
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String s = md5Hex(Build.SERIAL
                + Build.BOARD.length() % 5
                + Build.BRAND.length() % 5
                + Build.DEVICE.length() % 5
                + Build.MANUFACTURER.length() % 5
                + Build.MODEL.length() % 5
                + Build.PRODUCT.length() % 5
                + Build.HARDWARE);
        return s.toUpperCase(Locale.getDefault());
    }

    public static String md5Hex(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(StringDecoder.decode("", ""));
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(aMessageDigest & 0xFF));
                while (h.length() < 2)
                    h.insert(0, StringDecoder.decode("", ""));
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException ignored) {
        }
        return null;
    }

    @SuppressLint("SetTextI18n")
    public final void resetTraffic() {
        dimAlpha = 0;
        lastProgress = 0;
        inView.reset();
        outView.reset();
    }

    public final void onDialogDismiss(View view) {
        dialog.dismiss();
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    // Shows the text up to the current typing position
    @SuppressLint("SetTextI18n")
    public final void typeTextStep(TextView view, String fullText) {
        try {
            view.setText(fullText.substring(0, failCount + 1));
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("SetTextI18n")
    public final void applyTheme() {
        boolean isConnected = SettingsStore.isActive();
        serverLayout.setEnabled(!isConnected);
        bottomLayout.setEnabled(!isConnected);
        inputField.setEnabled(!isConnected);
        inputField2.setEnabled(!isConnected);
        serverSpinner.setEnabled(!isConnected);
        protocolSpinner.setEnabled(!isConnected);
        toggleSwitch.setEnabled(!isConnected);
        ipText2.setEnabled(!isConnected);
        ImageView trafficIcon = findViewById(ViewIds.statusIndicator);
        trafficIcon.setColorFilter(forceRefresh ? Color.GREEN : Color.RED, PorterDuff.Mode.SRC_IN);

        // Apply text colors
        hostLabel.setTextColor(getConfig().getTextColor());
        configNameText.setTextColor(getConfig().getTextColor());
        inputField.setTextColor(isConnected ? getConfig().getHintColor() : getConfig().getTextColor());
        inputField2.setTextColor(isConnected ? getConfig().getHintColor() : getConfig().getTextColor());
        inputField.setHintTextColor(getConfig().getHintColor());
        inputField2.setHintTextColor(getConfig().getHintColor());
        ((TextView) findViewById(ViewIds.networkTypeText)).setText(ToastHelper.getNetworkType());
        ((TextView) findViewById(ViewIds.localIpText)).setText(ToastHelper.getLocalIpAddress());
        applyThemeColor(getConfig().getPrimaryColor());
        updateConnectionUi(isConnected);
    }

    // Main method to handle the typing animation for the text
    public final void typeTextAnimation(String fullText, Handler handler, TextView view) {
        for (failCount = 0; failCount < fullText.length(); failCount++) {
            handler.post(() -> typeTextStep(view, fullText));

            // Sleep for 30ms to create the animation effect
            try {
                Thread.sleep(30); // Adjust typing speed here
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void submitConnect(String server) {
        prefUtil.putString(StringDecoder.decode("", ""), getConfig().getSetting(USER_KEY));
        String user = getConfig().getSetting(USER_KEY);
        String pass = getConfig().getSetting(PASSWORD_KEY);
        String userText = getConfig().getProfile();
        String tcpKeepAlive = prefUtil.getString(StringDecoder.decode("", ""));
        String fragmentPacket = prefUtil.getString(StringDecoder.decode("", ""));
        String port = prefUtil.getString(StringDecoder.decode("", ""));
        String tcpReuseAddress = prefUtil.getString(StringDecoder.decode("", ""));
        submitConnectIntent(userText, null, tcpKeepAlive, tcpReuseAddress, fragmentPacket, user, pass, false, null, null, server, port, null, null, null, true, get_gui_version(StringDecoder.decode("", "")));
    }

    // Method to display the text in a dialog
    @SuppressLint("SetTextI18n")
    public final void showDialog(String type, String imageText) {
        // Check if dialog already exists
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Inflate the layout for the dialog
        View customDialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogMessage, null);
        dialog = new AlertDialog.Builder(this).create();

        // Set up views
        RelativeLayout rectangularView = customDialogView.findViewById(ViewIds.closeButton);
        TextView headerTextView = customDialogView.findViewById(ViewIds.headerText);
        TextView imageTextView = customDialogView.findViewById(ViewIds.messageText);
        TextView closeText = customDialogView.findViewById(ViewIds.closeText);

        imageTextView.setTextColor(getConfig().getTextColor());
        customDialogView.findViewById(ViewIds.dialogBackground).setBackgroundColor(getConfig().getPrimaryColor());
        rectangularView.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        closeText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        headerTextView.setText(type); // Set the header text
        closeText.setText(StringDecoder.decode("", ""));
        customDialogView.findViewById(ViewIds.optionalView).setVisibility(View.GONE);
        // Close button click listener
        rectangularView.setOnClickListener(this::onDialogDismiss);

        if (type.equals(StringDecoder.decode("", ""))) {
            rectangularView.setVisibility(View.GONE);
        }
        Handler handler = new Handler();
        // Creating and starting the thread for the typing animation
        new Thread(() -> typeTextAnimation(imageText, handler, imageTextView)).start();

        // Show dialog
        dialog.setView(customDialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    public final void updateTrafficCounters() {
        if (!configChanged) {
            inView.addValue(dimAlpha);
            outView.addValue(lastProgress);
        }
    }

    public final void openWebPage(View view) {
        startActivity(new Intent(OpenVPNClient.this, webActivity.class).putExtra(StringDecoder.decode("", ""), getPref().getString(WEB_PAGE_KEY, "")));
        dialog.dismiss();
    }

    public final int indexForId(int id) {
        if (id == ViewIds.optionFirst) {
            return 0;
        } else if (id == ViewIds.optionSecond) {
            return 1;
        } else if (id == ViewIds.optionThird) {
            return 2;
        } else if (id == ViewIds.optionFourth) {
            return 3;
        } else if (id == ViewIds.optionFifth) {
            return 4;
        } else {
            return 0;
        }
    }

    // Shows the second text up to the current typing position
    @SuppressLint("SetTextI18n")
    public final void typeSecondText(TextView view, String fullText) {
        try {
            view.setText(fullText.substring(0, attemptCount + 1));
        } catch (Exception ignored) {
        }
    }
    public final String daysUntilDate(String dateString) {
        if (dateString.contains(" ")) dateString = dateString.split(" ")[0];
        String[] parts = dateString.split(StringDecoder.decode("", ""));
        Calendar targetDate = Calendar.getInstance();
        targetDate.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));

        Calendar today = Calendar.getInstance();
        long diffInMillis = targetDate.getTimeInMillis() - today.getTimeInMillis();

        return String.format(StringDecoder.decode("", ""), diffInMillis / (1000 * 60 * 60 * 24));
    }
    // Main method to handle the typing animation for the second text
    public final void typeSecondAnimation(String fullText, Handler handler, TextView view) {
        for (attemptCount = 0; attemptCount < fullText.length(); attemptCount++) {
            handler.post(() -> typeSecondText(view, fullText));

            // Sleep for 30ms to create the animation effect
            try {
                Thread.sleep(30); // Adjust typing speed here
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void onConnectClick(View view) {
        if (PrideVexService.isVpnActive()) {
            resetConnectionStats();
        }
        dialog.dismiss();
    }

    public final void onStopClick(View view) {
        if (PrideVexService.isVpnActive()) {
            resetConnectionStats();
        }
        restartToLogin(false);
        dialog.dismiss();
    }

    public final String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
    }

    public final void safeRefresh() {
        if (isBusy) return;  // If busy, ignore the refresh request

        isBusy = true;  // Set busy state
        try {
            startNetworkCheck();
            scheduleDelayedClose();
            scheduleAutoStop();
        } catch (Exception e) {
            StringDecoder.decode("", "");
            e.getMessage();
        } finally {
            isBusy = false;  // Reset busy flag
            connectPending = false;  // Reset pending connection flag
        }
    }

    public final void importServers(String jsonData) {
        try {
            JSONArray settingsArray = new JSONArray(jsonData.trim());
            for (int i = 0; i < settingsArray.length(); i++) {
                JSONObject settings = settingsArray.getJSONObject(i);
                getConfig().setCipher(settings.getString(StringDecoder.decode("", "")));
                getConfig().setSplitTunnel(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setAdsEnabled(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setVisible(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setDisconnectFlag(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setHostname(settings.getString(StringDecoder.decode("", "")));
                getConfig().setCompression(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setLastProfileKey(settings.getString(StringDecoder.decode("", "")));
                getConfig().setPortNumber(Integer.parseInt(settings.getString(StringDecoder.decode("", "")).isEmpty() ? StringDecoder.decode("", "") : settings.getString(StringDecoder.decode("", ""))));
                getConfig().setCustomDns(settings.getString(StringDecoder.decode("", "")));
                getConfig().setDnsServers(settings.getString(StringDecoder.decode("", "")));
                getConfig().setStatusCode(settings.getInt(StringDecoder.decode("", "")));
                getConfig().setProxyEnabled(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setAccessToken(settings.has(StringDecoder.decode("", "")) ? settings.getString(StringDecoder.decode("", "")) : StringDecoder.decode("", ""));
            }
        } catch (JSONException e) {
            ToastHelper.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    public final void onStateChanged(int state) {
        if (state == 1) {
            if (forceRefresh && getConfig().hasConfig()) {
                // Only run the network check if a config has been imported
                startNetworkCheck();
            }
        } else if (state == 2) {
            if (!isSyncing) scheduleDelayedClose();
        }
    }
}
