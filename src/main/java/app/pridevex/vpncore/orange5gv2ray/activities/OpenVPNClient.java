/*
 * Main connection screen: it loads the stored server and network lists, lets the user pick a mode
 * and an entry, and starts or stops the tunnel while the UI follows its state and traffic.
 * onCreate binds the service and imports a bundled configuration when a stored flag allows it. It
 * then wires the views and queues delayed subscription, sync and server-config fetches. A connect
 * tap runs startConnection, then checkPrerequisites, then requestVpnAndConnect, which either opens
 * the system VPN consent screen (request code 1, resumed in onActivityResult) or calls
 * startTunnelService. Service reports arrive through onStateChanged and onStatsUpdate:
 * updateConnectionState sets the static forceRefresh flag that most UI and traffic code reads, and
 * trafficRunnable reposts itself every second to feed the graphs. Remote syncs and file imports
 * merge remote entries with locally added ones, store the result and reload every view from stored
 * state.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.orange5gv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;
import app.pridevex.vpncore.orange5gv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.orange5gv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.orange5gv2ray.view.LinearInView;
import app.pridevex.vpncore.orange5gv2ray.view.LinearOutView;
import app.pridevex.vpncore.orange5gv2ray.view.RotateLoading;

import com.belvetec.ang.util.PrideVexAppManager;
import com.belvetec.ang.util.SpeedtestUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import net.openvpn.openvpn.OpenVPNPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AnimationStyles;
import unnamed.StringDecoder;
import unnamed.ApiClient;
import unnamed.RemoteFetcher;
import unnamed.SettingsStore;
import unnamed.StringTable;
import unnamed.ColorIds;
import unnamed.ViewIds;
import unnamed.HistoryAdapter;
import unnamed.LayoutIds;
import unnamed.ChannelFactory;
import unnamed.ChannelSetup;
import unnamed.ConnectState;
import unnamed.DrawableIds;
import unnamed.LaunchHelper;
import unnamed.StringRes;
import unnamed.StringSpinnerAdapter;
import unnamed.SubscriptionFetcher;
import unnamed.TrafficBridge;
import unnamed.Base64Codec;
import unnamed.ConfigRestorer;
import unnamed.FileUtils;
import unnamed.NetworkUtils;
import unnamed.VpnSettings;
import unnamed.AnimIds;
import unnamed.SecurePreferences;
import unnamed.StateWatcher;
import unnamed.TrafficMonitor;

/**
 * The two SettingsStore listeners are added in onResume and removed only in releaseResources from
 * onDestroy, so state and stats callbacks keep reaching this instance while it is paused or
 * stopped. The class is also the drawer's item listener, the colour chooser's callback, and the
 * click listener that onCreate attaches to the connect button and the two layouts.
 */
@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, SettingsStore.VpnEventListener, StringTable, SettingsStore.StatsListener, View.OnClickListener {

    /**
     * Shared slot for the current dialog. showDialog, showNoticeDialog, showInfoDialog(String,
     * String), showConnectionCheckDialog, showLoadingDialog2, showAlertDialog and the exit dialog
     * dismiss whatever is here and then replace it. onDialogDismiss, dismissDialog,
     * dismissDialog2, openWebPage and openExternalLink dismiss whatever the field holds when the
     * click happens. initViews stores a fresh dialog, and no code sets it back to null. The other
     * dialogs in this class are locals and are never stored here.
     */
    public AlertDialog dialog;
    public DrawerLayout drawerLayout;
    /**
     * Checkbox that initDrawer installs as the action view of a drawer menu item. Its checked
     * state starts from a stored boolean. onToggleChanged holds it to the stored value while the
     * service is active, and onCustomSaved and onCustomCancelled set it when the prefs dialog
     * closes.
     */
    public CheckBox autoReconnectBox;

    /**
     * Some of these names point at the same view, all assigned in initViews: hostLabel is the
     * serverTitle view, configNameText is the protocolTitle view and titleText is the messageText
     * view. A write through one name therefore shows under the other. For example, onStatsUpdate
     * writes rate text into configNameText and replaces the network name that refreshConfigView
     * put there. modeText is looked up in onCreate, and a local of the same name shadows
     * detailLabel inside refreshServerView.
     */
    public TextView titleText, logText, uploadText, downloadText, hostLabel, inRateText, configNameText, accountText, durationText, modeText, detailLabel, ipText, ipText2;
    public Button connectButton;
    public NavigationView navigationView;


    public ImageView connectArrow, statusIcon, menuButton;
    public ImageView logoImage;

    /**
     * onCreate restores it from a stored boolean after attaching its listener, so a stored true
     * runs onSwitchChanged at startup. onModeSelected hides it and applyTheme disables it while
     * the service is active.
     */
    public Switch toggleSwitch;
    /**
     * Each spinner stores its selected position under its own key and calls reLoad_Configs on
     * every selection. initViews restores the stored positions before attaching the listeners.
     * updateSpinnerVisibility and onModeSelected can force both back to position 0.
     */
    public Spinner serverSpinner, protocolSpinner;
    public RadioGroup modeGroup;
    /**
     * bottomLayout is the protocolLayout view. refreshConfigView makes it follow serverLayout's
     * visibility, and applyTheme disables both layouts while the service is active.
     */
    public LinearLayout bottomLayout, serverLayout;

    public CircleProgressBar progressBar;
    public RotateLoading loadingView;
    public LinearOutView outView;
    public LinearInView inView;
    public RecyclerView logList;
    /**
     * bottomSheet is the log sheet: tapping its header toggles it and the back handler collapses
     * it. connectSheet starts hidden; startLoadingAnimation expands it with a spinning arrow
     * during a sync, and hideConnectSheet hides it again.
     */
    public BottomSheetBehavior bottomSheet, connectSheet;

    public RelativeLayout contentLayout;
    /**
     * Loaded in onCreate before initViews and before the first applyTheme. It is started on the
     * connect button while connecting and cancelled once connected or reset; the null checks
     * before cancel only matter if that load order changes.
     */
    public Animation blinkAnimation;
    /**
     * Holds the fetcher built by syncRemoteConfig so its callbacks can call cancelLoading on it
     * once a response has been handled.
     */
    public RemoteFetcher profileSync;
    public PrefUtil prefUtil;
    /**
     * Colour last picked in the colour chooser, 0 until one is picked. onColorSelection applies it
     * as a preview, onFragmentDone saves it as the theme colour only for the matching tag, and the
     * DISCONNECTED branch of updateConnectionState gives it to the progress bar.
     */
    public int defaultColor;
    public HistoryAdapter logAdapter;
    public EditText usernameInput, passwordInput;
    /**
     * Account-check client built by startNetworkCheck. Every callback of its listener calls
     * checkTask.stop() in a finally block. The field is reassigned on each check, so a callback
     * stops whichever client is stored at that moment.
     */
    public ApiClient checkTask;
    /**
     * onCreate replaces it with a Handler created on the main thread, so both the old and the new
     * one post to the main looper. onStateChanged uses it to move service reports onto the UI
     * thread, and typeText(String, TextView) uses it to post typing steps.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * isBusy keeps safeRefresh from nesting, and connectPending keeps scheduleStatsRefresh to a
     * single queued refresh. safeRefresh clears both in its finally block, and cancelReconnect
     * clears both when a connection is reset.
     */
    public boolean isBusy = false;
    public boolean connectPending = false;


    /**
     * Static connected flag. updateConnectionState sets it to true only for a report carrying
     * ConnectState.CONNECTED and to false for every other report. isConnected() returns it, and
     * the theme, progress, auto-stop, traffic and fetcher code all read it. It can therefore
     * differ from SettingsStore.isActive() and SettingsStore.isConnected(), which other parts of
     * the class consult.
     */
    public static boolean forceRefresh;

    /**
     * Running byte totals for modes whose counters report per-tick deltas. updateTrafficStats adds
     * the getUpDateBytes deltas to them on each tick and hands them to SettingsStore.updateStats.
     * startConnection and resetConnectionStats zero them. Because they are static, they outlive a
     * single instance of this activity.
     */
    public static long uploadedBytes, downloadedBytes;
    /**
     * Main-looper handler used only for the delayed refresh that scheduleStatsRefresh posts.
     * pendingTask keeps that runnable so scheduleStatsRefresh and cancelReconnect can remove it.
     */
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;
    /**
     * Returns the static flag from the last state report rather than asking the service.
     */
    public static boolean isConnected() {
        return forceRefresh;
    }

    /**
     * Undoes the setup done by onCreate and onResume: the receiver registration in the base class,
     * the two SettingsStore listeners, and the binding made by doBindService.
     */
    private void releaseResources() {
        v2rayRegisterUnregisterReceiver(false);
        removeListeners();
        doUnbindService();
    }

    /**
     * Created while the fields initialise, which happens on the main thread for an activity, so it
     * posts to the main looper. It carries trafficRunnable and the two delayed tasks from
     * onCreate, and onDestroy drops all of them with removeCallbacksAndMessages(null).
     */
    public final Handler delayHandler = new Handler();
    /**
     * One traffic tick. While SettingsStore.isActive() it pushes the latest rates into the graphs
     * and shows the getUpDateBytes value; while connected it also shows the ping. It then always
     * calls updateTrafficStats and rescheduleTrafficTick, so once started it repeats about once a
     * second until stopDelayedTask removes the pending post.
     */
    @SuppressLint("SetTextI18n")
    public final Runnable trafficRunnable = new Runnable() {
        @Override
        public void run() {
            if (SettingsStore.isActive()) {
                updateTrafficCounters();
                // When getUpDateBytes has no value, the text falls back to a fixed decoded string.
                ipText.setText(getUpDateBytes().hasValue() ? getUpDateBytes().format(getUpDateBytes().getValue()) : StringDecoder.decode("", ""));
                if (isConnected()) {
                    try {
                        // Color the value by its level

                        String ping = getConfig().getPing();
                        // The ping text is set before it is parsed, so a value that is not a whole
                        // number still appears, only without a new colour.
                        TextView pingView = findViewById(ViewIds.pingText);
                        pingView.setText(ping + StringDecoder.decode("", ""));
                        int pingMs = Integer.parseInt(ping);
                        // Thresholds on the parsed number: 2500 or more takes the high colour,
                        // 1500 to 2499 the medium colour, anything lower the low colour. For
                        // example, "1800" parses to 1800 and gets the medium colour.
                        if (pingMs >= 2500) {
                            pingView.setTextColor(ContextCompat.getColor(OpenVPNClient.this, ColorIds.levelHigh));
                        } else if (pingMs >= 1500) {
                            pingView.setTextColor(ContextCompat.getColor(OpenVPNClient.this, ColorIds.levelMedium));
                        } else {
                            pingView.setTextColor(ContextCompat.getColor(OpenVPNClient.this, ColorIds.levelLow));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs on every tick, active or not, because updateTrafficStats checks
            // SettingsStore.isConnected() itself.
            updateTrafficStats();
            rescheduleTrafficTick();
        }
    };

    static {
        // Loads the native library once, when the class is initialised. The three native methods
        // at the end of the class resolve against it, and a library that cannot be found makes
        // class initialisation fail with UnsatisfiedLinkError.
        System.loadLibrary(StringDecoder.decode("", ""));
    }

    /**
     * onStatsUpdate stores the newest rates here, and trafficRunnable feeds them to the graphs
     * through updateTrafficCounters. onStop sets isStopped and onStart clears it, so the graphs do
     * not advance while the activity is not visible.
     */
    public float lastInRate = 0, lastOutRate = 0;
    public boolean isStopped = false;
    /**
     * autoConnect marks a pending subscription fetch or scheduled restore, and onCreate, onResume
     * and the post*Check methods skip starting another while it is set. isSyncing is true while a
     * remote configuration fetch is in flight; the syncRemote* helpers and the RESYNC state skip
     * their work while it is set.
     */
    public boolean autoConnect = false, dataSynced = false, isSyncing = false;

    /**
     * Loop counters for typeTextAnimation and typeSecondAnimation, written from the background
     * threads those methods run on. Each iteration copies the value into a local, so every posted
     * step keeps its own position.
     */
    public int typingPosition = 0, secondTypingPosition = 0;

    /**
     * Fallback that onResume shows when nothing is stored under KEY_PROFILE_NAME.
     */
    public String defaultProfileName = StringDecoder.decode("", "");
    public int currentIndex = 0;

    /**
     * Reparses a date string from one decoded pattern into another. Both formatters use the
     * default locale. Only a ParseException yields the fixed fallback; any other exception reaches
     * the caller.
     */
    public static String formatDate(String originalDate) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
            Date date = inputFormat.parse(originalDate);

            SimpleDateFormat outputFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
            return outputFormat.format(date);
        } catch (ParseException e) {
            // Returned when the input does not match the input pattern, so callers always get a
            // string for text they cannot parse.
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Builds a device fingerprint from Build fields. SERIAL and HARDWARE are used whole, while six
     * other fields contribute only their length modulo 5, one digit from 0 to 4 each; for example,
     * a BOARD of length 7 adds "2". md5Hex hashes the string and the result is upper-cased, so the
     * same build fields always give the same id. startNetworkCheck sends it in the account query
     * and in the device info.
     */
    @SuppressLint("HardwareIds")
    public static String getHardwareId() {
        String hash = md5Hex(Build.SERIAL
                + Build.BOARD.length() % 5
                + Build.BRAND.length() % 5
                + Build.DEVICE.length() % 5
                + Build.MANUFACTURER.length() % 5
                + Build.MODEL.length() % 5
                + Build.PRODUCT.length() % 5
                + Build.HARDWARE);
        return hash.toUpperCase(Locale.getDefault());
    }

    /**
     * Hashes the text's bytes in the platform default charset, using the digest algorithm named by
     * the decoded string, and returns the digest as lowercase hex. Returns null when the platform
     * has no provider for that algorithm.
     */
    public static String md5Hex(String text) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(StringDecoder.decode("", ""));
            // Any caller passing null text fails here with a NullPointerException, which the catch
            // below does not handle.
            digest.update(text.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into a value from 0 to 255 before
                // conversion. For example, byte -1 becomes 255 and prints as "ff" rather than as a
                // negative number.
                StringBuilder hexByte = new StringBuilder(Integer.toHexString(aMessageDigest & 0xFF));
                // Values below 16 give a single hex digit, so the decoded pad string is put in
                // front until the piece is at least two characters long.
                while (hexByte.length() < 2)
                    hexByte.insert(0, StringDecoder.decode("", ""));
                hexString.append(hexByte);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException ignored) {
        }
        return null;
    }

    /**
     * Clears the stored rates and both traffic graphs. startConnection calls it before a new
     * connection, and onResume calls it when SettingsStore reports no connection.
     */
    @SuppressLint("SetTextI18n")
    public final void resetTraffic() {
        lastInRate = 0;
        lastOutRate = 0;
        inView.reset();
        outView.reset();
    }

    /**
     * Click handler for close buttons. It dismisses whatever dialog the shared field holds when
     * the click happens.
     */
    public final void onDialogDismiss(View view) {
        dialog.dismiss();
    }

    /**
     * Closes all drawers, but only when the start-side drawer is open.
     */
    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    // Shows the text up to the current typing position
    @SuppressLint("SetTextI18n")
    public final void typeTextStep(TextView view, String fullText, int position) {
        // Shows the first position + 1 characters, so position 0 shows one character; for "Hello"
        // and position 1 the view shows "He". Any exception, such as an index past the end of the
        // text, is swallowed so a late step cannot crash the UI thread.
        try {
            view.setText(fullText.substring(0, position + 1));
        } catch (Exception ignored) {
        }
    }

    /**
     * Syncs the controls with the service state. While SettingsStore.isActive() the server,
     * protocol, credential, spinner and switch controls are disabled, and the credential text
     * takes the notification colour. It then styles everything with the primary colour and hands
     * the active flag to updateConnectionUi. updateConnectionState and onResume both end up here.
     */
    @SuppressLint("SetTextI18n")
    public final void applyTheme() {
        boolean isConnected = SettingsStore.isActive();
        serverLayout.setEnabled(!isConnected);
        bottomLayout.setEnabled(!isConnected);
        usernameInput.setEnabled(!isConnected);
        passwordInput.setEnabled(!isConnected);
        serverSpinner.setEnabled(!isConnected);
        protocolSpinner.setEnabled(!isConnected);
        toggleSwitch.setEnabled(!isConnected);
        ipText2.setEnabled(!isConnected);
        ImageView trafficIcon = findViewById(ViewIds.statusIndicator);
        // The indicator follows forceRefresh, not the active flag above, so it stays red while a
        // connection is active but not yet reported as CONNECTED.
        trafficIcon.setColorFilter(forceRefresh ? Color.GREEN : Color.RED, PorterDuff.Mode.SRC_IN);

        // Apply text colors
        hostLabel.setTextColor(getConfig().getTextColor());
        configNameText.setTextColor(getConfig().getTextColor());
        usernameInput.setTextColor(isConnected ? getConfig().getNotificationColor() : getConfig().getTextColor());
        passwordInput.setTextColor(isConnected ? getConfig().getNotificationColor() : getConfig().getTextColor());
        usernameInput.setHintTextColor(getConfig().getNotificationColor());
        passwordInput.setHintTextColor(getConfig().getNotificationColor());
        ((TextView) findViewById(ViewIds.networkTypeText)).setText(NetworkUtils.getNetworkType());
        ((TextView) findViewById(ViewIds.localIpText)).setText(NetworkUtils.getLocalIpAddress());
        // applyThemeColor also sets the progress bar, loader and connect ring colours from
        // forceRefresh. It therefore overrides colours set just before it by
        // updateConnectionState.
        applyThemeColor(getConfig().getPrimaryColor());
        // The active flag is passed as updateConnectionUi's connectingState argument; that method
        // combines it with forceRefresh to choose between connected, connecting and idle visuals.
        updateConnectionUi(isConnected);
    }

    // Main method to handle the typing animation for the text
    public final void typeTextAnimation(String fullText, Handler handler, TextView view) {
        // Runs on the background thread started by showDialog. It posts one step per character and
        // sleeps 30 ms between posts, so "Hello" is typed in five steps over about 150 ms. Because
        // it sleeps, it must never run on the main thread. An interrupt only cuts a sleep short;
        // the loop continues.
        for (typingPosition = 0; typingPosition < fullText.length(); typingPosition++) {
            int position = typingPosition;
            handler.post(() -> typeTextStep(view, fullText, position));

            // Sleep for 30ms to create the animation effect
            try {
                Thread.sleep(30); // Adjust typing speed here
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Starts a connection with an explicit server value, which requestPkiAlias supplies as the
     * resolved alias. The user, password and profile come from the config, and four more options
     * are read from prefUtil. All of them are passed to submitConnectIntent along with the GUI
     * version string.
     */
    public final void submitConnect(String server) {
        // The resolved user is also written into prefUtil under a decoded key before the intent is
        // built.
        prefUtil.putString(StringDecoder.decode("", ""), getConfig().resolveSetting(USER_KEY));
        String user = getConfig().resolveSetting(USER_KEY);
        String pass = getConfig().resolveSetting(PASSWORD_KEY);
        String profile = getConfig().getProfile();
        String tcpKeepAlive = prefUtil.getString(StringDecoder.decode("", ""));
        String fragmentPacket = prefUtil.getString(StringDecoder.decode("", ""));
        String port = prefUtil.getString(StringDecoder.decode("", ""));
        String tcpReuseAddress = prefUtil.getString(StringDecoder.decode("", ""));
        submitConnectIntent(profile, null, tcpKeepAlive, tcpReuseAddress, fragmentPacket, user, pass, false, null, null, server, port, null, null, null, true, get_gui_version(StringDecoder.decode("", "")));
    }

    // Method to display the text in a dialog
    @SuppressLint("SetTextI18n")
    public final void showDialog(String type, String message) {
        // Check if dialog already exists
        if (dialog != null && dialog.isShowing()) {
            // Any dialog still held in the shared field is closed first so two message dialogs
            // never stack. This method touches views and creates a Handler, so it must run on the
            // main thread; showDialogOnUiThread exists so background callbacks can reach it.
            dialog.dismiss();
        }

        // Inflate the layout for the dialog
        View customDialogView = LayoutInflater.from(this).inflate(LayoutIds.dialogMessage, null);
        // The new dialog replaces the field, so the close button's onDialogDismiss acts on this
        // dialog until another method replaces it.
        dialog = new AlertDialog.Builder(this).create();

        // Set up views
        RelativeLayout rectangularView = customDialogView.findViewById(ViewIds.closeButton);
        TextView headerTextView = customDialogView.findViewById(ViewIds.headerText);
        TextView messageView = customDialogView.findViewById(ViewIds.messageText);
        TextView closeText = customDialogView.findViewById(ViewIds.closeText);

        messageView.setTextColor(getConfig().getTextColor());
        customDialogView.findViewById(ViewIds.dialogBackground).setBackgroundColor(getConfig().getPrimaryColor());
        rectangularView.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        closeText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        headerTextView.setText(type); // Set the header text
        closeText.setText(StringDecoder.decode("", ""));
        customDialogView.findViewById(ViewIds.optionalView).setVisibility(View.GONE);
        // Close button click listener
        rectangularView.setOnClickListener(this::onDialogDismiss);

        // For one decoded header value the close button is hidden; together with
        // setCancelable(false) below, that dialog has no user control to close it, and only code
        // that dismisses the field closes it.
        if (type.equals(StringDecoder.decode("", ""))) {
            rectangularView.setVisibility(View.GONE);
        }
        // Created on the calling thread, which is the main thread here, so the typing thread's
        // posts update messageView on the UI thread.
        Handler handler = new Handler();
        // Creating and starting the thread for the typing animation
        new Thread(() -> typeTextAnimation(message, handler, messageView)).start();

        // Show dialog
        dialog.setView(customDialogView);
        // Back press and outside taps do not close the dialog; the close button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    /**
     * Adds the latest rates to the graphs only while the activity is visible, as tracked by
     * onStart and onStop; ticks that arrive while stopped are dropped, not queued.
     */
    public final void updateTrafficCounters() {
        if (!isStopped) {
            inView.addValue(lastInRate);
            outView.addValue(lastOutRate);
        }
    }

    /**
     * Confirm handler of showLoadingDialog2. It opens the in-app web page with the link stored
     * under KEY_CONFIG_LINK, then dismisses the shared dialog.
     */
    public final void openWebPage(View view) {
        startActivity(new Intent(OpenVPNClient.this, webActivity.class).putExtra(StringDecoder.decode("", ""), getPref().getString(KEY_CONFIG_LINK, "")));
        dialog.dismiss();
    }

    /**
     * Maps the five mode radio ids to indexes 0 to 4, and any other id to 0. onModeSelected stores
     * the index and uses it to pick a title from MODE_TITLES, so this mapping and those arrays
     * must stay the same length.
     */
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
    public final void typeSecondText(TextView view, String fullText, int position) {
        // Same prefix logic as typeTextStep, used for the second typing animation; an index past
        // the end is swallowed.
        try {
            view.setText(fullText.substring(0, position + 1));
        } catch (Exception ignored) {
        }
    }
    /**
     * Counts whole days from now to a date string. The date is split by a decoded separator into
     * year, month and day, and the month is turned from 1-based into Calendar's 0-based value.
     * Both calendars keep the current time of day, so the millisecond difference divided by
     * 86,400,000 drops any partial day; a target 36 hours ahead gives 1. Text that is not numeric,
     * or that has fewer than three parts, throws to the caller.
     */
    public final String daysUntilDate(String dateString) {
        // Anything after the first space, such as a time part, is dropped before splitting.
        if (dateString.contains(" ")) dateString = dateString.split(" ")[0];
        String[] parts = dateString.split(StringDecoder.decode("", ""));
        Calendar targetDate = Calendar.getInstance();
        targetDate.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));

        Calendar today = Calendar.getInstance();
        // The target is built before today, so the difference is a few milliseconds short of a
        // whole number of days.
        long diffInMillis = targetDate.getTimeInMillis() - today.getTimeInMillis();

        // Integer division truncates toward zero, so past dates give zero or negative counts.
        return String.format(StringDecoder.decode("", ""), diffInMillis / (1000 * 60 * 60 * 24));
    }
    // Main method to handle the typing animation for the second text
    public final void typeSecondAnimation(String fullText, Handler handler, TextView view) {
        // Background-thread loop like typeTextAnimation, posting typeSecondText steps 30 ms apart
        // through the handler supplied by showLoadingDialog2.
        for (secondTypingPosition = 0; secondTypingPosition < fullText.length(); secondTypingPosition++) {
            int position = secondTypingPosition;
            handler.post(() -> typeSecondText(view, fullText, position));

            // Sleep for 30ms to create the animation effect
            try {
                Thread.sleep(30); // Adjust typing speed here
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Cancel handler of showAlertDialog. It disconnects when the tunnel service reports an active
     * VPN and closes the shared dialog; showAlertDialog has already called resetConnectionStats
     * once before showing.
     */
    public final void onConnectClick(View view) {
        if (PrideVexService.isVpnActive()) {
            resetConnectionStats();
        }
        dialog.dismiss();
    }

    /**
     * Confirm handler of showAlertDialog. After the optional disconnect it starts restartToLogin,
     * which opens the login screen and finishes this activity three seconds later.
     */
    public final void onStopClick(View view) {
        if (PrideVexService.isVpnActive()) {
            resetConnectionStats();
        }
        // restartToLogin(false) stores a false reset state; the dialog is dismissed here straight
        // away, not after the delay.
        restartToLogin(false);
        dialog.dismiss();
    }

    /**
     * Reads a Settings.Secure value named by a decoded string; startNetworkCheck adds it to the
     * stored device info.
     */
    public final String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), StringDecoder.decode("", ""));
    }

    /**
     * The delayed refresh that scheduleStatsRefresh posts 16 s after it is requested. It re-runs
     * the account check, queues the delayed subscription fetch and arms the auto-stop timer.
     * Exceptions are swallowed. The finally block clears both guard flags, so a later
     * scheduleStatsRefresh can queue the next round.
     */
    public final void safeRefresh() {
        if (isBusy) return;  // If busy, ignore the refresh request

        isBusy = true;  // Set busy state
        try {
            // These calls run in this order on the main thread; the network check only starts its
            // client, and its callbacks come later.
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

    /**
     * Copies fields from each object of a JSON array into the config. Every object writes the same
     * setters, so with several objects the last one wins. A missing key throws JSONException,
     * which shows a toast but keeps the setters already applied. A non-numeric port throws
     * NumberFormatException, which this catch does not handle.
     */
    public final void importServers(String jsonData) {
        try {
            JSONArray settingsArray = new JSONArray(jsonData.trim());
            // Called only with arrays taken from a parsed configuration, by the remote syncs, the
            // file import and the first-run import.
            for (int i = 0; i < settingsArray.length(); i++) {
                JSONObject settings = settingsArray.getJSONObject(i);
                getConfig().setCipher(settings.getString(StringDecoder.decode("", "")));
                getConfig().setSplitTunnel(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setAdsEnabled(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setVisible(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setDisconnectFlag(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setHostname(settings.getString(StringDecoder.decode("", "")));
                getConfig().setPerAppProxy(settings.getBoolean(StringDecoder.decode("", "")));
                getConfig().setLastProfileKey(settings.getString(StringDecoder.decode("", "")));
                // An empty port string is replaced by a decoded default before Integer.parseInt,
                // so an empty value never reaches the parser.
                getConfig().setPortNumber(Integer.parseInt(settings.getString(StringDecoder.decode("", "")).isEmpty() ? StringDecoder.decode("", "") : settings.getString(StringDecoder.decode("", ""))));
                getConfig().setCustomDns(settings.getString(StringDecoder.decode("", "")));
                getConfig().setDnsServers(settings.getString(StringDecoder.decode("", "")));
                getConfig().setStatusCode(settings.getInt(StringDecoder.decode("", "")));
                getConfig().setBypassApps(settings.getBoolean(StringDecoder.decode("", "")));
                // The last field is optional: when the key is absent, a decoded default is stored
                // instead of throwing.
                getConfig().setAccessToken(settings.has(StringDecoder.decode("", "")) ? settings.getString(StringDecoder.decode("", "")) : StringDecoder.decode("", ""));
            }
        } catch (JSONException e) {
            // The toast shows the parser's message; fields set before the failing key keep their
            // new values.
            NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Callback of the StateWatcher started in loadGeoFiles. A RECHECK state re-runs the account
     * check, and a RESYNC state queues a delayed subscription fetch unless a remote sync is
     * already running.
     */
    public final void onStateChanged(int state) {
        if (state == StateWatcher.STATE_RECHECK) {
            // Both conditions must hold: forceRefresh, meaning the last report was CONNECTED, and
            // a configuration present in the config.
            if (forceRefresh && getConfig().hasConfig()) {
                // Only run the network check if a config has been imported
                startNetworkCheck();
            }
        } else if (state == StateWatcher.STATE_RESYNC) {
            // isSyncing keeps a RESYNC from starting a second fetch while syncServerData or
            // syncRemoteConfig is in flight.
            if (!isSyncing) scheduleDelayedClose();
        }
    }

    public TextView protocolTitleText;
    public TextView serverTitleText;
    public TextView upperInfoText;
    public TextView lowerInfoText;
    public TextView headlineText;

    public TextView statusText;
    public TextView messageText;
    /**
     * Loop counter for typeText(String, TextView), written from the loading dialog's typing
     * thread.
     */
    public int typingIndex = 0;

    public ImageView resetIcon;

    /**
     * Maps an integer field of a server entry to a label: 0, 1 and 2 each have their own decoded
     * text, and any other value gets a fallback. A missing or non-numeric field throws
     * JSONException, which refreshServerView catches.
     */
    public final String getServerTypeText(JSONObject server) throws JSONException {
        if (server.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        }
        if (server.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (server.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        return StringDecoder.decode("", "");
    }

    /**
     * Applies one state report on the main thread, where onStateChanged posts it. forceRefresh is
     * set first so that applyTheme, applyThemeColor and the traffic code see the new state. Each
     * state then gets its own colours, and the theme is reapplied. A CONNECTED report also runs a
     * one-time setup, while specific status texts trigger a reload or a failure toast.
     */
    public final void updateConnectionState(ConnectState state, String status) {
        forceRefresh = state.equals(ConnectState.CONNECTED);
        this.statusText.setText(status);
        // Only the CONNECTED status is shown upper-cased; other states keep the text as reported.
        if (state.equals(ConnectState.CONNECTED)) {

            this.statusText.setText(status.toUpperCase());
            rescheduleTrafficTick(); // the traffic tick (trafficRunnable) runs while connected
            this.statusText.setTextColor(ContextCompat.getColor(this, ColorIds.colorConnected));
            this.progressBar.setColor(ContextCompat.getColor(this, ColorIds.colorConnected));
            this.loadingView.setColor(ContextCompat.getColor(this, ColorIds.colorConnected));
        } else if (state.equals(ConnectState.DISCONNECTED)) {
            this.statusText.setTextColor(ContextCompat.getColor(this, ColorIds.colorNight));
            this.loadingView.setColor(ContextCompat.getColor(this, ColorIds.colorNight));
            this.progressBar.setColor(this.defaultColor);
            resetConnectingUi(true);
        } else if (state.equals(ConnectState.CONNECTING)) {
            this.progressBar.setColor(ContextCompat.getColor(this, ColorIds.colorConnecting));
            this.loadingView.setColor(ContextCompat.getColor(this, ColorIds.colorConnecting));
            this.statusText.setTextColor(ContextCompat.getColor(this, ColorIds.colorConnecting));
        } else if (state.equals(ConnectState.WAITING)) {
            this.statusText.setTextColor(ContextCompat.getColor(this, ColorIds.colorWaiting));
            this.progressBar.setColor(ContextCompat.getColor(this, ColorIds.colorWaiting));
            this.loadingView.setColor(ContextCompat.getColor(this, ColorIds.colorWaiting));
        }
        // applyTheme runs last and, through applyThemeColor, resets the progress bar and loader to
        // the connected colour or the primary colour. The per-state colours set above therefore
        // stay visible only on the status text.
        applyTheme();
        if (forceRefresh) {
            // Runs only on the first connected report until the stored flag is cleared again
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                getEditor().putInt(StringDecoder.decode("", ""), 1).apply();
                // The log line appears only when a stored string is non-empty; its newlines are
                // replaced by a decoded string so it fits on one log row.
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {
                    addlogInfo(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), "").replace("\n", StringDecoder.decode("", "")));
                }
                // loadGeoFiles re-runs the account check and starts a state watcher if none is
                // running; scheduleStatsRefresh queues the 16 s refresh round.
                loadGeoFiles();
                scheduleStatsRefresh();
            }
        } else if (status.equals(resString(StringRes.statusDisconnected))) {
            getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
            // When a stored boolean is set, a disconnect also reloads the configurations.
            if (getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                reLoad_Configs();
            }
        } else if (status.equals(resString(StringRes.statusFailed))) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            resetConnectingUi(true);
        }
    }

    /**
     * Stops the arrow rotation that startLoadingAnimation started before hiding the sheet, so no
     * infinite animation keeps running on a hidden view.
     */
    public final void hideConnectSheet() {
        if (this.connectArrow != null) {
            this.connectArrow.clearAnimation();
        }
        this.connectSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Applies an accent colour across the main screen: labels, indicators, spinner panels,
     * credential boxes, icons, the log list and the drawer. Text colour, highlight colour and
     * night mode come from the config. The progress bar, loader and connect ring use the connected
     * colour while forceRefresh is set, and the accent otherwise. It is called from applyTheme
     * with the primary colour, and from the colour chooser callbacks with the chosen one.
     */
    public final void applyThemeColor(int color) {
        this.titleText.setTextColor(getConfig().getTextColor());
        this.upperInfoText.setTextColor(getConfig().getTextColor());
        this.lowerInfoText.setTextColor(getConfig().getTextColor());
        ((TextView) findViewById(ViewIds.accentTitle)).setTextColor(color);
        ((TextView) findViewById(ViewIds.plainTitle)).setTextColor(getConfig().getTextColor());
        findViewById(ViewIds.protocolMarker).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.protocolIndicator).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.serverIndicator).setBackgroundTintList(ColorStateList.valueOf(color));
        // Night mode picks the dark drawables and light mode the light ones; the same choice is
        // repeated for each themed panel below.
        findViewById(ViewIds.serverPanel).setBackgroundResource(getConfig().isNightMode() ? DrawableIds.panelDark : DrawableIds.panelLight);
        findViewById(ViewIds.protocolPanel).setBackgroundResource(getConfig().isNightMode() ? DrawableIds.panelDark : DrawableIds.panelLight);
        findViewById(ViewIds.usernameBox).setBackgroundResource(getConfig().isNightMode() ? DrawableIds.inputDark : DrawableIds.inputLight);
        findViewById(ViewIds.passwordBox).setBackgroundResource(getConfig().isNightMode() ? DrawableIds.inputDark : DrawableIds.inputLight);
        findViewById(ViewIds.sheetHeader).setBackgroundColor(ContextCompat.getColor(this, getConfig().isNightMode() ? ColorIds.backgroundDark : ColorIds.backgroundLight));
        findViewById(ViewIds.themedButton).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, getConfig().isNightMode() ? ColorIds.buttonDark : ColorIds.buttonLight)));
        // While connected, the ring keeps the connected colour even when the user is previewing a
        // new accent.
        findViewById(ViewIds.connectRing).setBackgroundTintList(ColorStateList.valueOf(forceRefresh ? ContextCompat.getColor(this, ColorIds.colorConnected) : color));
        this.progressBar.setColor(forceRefresh ? ContextCompat.getColor(this, ColorIds.colorConnected) : color);
        this.loadingView.setColor(forceRefresh ? ContextCompat.getColor(this, ColorIds.colorConnected) : color);
        findViewById(ViewIds.serverAccent).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.protocolAccent).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.accentDivider).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.usernameAccent).setBackgroundTintList(ColorStateList.valueOf(color));
        findViewById(ViewIds.passwordAccent).setBackgroundTintList(ColorStateList.valueOf(color));
        ((TextView) findViewById(ViewIds.serverLabel)).setTextColor(color);
        ((TextView) findViewById(ViewIds.protocolHint)).setTextColor(color);
        ((TextView) findViewById(ViewIds.serverHint)).setTextColor(color);
        ((TextView) findViewById(ViewIds.protocolLabel)).setTextColor(color);
        ((TextView) findViewById(ViewIds.accountBadge)).setTextColor(color);
        ((TextView) findViewById(ViewIds.serverBadge)).setTextColor(color);
        this.headlineText.setTextColor(color);
        // The highlight colour fills label backgrounds and icon tints, separate from the accent
        // used for text and bars.
        this.resetIcon.setBackgroundColor(getConfig().getHighlightColor());
        findViewById(ViewIds.serverLabel).setBackgroundColor(getConfig().getHighlightColor());
        findViewById(ViewIds.protocolLabel).setBackgroundColor(getConfig().getHighlightColor());
        findViewById(ViewIds.accountBadge).setBackgroundColor(getConfig().getHighlightColor());
        findViewById(ViewIds.serverBadge).setBackgroundColor(getConfig().getHighlightColor());
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
        ((ImageView) findViewById(ViewIds.serverIcon)).setColorFilter(getConfig().getHighlightColor(), mode);
        ((ImageView) findViewById(ViewIds.protocolIcon)).setColorFilter(getConfig().getHighlightColor(), mode);
        ((ImageView) findViewById(ViewIds.usernameIcon)).setColorFilter(color);
        ((ImageView) findViewById(ViewIds.passwordIcon)).setColorFilter(color);
        findViewById(ViewIds.connectBase).setBackgroundTintList(ColorStateList.valueOf(getConfig().getHighlightColor()));
        ((ImageView) findViewById(ViewIds.toolsButton)).setColorFilter(getConfig().getTextColor(), mode);
        this.menuButton.setColorFilter(getConfig().getTextColor(), mode);
        this.resetIcon.setColorFilter(getConfig().getTextColor(), mode);
        this.statusIcon.setColorFilter(getConfig().isNightMode() ? Color.WHITE : Color.BLACK, mode);
        this.logList.setBackgroundColor(getConfig().getHighlightColor());
        findViewById(ViewIds.connectSheetContent).setBackgroundColor(getConfig().getToolbarColor());
        this.connectArrow.setColorFilter(getConfig().getTextColor(), mode);
        // The drawer styling is wrapped so that a failure there, such as a missing header view,
        // does not escape the method.
        try {
            this.navigationView.getHeaderView(0).findViewById(ViewIds.navHeaderBackground).setBackgroundColor(color);
            this.navigationView.setItemTextColor(ColorStateList.valueOf(getConfig().getTextColor()));
            this.navigationView.setItemIconTintList(ColorStateList.valueOf(color));
            this.navigationView.setBackgroundResource(getConfig().isNightMode() ? DrawableIds.drawerDark : DrawableIds.drawerLight);
        } catch (Exception ignored) {
        }
    }

    /**
     * Records in the config whether any of the paths LaunchHelper checks exists; failures are
     * ignored. It runs in onCreate and again on every resume.
     */
    public final void applyDefaults() {
        try {
            getConfig().setPathDetected(LaunchHelper.anyPathExists());
        } catch (Exception unused) {
        }
    }


    /**
     * Binds the main-screen views, restores stored inputs and selections, and attaches the view
     * listeners. It must run after the service binding and import in onCreate, and before
     * registerBackHandler and setupMenu, which use the sheets and drawer it sets up.
     */
    public final void initViews() {

        // initDrawer runs right after so the navigation view and drawer exist before any theming
        // touches them.
        this.resetIcon = findViewById(ViewIds.resetButton);
        initDrawer();
        this.serverTitleText = findViewById(ViewIds.serverTitle);
        this.protocolTitleText = findViewById(ViewIds.protocolTitle);
        // hostLabel and configNameText are looked up from the same ids as the two title fields
        // above, so they are aliases, not separate views.
        this.hostLabel = findViewById(ViewIds.serverTitle);
        this.configNameText = findViewById(ViewIds.protocolTitle);
        serverLayout = findViewById(ViewIds.serverLayout);

        this.bottomLayout = findViewById(ViewIds.protocolLayout);
        this.loadingView = findViewById(ViewIds.rotateLoading);
        this.connectButton = findViewById(ViewIds.connectButton);
        this.progressBar = findViewById(ViewIds.circleProgress);
        this.headlineText = findViewById(ViewIds.headlineText);
        this.upperInfoText = findViewById(ViewIds.upperInfoText);
        this.lowerInfoText = findViewById(ViewIds.lowerInfoText);
        this.statusText = findViewById(ViewIds.statusText);
        this.messageText = findViewById(ViewIds.messageText);
        this.titleText = findViewById(ViewIds.messageText);
        // A blank dialog is stored so the shared field is never null when a dismiss handler runs.
        this.dialog = new AlertDialog.Builder(this).create();
        this.usernameInput = findViewById(ViewIds.usernameInput);
        this.passwordInput = findViewById(ViewIds.passwordInput);
        // These constructed graph views are immediately replaced by the instances found in the
        // layout on the next lines; only the layout's views are drawn.
        this.inView = new LinearInView(this);
        this.outView = new LinearOutView(this);
        this.inView = findViewById(ViewIds.inView);
        this.outView = findViewById(ViewIds.outView);
        this.inRateText = findViewById(ViewIds.inText);
        this.uploadText = findViewById(ViewIds.outText);
        this.ipText = findViewById(ViewIds.ipText);
        this.ipText2 = findViewById(ViewIds.ipText2);
        this.profileNameText = findViewById(ViewIds.profileNameText);
        this.accountText = findViewById(ViewIds.accountTitle);
        this.toggleSwitch = findViewById(ViewIds.toggleSwitch);
        this.durationText = findViewById(ViewIds.durationText);
        this.downloadText = findViewById(ViewIds.downloadText);
        this.downloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        this.durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        this.accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        ((TextView) findViewById(ViewIds.smallCaption)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
        this.inRateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        this.uploadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        this.headlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        this.upperInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        this.lowerInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        // Both credential fields are made non-focusable and non-clickable, so the user cannot type
        // in them; their text comes from storage.
        this.usernameInput.setFocusable(false);
        this.usernameInput.setClickable(false);
        this.passwordInput.setFocusable(false);
        this.passwordInput.setClickable(false);
        // The stored value is set before the watcher is attached, so restoring the text does not
        // write it straight back.
        this.usernameInput.setText(getPref().getString(StringTable.KEY_USERNAME, ""));
        // Every change stores the trimmed field text, replacing the stored username as a whole.
        this.usernameInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = usernameInput.getText().toString().trim();
                getEditor().putString(StringTable.KEY_USERNAME, username).apply();
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Same pattern for the password: restore first, then attach a watcher that stores the
        // trimmed text on every change.
        this.passwordInput.setText(getPref().getString(StringTable.KEY_PASSWORD, ""));
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordInput.getText().toString().trim();
                getEditor().putString(StringTable.KEY_PASSWORD, password).apply();
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        // The log list's adapter is given the same layout manager the list uses, so it can scroll
        // the list itself.
        this.logList = findViewById(ViewIds.logList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.logAdapter = new HistoryAdapter(layoutManager, this);
        this.logList.setAdapter(this.logAdapter);
        this.logList.setLayoutManager(layoutManager);
        View sheet = findViewById(ViewIds.logSheet);
        View connectSheetView = findViewById(ViewIds.connectSheet);
        this.connectArrow = findViewById(ViewIds.connectArrow);
        this.bottomSheet = BottomSheetBehavior.from(sheet);
        this.connectSheet = BottomSheetBehavior.from(connectSheetView);
        // The connect sheet starts hidden; only startLoadingAnimation shows it.
        this.connectSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        this.statusIcon = findViewById(ViewIds.statusIcon);
        this.sheetArrow = findViewById(ViewIds.sheetArrow);
        this.menuButton = findViewById(ViewIds.menuButton);
        this.menuButton.setOnClickListener(this::showMainMenu);
        findViewById(ViewIds.sheetHeader).setOnClickListener(this::toggleBottomSheet);
        this.serverSpinner = findViewById(ViewIds.serverSpinner);
        this.protocolSpinner = findViewById(ViewIds.protocolSpinner);
        // Both spinners list fixed string arrays from StringTable.
        this.serverSpinner.setAdapter(new StringSpinnerAdapter(this, StringTable.SERVER_ITEMS));
        this.protocolSpinner.setAdapter(new StringSpinnerAdapter(this, StringTable.PROTOCOL_ITEMS));
        // Stored positions are restored before the listeners exist, so the restore itself does not
        // store or reload anything here.
        this.serverSpinner.setSelection(getPref().getInt(StringTable.KEY_SERVER_SPINNER_POSITION, 0));
        this.protocolSpinner.setSelection(getPref().getInt(StringTable.KEY_PROTOCOL_SPINNER_POSITION, 0));
        // A new selection is stored first, then reLoad_Configs rebuilds the configurations from
        // the new choice.
        this.serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getEditor().putInt(StringTable.KEY_SERVER_SPINNER_POSITION, position).apply();
                reLoad_Configs();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getEditor().putInt(StringTable.KEY_PROTOCOL_SPINNER_POSITION, position).apply();
                reLoad_Configs();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The arrow's rotation records the sheet state: 0 when collapsed, 180 when expanded.
        // toggleBottomSheet reads that rotation to decide which way to move the sheet.
        this.bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomView, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetArrow.animate().setDuration(200).rotation(0.0f);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetArrow.animate().setDuration(200).rotation(180.0f);
                    // On expand, the log scrolls to its newest entry.
                    logAdapter.scrollToEnd();
                }
            }

            @Override
            public void onSlide(View bottomView, float slideOffset) {
            }
        });
        // The reset icon reruns refreshConfigView; the tools button opens the overflow menu
        // handled by handleOverflowItem.
        this.resetIcon.setOnClickListener(this::onResetClick);
        findViewById(ViewIds.toolsButton).setOnClickListener(this::showToolsMenu);


    }

    /**
     * Posts a high-priority notification whose tap opens the launch intent from VpnSettings. The
     * title argument appears only in the expanded big-text style; the collapsed title is a decoded
     * string. syncRemoteConfig uses it with id 3, so a new sync notice replaces the previous one.
     */
    public final void showNotification(int iconRes, String title, String message, int notificationId) {
        Notification.Builder builder = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.largeIcon))
                .setSmallIcon(iconRes)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(message)
                .setAutoCancel(true);
        // BigTextStyle shows the full message when expanded, where the collapsed view would cut it
        // to one line.
        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(message);
        builder.setStyle(style);
        Intent launchIntent = getIntent();
        TaskStackBuilder.create(this).addNextIntent(launchIntent);
        // The pending intent comes from VpnSettings, not from the TaskStackBuilder created just
        // above.
        builder.setContentIntent(VpnSettings.getLaunchPendingIntent(this));
        // The manager is looked up by a decoded service name and null-checked before each use.
        NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
        // From Android O, a notification needs a channel: the channel is created or refreshed here
        // with vibration and a cyan light, and the builder is given a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(StringRes.channelName);
            ChannelSetup.prepare();
            NotificationChannel channel = ChannelFactory.create(StringDecoder.decode("", ""), name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(resString(StringRes.channelDescription));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);
            builder.setChannelId(StringDecoder.decode("", ""));
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        } else {
            // Before Android O there are no channels, so sound, vibration and lights are requested
            // through the builder defaults.
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }

    /**
     * Sets up the navigation drawer: header texts, the auto-reconnect checkbox, the drawer-slide
     * effect and the item listener. The content layer shrinks and slides with the drawer, and the
     * logo flips on each open or close.
     */
    public final void initDrawer() {
        this.navigationView = findViewById(ViewIds.navigationView);
        this.drawerLayout = findViewById(ViewIds.drawerLayout);
        this.contentLayout = findViewById(ViewIds.contentLayout);
        View headerView = this.navigationView.getHeaderView(0);
        TextView nameView = headerView.findViewById(ViewIds.navHeaderName);
        TextView expiredView = headerView.findViewById(ViewIds.navHeaderExpiry);
        TextView extraView = headerView.findViewById(ViewIds.navHeaderExtra);
        // The name and expiry lines get opposite colours in each theme: white and black in night
        // mode, swapped in light mode.
        nameView.setTextColor(getConfig().isNightMode() ? Color.WHITE : Color.BLACK);
        expiredView.setTextColor(!getConfig().isNightMode() ? Color.WHITE : Color.BLACK);
        nameView.setText(getResources().getString(StringRes.navHeaderTitle));
        expiredView.setText(getResources().getString(StringRes.navHeaderSubtitle));
        // The checkbox is created in code and set as the menu item's action view; the cast relies
        // on getActionView returning that same CheckBox.
        this.autoReconnectBox = (CheckBox) this.navigationView.getMenu().findItem(ViewIds.autoReconnectItem)
                .setActionView(new CheckBox(this)).getActionView();
        // The stored state is set before the listener is attached, so restoring it does not call
        // onToggleChanged.
        this.autoReconnectBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        this.autoReconnectBox.setOnCheckedChangeListener(this::onToggleChanged);
        this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    // Each open and each close flips the logo by 180 degrees. logoImage is set
                    // later, by setupMenu, so a callback before that throws and is caught.
                    if (logoImage.getRotation() == 0.0f) {
                        logoImage.animate().setDuration(200).rotation(180.0f);
                    } else {
                        logoImage.animate().setDuration(200).rotation(0.0f);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content shrinks by up to 30 percent as the drawer opens. For a 300 px
                // drawer, a 1000 px content view and a slideOffset of 1.0, the scale is 0.7 and
                // the translation is 300 - 1000 * 0.3 / 2 = 150.
                float scaleLoss = 0.3f * slideOffset;
                float contentScale = 1.0f - scaleLoss;
                contentLayout.setScaleX(contentScale);
                contentLayout.setScaleY(contentScale);
                float maxTranslation = drawerView.getWidth() * slideOffset;
                float maxContentOffset = contentLayout.getWidth() * scaleLoss / 2.0f;
                // Scaling around the centre moves the content's left edge inward by width *
                // scaleLoss / 2, so that amount is subtracted to keep the left edge against the
                // drawer's right edge.
                float translation = maxTranslation - maxContentOffset;
                contentLayout.setTranslationX(translation);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    if (logoImage.getRotation() == 0.0f) {
                        logoImage.animate().setDuration(200).rotation(180.0f);
                    } else {
                        logoImage.animate().setDuration(200).rotation(0.0f);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // Item taps go to onNavigationItemSelected on this activity.
        this.navigationView.setNavigationItemSelectedListener(this);

    }

    /**
     * Only the start-side drawer is checked; the back handler and onResume rely on this.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Asks the TrafficBridge for a server message and shows it in a dialog when the bridge reports
     * success. onCreate runs it 15 s after startup. The request is only made while a network is
     * available; otherwise nothing happens and nothing is retried.
     */
    public final void fetchServerConfig() {
        TrafficBridge trafficBridge = new TrafficBridge(OpenVPNClient.this, getConfig().getServerMode(), forceRefresh, getConfig());
        // Both outcomes end by calling cancelJob, so the bridge delivers at most one handled
        // result.
        trafficBridge.setListener(new TrafficBridge.ConfigListener() {
            @Override
            public void onError(String msg) {
                trafficBridge.cancelJob();
            }

            @Override
            public void onConfig(boolean success, String message) {
                // The dialog goes through showDialogOnUiThread because the listener may be called
                // off the main thread.
                try {
                    if (success) {
                        showDialogOnUiThread(StringDecoder.decode("", ""), message);
                    }
                } finally {
                    trafficBridge.cancelJob();
                }

            }


        });


        // Exceptions from starting the request are ignored; the listener then never fires.
        if (NetworkUtils.isNetworkAvailable(OpenVPNClient.this)) {
            try {
                trafficBridge.requestWhenOnline();
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Fills the network panel from the stored network entry at getNetworkPositionN: name,
     * subtitle, type label, icon and the matching mode radio button. It then reloads the
     * configurations and refreshes the spinners and the server panel. A JSONException just shows
     * the panel. Any other failure resets the stored network position to 0, so the next refresh
     * reads the first entry.
     */
    public final void refreshConfigView() {
        try {
            // The network panel follows the server panel: if the server layout is gone, this one
            // is hidden too.
            bottomLayout.setVisibility(serverLayout.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
            // When the server title is hidden, the panel stays hidden and nothing else is loaded.
            if (hostLabel.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.GONE);
                return;
            }
            // getNetworkPositionN must be a valid index into the loaded network array; an index
            // out of range throws JSONException.
            JSONObject network = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
            configNameText.setText(network.getString(StringDecoder.decode("", "")));
            final TextView top = findViewById(ViewIds.configTypeText);
            TextView bot = findViewById(ViewIds.configSubtitleText);
            // The subtitle comes from a string field when it exists and is non-empty, and
            // otherwise from the hostKey string resource.
            if (network.has(StringDecoder.decode("", ""))
                    && !network.getString(StringDecoder.decode("", "")).isEmpty()) {
                bot.setText(network.getString(StringDecoder.decode("", "")));
            } else {
                bot.setText(StringRes.hostKey);
            }
            // The label from describeErrorCode drives both the type text and the radio choice
            // below.
            final String errorCode = describeErrorCode(network);
            // Labels containing a decoded marker are shown as a fixed text instead of the raw
            // label.
            if (errorCode.contains(StringDecoder.decode("", ""))) {
                top.setText(StringDecoder.decode("", ""));
            } else {
                top.setText(errorCode);
            }


            // The icon is an asset whose file name is built from one of the entry's fields.
            // try-with-resources closes the stream; a missing asset only leaves the previous icon
            // in place.
            try (InputStream stream = getAssets()
                    .open(StringDecoder.decode("", "")
                            + network.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {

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
            // Both extra status texts start hidden; the branches below only change their content.
            findViewById(ViewIds.configWarningText).setVisibility(View.GONE);
            findViewById(ViewIds.configStatusText).setVisibility(View.GONE);
            // Select the radio button that matches the configuration type
            if (errorCode.equals(StringDecoder.decode("", ""))) {
                // modeGroup.check calls onModeSelected only when the checked id changes, and
                // onModeSelected itself calls refreshConfigView, so the two alternate until the
                // checked id stops changing.
                modeGroup.check(ViewIds.modeRadioMain);
            } else if (errorCode.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.modeRadioAlt);
            } else if (errorCode.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.modeRadioExtra);
            } else {
                // Labels outside the three known ones fall back on an integer field: values 2 and
                // 3 choose the default radio, and everything else the other one.
                if (network.getInt(StringDecoder.decode("", "")) == 2 || network.getInt(StringDecoder.decode("", "")) == 3) {
                    modeGroup.check(ViewIds.modeRadioDefault);
                    TextView defaultSubErrText = findViewById(ViewIds.configStatusText);
                    defaultSubErrText.setText(StringDecoder.decode("", ""));
                } else {
                    modeGroup.check(ViewIds.modeRadioOpenVpn);
                    TextView openVpnSubErrText = findViewById(ViewIds.configStatusText);
                    openVpnSubErrText.setText(StringDecoder.decode("", ""));
                }
                findViewById(ViewIds.configWarningText).setVisibility(View.GONE);
                findViewById(ViewIds.configStatusText).setVisibility(View.GONE);
                findViewById(ViewIds.configDetailsPanel).setVisibility(View.VISIBLE);
            }

            // On success the panel is shown, and the configurations, spinners and server panel are
            // refreshed in that order; refreshServerView also re-runs updateSpinnerVisibility.
            bottomLayout.setVisibility(View.VISIBLE);
            reLoad_Configs();
            updateSpinnerVisibility();
            refreshServerView();

        } catch (JSONException e) {
            // A malformed network entry leaves the stored position as it is and only makes the
            // panel visible.
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            bottomLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            // Any other exception, for example an empty array, resets the stored network position
            // to 0.
            getEditor().putInt(StringTable.KEY_NETWORK_POSITION, 0).apply();
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the subscription data and stores the name, description and both configuration
     * strings it returns, changing only values that are non-empty and different. On success it
     * also shows a dialog. autoConnect is true while the listener is attached and is cleared by
     * the callbacks and just before the fetch starts. Without a network only a toast is shown, and
     * autoConnect stays true.
     */
    public final void fetchSubscription() {
        SubscriptionFetcher subscriptionFetcher = new SubscriptionFetcher(OpenVPNClient.this, getConfig().getServerMode(), forceRefresh, getConfig());
        // Set before the fetch so onCreate and onResume do not queue another auto-connect while
        // the listener is being attached.
        autoConnect = true;
        subscriptionFetcher.setListener(new SubscriptionFetcher.Listener() {

            @Override
            public void onError(String msg) {
                // An error clears the flag and cancels the fetch in finally, whatever happens in
                // between.
                try {
                    autoConnect = false;
                } finally {
                    subscriptionFetcher.cancelFetch();
                }
            }

            @Override
            public void onConfig(boolean success, String password, String ovpnConfig, String name, String description, boolean show_openvpn, String v2rayConfig) {
                try {
                    autoConnect = false;
                    getConfig().setShowOpenVpn(show_openvpn);
                    // An empty name never overwrites the stored one, and an unchanged name skips
                    // both writes, so the description only changes together with a new name.
                    if (!name.isEmpty()) {
                        if (!name.equals(getPref().getString(StringTable.KEY_SUBSCRIPTION_NAME, ""))) {
                            getEditor().putString(StringTable.KEY_SUBSCRIPTION_NAME, name).apply();
                            getEditor().putString(StringTable.KEY_SUBSCRIPTION_DESCRIPTION, description).apply();
                        }
                    }
                    // Each configuration string is stored only when it is non-empty and differs
                    // from the stored copy.
                    if (!v2rayConfig.isEmpty()) {
                        if (!v2rayConfig.equals(getPref().getString(StringTable.KEY_V2RAY_CONFIG, ""))) {
                            getEditor().putString(StringTable.KEY_V2RAY_CONFIG, v2rayConfig).apply();
                        }
                    }
                    if (!ovpnConfig.isEmpty()) {
                        if (!ovpnConfig.equals(getPref().getString(StringTable.KEY_OVPN_CONFIG, ""))) {
                            getEditor().putString(StringTable.KEY_OVPN_CONFIG, ovpnConfig).apply();
                        }
                    }
                    // The dialog's message is the password string the fetcher returned.
                    if (success) {
                        showDialogOnUiThread(StringDecoder.decode("", ""), password);
                    }
                } finally {
                    subscriptionFetcher.cancelFetch();
                }


            }
        });

        if (NetworkUtils.isNetworkAvailable(OpenVPNClient.this)) {
            try {
                // Cleared before the fetch starts, so with a network onCreate goes on to call
                // scheduleAutoConnect.
                autoConnect = false;
                subscriptionFetcher.startFetch();
            } catch (Exception ignored) {
            }
            return;
        }
        // Offline, only this toast appears and autoConnect is left true, which keeps onCreate from
        // scheduling the saved-config restore.
        NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Fills the server panel from the stored server entry: title, subtitle, type label, icon and a
     * background chosen by the entry's type. Two lock conditions in stored booleans override the
     * look with an error icon and a locked background. On any exception the panel is still shown
     * and the spinner visibility is updated.
     */
    public final void refreshServerView() {

        try {
            // The position comes straight from KEY_SERVER_POSITION; an out-of-range value throws
            // and lands in the catch below.
            JSONObject jsonObject = serverArrayDragaPosition().getJSONObject(getPref().getInt(StringTable.KEY_SERVER_POSITION, 0));
            hostLabel.setText(jsonObject.getString(StringDecoder.decode("", "")));
            TextView bottomHostLabel = findViewById(ViewIds.serverSubtitleText);
            // The stored subtitle is used only when it is non-empty and a stored boolean is false;
            // otherwise the hostKey resource is shown.
            if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()
                    && !getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                bottomHostLabel.setText(getPref().getString(StringDecoder.decode("", ""), ""));
            } else {
                bottomHostLabel.setText(StringRes.hostKey);
            }
            TextView detailLabel = findViewById(ViewIds.serverDetailText);
            // This local serverLayout is the background view of the panel and hides the field of
            // the same name; this.serverLayout below refers to the field.
            RelativeLayout serverLayout = findViewById(ViewIds.serverBackground);
            detailLabel.setText(getServerTypeText(jsonObject));
            // The icon is an asset named from one of the entry's fields; the stream is closed
            // right after the drawable is decoded.
            InputStream stream = getAssets()
                    .open(StringDecoder.decode("", "")
                            + jsonObject.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            final ImageView serverIcon = findViewById(ViewIds.serverIcon);
            serverIcon.setImageDrawable(Drawable.createFromStream(stream, null));
            stream.close();

            hostLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            detailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            // Types 0, 1 and 2 each have their own background; any other type keeps the background
            // the panel already had.
            if (jsonObject.getInt(StringDecoder.decode("", "")) == 0) {
                serverLayout.setBackgroundResource(DrawableIds.ovpnhostbackground);

            } else if (jsonObject.getInt(StringDecoder.decode("", "")) == 1) {
                serverLayout.setBackgroundResource(DrawableIds.v2raywhostbackground);
            } else if (jsonObject.getInt(StringDecoder.decode("", "")) == 2) {
                serverLayout.setBackgroundResource(DrawableIds.v2rayhybridbackground);
            }

            // When both stored booleans are true, the entry is shown as locked: fixed texts, an
            // error icon and the locked background.
            if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                hostLabel.setText(StringDecoder.decode("", ""));
                detailLabel.setText(StringDecoder.decode("", ""));
                ((ImageView) findViewById(ViewIds.serverIcon)).setImageResource(DrawableIds.ic_baseline_error_24);
                serverLayout.setBackgroundResource(DrawableIds.locked_catlayoutbackground);
            }
            this.serverLayout.setVisibility(View.VISIBLE);
            // KEY_LOCKED applies the locked background and label on top of whatever was set above.
            if (getPref().getBoolean(StringTable.KEY_LOCKED, false)) {
                serverLayout.setBackgroundResource(DrawableIds.locked_catlayoutbackground);
                detailLabel.setText(StringDecoder.decode("", ""));


            }
            updateSpinnerVisibility();
        } catch (Exception e) {
            // A failure still makes the panel visible, so the user can reach the selectors.
            this.serverLayout.setVisibility(View.VISIBLE);
            getEditor().putInt(StringTable.KEY_SERVER_POSITION, 0);
            updateSpinnerVisibility();
        }
    }


    /**
     * Queues two one-off syncs on a Handler of the calling thread, so it needs a thread with a
     * Looper; importServerConfig calls it on the main thread. At 10 s postSyncCheck fetches the
     * subscription, and 2 s later it runs syncRemoteIfIdle. At 37 s postConfigSync does the same,
     * followed 2 s later by syncRemoteOrLog.
     */
    public final void scheduleChecks() {
        Handler handler = new Handler();

        // First check after 10 seconds
        handler.postDelayed(() -> postSyncCheck(handler), 10000);

        // Second check after 37 seconds
        handler.postDelayed(() -> postConfigSync(handler), 10000 + 27000);
    }

    /**
     * Shows a cancelable dialog asking the user to exempt the app from battery optimisation, using
     * a local dialog that leaves the shared field alone. OK opens the system request screen only
     * when the app is not exempt yet; either way the dialog closes.
     */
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
                    // The PowerManager is looked up by a decoded service name.
                    PowerManager powerManager = (PowerManager) getSystemService(StringDecoder.decode("", ""));
                    boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());
                    // Already-exempt apps skip the request, so the system screen never appears for
                    // them.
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

    /**
     * Shows the update dialog when the stored latest-version string parses to a number above 1020.
     * An empty string uses a decoded default. Text that is not a number throws
     * NumberFormatException, which is caught and printed, so no dialog appears.
     */
    public final void checkVersionUpdate() {
        try {

            // The stored string may be empty or absent; both give the decoded default before
            // parsing.
            String versionValue = getPref().getString(StringTable.KEY_LATEST_VERSION, StringDecoder.decode("", ""));

            // Show the update dialog when the published version is newer than this build
            if (1020 < Integer.parseInt(versionValue.isEmpty() ? StringDecoder.decode(
                    "", ""
            )
                    : versionValue)) {


                // The stored update title goes to showInfoDialog's message parameter and the
                // stored update message to its link parameter. The confirm button therefore only
                // opens that second value as a link when it starts with the decoded prefix.
                showInfoDialog(getPref().getString(StringTable.KEY_UPDATE_TITLE,
                        StringDecoder.decode(
                                "", ""
                        )), getPref().getString(StringTable.KEY_UPDATE_MESSAGE, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog reached from tools-menu item 1. OK calls clearAppDataAndDismiss, which
     * erases this app's data; the cancel area only closes the dialog.
     */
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

        // The OK button does the data wipe; the dialog is not cancelable, so one of the two
        // buttons must be used.
        okButton.setOnClickListener(this::clearAppDataAndDismiss);
        dialogView.findViewById(ViewIds.dialogCancelArea).setOnClickListener(this::dismissDialog);

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    /**
     * Stores the reset state and a reset-done flag, tells the user, and after 3 s opens
     * LoginActivity and finishes this activity. The Handler is created on the calling thread, so
     * this must be called where a Looper exists, such as the main thread.
     */
    public final void restartToLogin(boolean value) {

        // The two puts are persisted only by the apply call below, which relies on getEditor
        // returning the same editor each time.
        getEditor().putBoolean(StringTable.KEY_RESET_STATE, value);

        getEditor().putBoolean(StringTable.KEY_RESET_DONE, true);
        getConfig().setResetState(value);
        getEditor().apply();
        NetworkUtils.showToast(

                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );
        // The 3 s delay lets the toast show before the screen changes; any dialog still open is
        // closed first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                startActivity(new Intent(OpenVPNClient.this, LoginActivity.class));
                finish();
            }
        }, 3000);
    }

    /**
     * Shows a plain message dialog with a single button that closes it. onRequestPermissionsResult
     * uses it to show the stored configuration message. The dialog is local, so the shared field
     * and its dismiss handlers are not involved.
     */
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
        // The cancel text is hidden, leaving one button.
        cancelText.setVisibility(View.GONE);

        goButton.setOnClickListener(v -> {
            dialog.dismiss();
        });


        dialog.setView(dialogView);
        // Back press does not close it; only the button does.
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

	/**
	 * Dialog that probes connectivity when its button is pressed and reports reachable or
	 * unreachable in its message. The probe runs on a background thread started 1 s after the tap,
	 * and every UI change goes back through runOnUiThread. Cancel closes the shared dialog through
	 * dismissDialog2.
	 */
	public final void showConnectionCheckDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View v = LayoutInflater.from(this).inflate(LayoutIds.dialogLayout, null);
		dialog = new AlertDialog.Builder(this).create();

		final TextView title = v.findViewById(ViewIds.titleId);
		final TextView message = v.findViewById(ViewIds.messageId);
		final RelativeLayout button = v.findViewById(ViewIds.buttonLayout);
		final TextView cancel = v.findViewById(ViewIds.cancelButton);
		final TextView check = v.findViewById(ViewIds.actionButton);

		message.setTextColor(this.getConfig().getTextColor());
		cancel.setTextColor(this.getConfig().getAccentColor());
		v.findViewById(ViewIds.divider).setBackgroundColor(this.getConfig().getAccentColor());
		button.setBackgroundTintList(ColorStateList.valueOf(this.getConfig().getAccentColor()));
		title.setTextColor(this.getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);
		check.setTextColor(this.getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);

		title.setText(StringDecoder.decode("", ""));
		message.setText(StringDecoder.decode("",
				""));
		check.setText(StringDecoder.decode("", ""));
		cancel.setText(StringDecoder.decode("", ""));

		// The check button is disabled for the whole probe and re-enabled by each result path.
		button.setOnClickListener(view -> {
			message.setText(StringDecoder.decode("", ""));
			check.setEnabled(false);
			check.setText(StringDecoder.decode("", ""));
			// The 1 s delay runs on the main thread; only the network work moves to the new
			// thread.
			new Handler().postDelayed(() -> new Thread(() -> {
				URL url;
				String successMessage;
				String errorMessage;
				// A malformed URL ends the thread silently, before any result text is set.
				try {
					url = new URL(StringDecoder.decode("",
							""));
					successMessage = StringDecoder.decode("",
							"");
					errorMessage = StringDecoder.decode(
							"",
							"");
				} catch (MalformedURLException e) {
					return;
				}
				try {
					// The request goes through an HTTP proxy at a decoded host on port 80, with a
					// 3 s connect timeout.
					HttpURLConnection connection = (HttpURLConnection) url.openConnection(
							new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
					connection.setRequestMethod(StringDecoder.decode("", ""));
					connection.setConnectTimeout(3000);
					connection.connect();
					connection.getContentLength();
					InputStream inputStream = connection.getInputStream();
					int bytesRead = 0;
					byte[] buffer = new byte[4096];
					int bytes;
					// The whole body is read and only its length in bytes is kept.
					while ((bytes = inputStream.read(buffer)) != -1) {
						bytesRead += bytes;
					}
					inputStream.markSupported();
					// a reply of exactly 333 bytes also counts as reachable
					if (bytesRead == 333) {
						inputStream.close();
						runOnUiThread(() -> {
							message.setText(successMessage);
							check.setText(StringDecoder.decode("", ""));
							check.setEnabled(true);
						});
					} else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						inputStream.close();
						runOnUiThread(() -> {
							message.setText(successMessage);
							check.setText(StringDecoder.decode("", ""));
							check.setEnabled(true);
						});
					} else {
						inputStream.close();
						runOnUiThread(() -> {
							message.setText(errorMessage);
							check.setText(StringDecoder.decode("", ""));
							check.setEnabled(true);
						});
					}
				} catch (IOException e) {
					// Timeouts, refused connections and error statuses all end here, showing the
					// error message and re-enabling the button.
					runOnUiThread(() -> {
						check.setText(StringDecoder.decode("", ""));
						check.setEnabled(true);
						message.setText(errorMessage);
					});
				}
			}).start(), 1000);
		});
		// Cancel dismisses whatever the shared field holds, which is this dialog unless something
		// replaced it in the meantime.
		cancel.setOnClickListener(OpenVPNClient.this::dismissDialog2);
		dialog.setView(v);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
		dialog.show();
	}

	/**
	 * Both branches return View.VISIBLE, so updateSpinnerVisibility and checkPrerequisites always
	 * show their panels whatever the mode.
	 */
	public final int getPanelVisibility() {
		if (this.getConfig().getServerMode().equals(StringDecoder.decode("", ""))) {
			return View.VISIBLE;
		} else {
			this.networkArrayDragaPosition().length();
			return View.VISIBLE;
		}
	}

	/**
	 * Shows the stored KEY_MESSAGE text with a typing effect in a local dialog with a single close
	 * button. The typing thread posts through mainHandler, so this must be called after onCreate
	 * has set that handler.
	 */
	public final void showLoadingDialog() {
		View v = LayoutInflater.from(this).inflate(LayoutIds.dialogLayout, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final TextView title = v.findViewById(ViewIds.titleId);
		final TextView message = v.findViewById(ViewIds.messageId);
		final TextView button = v.findViewById(ViewIds.actionButton);
		final RelativeLayout buttonLayout = v.findViewById(ViewIds.buttonLayout);

		v.findViewById(ViewIds.divider).setBackgroundColor(this.getConfig().getAccentColor());
		buttonLayout.setBackgroundTintList(ColorStateList.valueOf(this.getConfig().getAccentColor()));

		message.setTextColor(this.getConfig().getTextColor());
		button.setTextColor(this.getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);
		title.setTextColor(this.getConfig().isAccentLight() ? Color.BLACK : Color.WHITE);
		title.setText(StringDecoder.decode("", ""));
		button.setText(StringDecoder.decode("", ""));
		v.findViewById(ViewIds.cancelButton).setVisibility(View.GONE);
		// The cancel button is hidden and the action button closes the dialog; the shared field is
		// not touched.
		buttonLayout.setOnClickListener(view -> dialog.dismiss());
		String messageText = this.getPref().getString(StringTable.KEY_MESSAGE, "");
		// The text is typed on a separate thread because typeText sleeps 30 ms between characters.
		final Thread typingThread = new Thread(() -> OpenVPNClient.this.typeText(messageText, message));
		typingThread.start();
		dialog.setView(v);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
		dialog.show();
	}

	/**
	 * Runs 10 s after scheduleAutoConnect. It hands the stored saved-config name and data, plus
	 * the config's display name, to ConfigRestorer. autoConnect, which scheduleAutoConnect set, is
	 * not cleared here.
	 */
	public final void restoreSavedConfig() {
		try {
			ConfigRestorer.restore(this.getPref().getString(StringTable.KEY_SAVED_CONFIG_NAME, ""),
					this.getPref().getString(StringTable.KEY_SAVED_CONFIG_DATA, ""), getConfig().getDisplayName());
			// dataSynced is cleared only when restore returns without throwing.
			dataSynced = false;
		} catch (Exception e) {
			// restoring is best effort; failures are ignored
		}

	}

	/**
	 * Manual sync from the drawer. It shows the connect sheet with the spinning arrow and fetches
	 * the remote configuration from the URL stored under stringP1. onSuccess only clears the flag
	 * and shows a toast. onFailure's response is decrypted and, when its version is newer than
	 * KEY_CONFIG_VERSION, replaces the stored lists and settings and refreshes every panel.
	 */
	public final void syncServerData() {
		new NetworkUtils(this);
		// isSyncing stays true until one of the callbacks runs; meanwhile RESYNC states and the
		// syncRemote* helpers skip.
		isSyncing = true;
		String fetchUrl = this.getPref().getString(StringTable.stringP1, "");
		startLoadingAnimation();
		// The fetch is told the current server mode and the connected flag.
		new RemoteFetcher(fetchUrl, getConfig().getServerMode(), forceRefresh, new RemoteFetcher.FetchCallback() {
			// No configuration is applied on this path.
			@Override
			public void onSuccess(String response) {
				isSyncing = false;
				hideConnectSheet();
				NetworkUtils.showToast(Base64Codec.decode(StringDecoder.decode("", "")),
						Base64Codec.decode(StringDecoder.decode("", "")));
			}

			// The payload handled on this path is the remote configuration.
			@Override
			public void onFailure(String response) {
				isSyncing = false;
				// The response is decrypted before parsing; anything that fails to decrypt or
				// parse lands in the empty catch below.
				String decrypted = FileUtils.decryptSetting(response);
				hideConnectSheet();

				try {
					JSONArray servers = new JSONArray();
					JSONArray networks = new JSONArray();
					JSONObject config = new JSONObject(decrypted);
					String fallback = "";
					// Nothing is replaced unless the remote version is newer than the one stored
					// under KEY_CONFIG_VERSION; otherwise the stored message is shown instead.
					if (OpenVPNClient.this.getConfig()
							.isVersionNewer(config.getString(StringDecoder.decode("", "")),
									OpenVPNClient.this.getPref().getString(StringTable.KEY_CONFIG_VERSION,
											StringDecoder.decode("", "")))) {
						// Remote servers come first in the merged list, and locally added or
						// edited servers are appended after them.
						if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
							for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); ++i) {
								servers.put(config.getJSONArray(StringDecoder.decode("", ""))
										.getJSONObject(i));
							}
						}

						// Two remote arrays are merged into the network list, followed by the
						// local network entries.
						if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
							for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); ++i) {
								networks.put(config.getJSONArray(StringDecoder.decode("", ""))
										.getJSONObject(i));
							}
						}

						if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
							for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); ++i) {
								networks.put(config.getJSONArray(StringDecoder.decode("", ""))
										.getJSONObject(i));
							}
						}

						// The local entries are appended after the remote ones, so local and
						// remote lists are joined in that order, not de-duplicated.
						if (OpenVPNClient.this.addOrEditedServers().length() != 0) {
							for (int i = 0; i < OpenVPNClient.this.addOrEditedServers().length(); ++i) {
								servers.put(OpenVPNClient.this.addOrEditedServers().getJSONObject(i));
							}
						}

						if (OpenVPNClient.this.addOrEditedNetwork().length() != 0) {
							for (int i = 0; i < OpenVPNClient.this.addOrEditedNetwork().length(); ++i) {
								networks.put(OpenVPNClient.this.addOrEditedNetwork().getJSONObject(i));
							}
						}

						// Both rows are overwritten and the in-memory arrays are reloaded right
						// after, so later reads see the merged lists.
						OpenVPNClient.this.getServerData().updateRow(StringDecoder.decode("", ""), servers.toString());
						OpenVPNClient.this.getNetworkData().updateRow(StringDecoder.decode("", ""), networks.toString());
						OpenVPNClient.this.loadServerArrayDragaPosition();
						OpenVPNClient.this.loadNetworkArrayDragaPosition();
						// When both stored booleans are set, one flag is marked; otherwise it is
						// cleared, and the stored server and network positions are rewritten from
						// the current values.
						if (OpenVPNClient.this.getPref().getBoolean(StringDecoder.decode("", ""), false)
								&& OpenVPNClient.this.getPref().getBoolean(StringDecoder.decode("", ""), false)) {
							OpenVPNClient.this.getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
						} else {
							OpenVPNClient.this.getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
							OpenVPNClient.this.getEditor().putInt(StringTable.KEY_SERVER_POSITION, OpenVPNClient.this.getPref().getInt(
									StringTable.KEY_SERVER_POSITION, 0)).apply();
							OpenVPNClient.this.getEditor().putInt(StringTable.KEY_NETWORK_POSITION, OpenVPNClient.this.getNetworkPositionN()).apply();
						}

						// The remote version is stored here, so the same version is compared
						// against next time.
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_CONFIG_VERSION, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_MESSAGE, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_REMOTE_TITLE, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_REMOTE_LINK, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_REMOTE_NOTICE, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_REMOTE_CONTACT, config.getString(StringDecoder.decode("", ""))).apply();
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_REMOTE_EXTRA, config.getString(StringDecoder.decode("", ""))).apply();
						// The payload field is decrypted with the stored key before being stored.
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_PAYLOAD, FileUtils.decryptWithStoredKey(config.getString(
								StringDecoder.decode("", "")))).apply();
						// When the optional field is present, it is decrypted and then re-encoded
						// with a key derived from Base64Codec.ALPHABET; otherwise the empty
						// fallback is stored.
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_SECURE_PAYLOAD,
								config.has(StringDecoder.decode("", ""))
										? Base64Codec.encode(
										FileUtils.decryptWithStoredKey(
												config.getString(StringDecoder.decode("", ""))
										),
										FileUtils.decodeHexWithAlphabet(
												Base64Codec.ALPHABET
										)
								)
										: fallback)
								.apply();
						OpenVPNClient.this.getEditor().putString(StringTable.KEY_OPTIONAL_PAYLOAD, config.has(StringDecoder.decode("", ""))
								? FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", "")))
								: fallback).apply();
						// importServers runs only when the remote configuration carries that
						// array.
						if (config.has(StringDecoder.decode("", ""))) {
							importServers(config.getJSONArray(StringDecoder.decode("", "")).toString());
						}

						OpenVPNClient.this.getEditor().putBoolean(StringDecoder.decode("", ""),
								false).apply();
						// A completed sync turns off auto-connect and reloads the configurations
						// before the panels are refreshed.
						disableAutoConnect();
						OpenVPNClient.this.reLoad_Configs();
						refreshServerView();
						refreshConfigView();
						accountText.setText(String.format(StringDecoder.decode("", ""),
								config.getString(StringDecoder.decode("", ""))));
						// The stored mode index must be within MODE_LABELS; a value out of range
						// throws, and the empty catch then skips the dialog and the profile
						// reload.
						modeText.setText(
								StringTable.MODE_LABELS[OpenVPNClient.this.getPref().getInt(StringDecoder.decode("", ""), 0)]);
						showDialogOnUiThread(StringDecoder.decode("", ""),
								config.getString(StringDecoder.decode("", "")));
						// The profile reload goes to the service with the stored profile name or a
						// decoded default.
						OpenVPNClient.this.submitReloadProfileIntent(OpenVPNClient.this.getPref().getString(StringDecoder.decode("", ""),
								StringDecoder.decode("", "")));
						return;
					}

					// With an older or equal version, only the stored message is shown; nothing
					// stored changes.
					showDialogOnUiThread(StringDecoder.decode("", ""),
							OpenVPNClient.this.getPref().getString(StringTable.KEY_MESSAGE, ""));
					return;
				} catch (Exception e) {
				}
				// Reached only after an exception, since both successful paths return above.
				isSyncing = false;
			}
		}).startLoading();
	}

    /**
     * Same probe as showConnectionCheckDialog, run on the background thread that
     * startConnectionCheck starts. A reachable result dismisses the given dialog and starts the
     * tunnel service; anything else shows the error and re-enables the button. A malformed URL
     * ends the method with no UI change.
     */
    public final void checkConnection(AlertDialog dialog, TextView statusText,
                                      TextView actionBtn) {
        try {
            URL url = new URL(StringDecoder.decode("", ""));
            String errorMessage = StringDecoder.decode("", "");
            try {
                // The request goes through an HTTP proxy at a decoded host on port 80, with a 3 s
                // connect timeout.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection(new Proxy(
                        Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode(
                        "", ""), 80)));
                conn.setRequestMethod(StringDecoder.decode("", ""));
                conn.setConnectTimeout(3000);
                conn.connect();
                conn.getContentLength();
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[4096];
                int total = 0;
                int bytes;
                while ((bytes = in.read(buffer)) != -1) {
                    total += bytes;
                }
                in.markSupported();
                // A body of exactly that length or a 200 status both lead to dismissing the dialog
                // and starting the tunnel.
                if (total == 333) {
                    in.close();
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        startTunnelService();
                    });
                } else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in.close();
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        startTunnelService();
                    });
                } else {
                    in.close();
                    runOnUiThread(() -> {
                        statusText.setText(errorMessage);
                        actionBtn.setText(StringDecoder.decode("", ""));
                        actionBtn.setEnabled(true);
                    });
                }
            } catch (IOException ex) {
                // Network errors, and error statuses that make getInputStream throw, show the
                // error and re-enable the button so the user can retry.
                runOnUiThread(() -> {
                    actionBtn.setText(StringDecoder.decode("", ""));
                    actionBtn.setEnabled(true);
                    statusText.setText(errorMessage);
                });
            }
        } catch (MalformedURLException ignored) {
        }
    }

    /**
     * Button handler of showInfoDialog(). It shows a checking text, disables the button and starts
     * checkConnection on a new thread 1 s later.
     */
    public final void startConnectionCheck(TextView statusText, TextView actionBtn,
                                           AlertDialog dialog, View view) {
        statusText.setText(StringDecoder.decode("", ""));
        actionBtn.setEnabled(false);
        actionBtn.setText(StringDecoder.decode("", ""));
        // The delay is posted from the main thread; only the network call runs on the new thread.
        new Handler().postDelayed(() -> new Thread(() -> OpenVPNClient.this.checkConnection(dialog, statusText, actionBtn)).start(), 1000L);
    }

    /**
     * Replaces the default back behaviour. Back first closes whichever of the drawer, log sheet or
     * connect sheet is open. Only when none of those cases apply does it show an exit dialog:
     * continue sends the app to the home screen, and exit disconnects and ends the process.
     */
    public void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Log sheet expanded and drawer open: one back press closes both.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && isDrawerOpen()) {
                    closeDrawer();
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                }
                // Log sheet collapsed and drawer open: only the drawer closes. A drawer open while
                // the sheet is in some other state falls through to the checks below.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED && isDrawerOpen()) {
                    closeDrawer();
                    return;
                }
                // Log sheet expanded and drawer closed: the sheet collapses.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && !isDrawerOpen()) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                }
                // The connect sheet, shown during a sync, is hidden next, which also stops its
                // arrow animation.
                if (connectSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    hideConnectSheet();
                    return;
                }
                // The exit dialog takes over the shared dialog field.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                View dView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.dialog_exit, null);
                dialog = new AlertDialog.Builder(OpenVPNClient.this).create();
                RelativeLayout positiveButton = dView.findViewById(ViewIds.btn_positive);
                TextView positiveText = dView.findViewById(ViewIds.text_positive);
                TextView message = dView.findViewById(ViewIds.text_message);
                TextView negativeText = dView.findViewById(ViewIds.text_negative);
                TextView titleText = dView.findViewById(ViewIds.text_title);
                message.setTextColor(getConfig().getTextColor());
                titleText.setTextColor(getConfig().getThemeColor());
                dView.findViewById(ViewIds.header).setBackgroundColor(getConfig().getThemeColor());
                positiveButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
                positiveText.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
                negativeText.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
                positiveText.setText(StringDecoder.decode("", ""));
                message.setText(StringDecoder.decode("", ""));
                titleText.setText(StringDecoder.decode("", ""));
                negativeText.setText(StringDecoder.decode("", ""));
                // Inside this anonymous callback, this refers to the callback, so these method
                // references point to onContinueClicked and onExitClicked declared below, not to
                // methods of the activity.
                positiveButton.setOnClickListener(this::onContinueClicked);
                dView.findViewById(ViewIds.btn_negative).setOnClickListener(
                        this::onExitClicked);

                dialog.setView(dView);
                dialog.setCancelable(true);
                dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialog_animation;
                dialog.show();
            }

            // Sends the user to the home screen without disconnecting, so a running tunnel keeps
            // going.
            public final void onContinueClicked(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The home intent's action and category are decoded strings, and
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent home = new Intent(StringDecoder.decode("", ""));
                home.addCategory(StringDecoder.decode("", ""));
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            }

            // Disconnects when the tunnel service reports an active VPN, closes the dialog,
            // removes the task and ends the process.
            public final void onExitClicked(View view) {
                if (PrideVexService.isVpnActive()) {
                    resetConnectionStats();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // System.exit(0) ends the process right after the task is removed, so no later
                // lifecycle code runs.
                finishAndRemoveTask();
                System.exit(0);
            }
        });
    }

    /**
     * OK button of showInfoDialog(). It closes that dialog and starts the tunnel service without
     * the connectivity probe.
     */
    public final void onRetryClicked(AlertDialog dialog, View view) {
        dialog.dismiss();
        startTunnelService();
    }

    /**
     * Opens the start-side drawer; the drawer button set up in setupMenu calls it.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    // The drawer button opens the navigation drawer and turns with it
    public final void setupMenu() {
        // logoImage is assigned here, after initDrawer has already attached the listener that
        // rotates it.
        this.logoImage = findViewById(ViewIds.drawerButton);
        this.logoImage.setOnClickListener(view -> openDrawer());
    }

    /**
     * Routes drawer items. Each branch closes the drawer first. Returning false for some items
     * leaves them unselected in the drawer: the two mode-specific settings screens, and an
     * external app that cannot be started. Every other path returns true.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.nav_settings) {
            closeDrawer();
            // The settings screen depends on the server mode: one decoded mode opens OpenVPNPrefs,
            // another the v2ray settings, and any other mode the advanced settings.
            if (getConfig().getServerMode().equals(StringDecoder.decode("", ""))) {
                startActivity(new Intent(this, OpenVPNPrefs.class));
                return false;
            } else if (getConfig().getServerMode().equals(
                    StringDecoder.decode("", ""))) {
                startActivity(new Intent(this, v2raySettingsActivity.class));
                return false;
            } else {
                startActivity(new Intent(this, advanceSettings.class));
            }
        } else if (id == ViewIds.nav_prefs) {
            closeDrawer();
            // The prefs dialog and the app manager open only while SettingsStore reports no
            // connection.
            if (!SettingsStore.isConnected()) {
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
            // A manual sync queues the delayed subscription fetch and then runs syncServerData
            // straight away.
            closeDrawer();
            scheduleDelayedClose();
            syncServerData();
        } else if (id == ViewIds.nav_theme_color) {
            closeDrawer();
            // The chooser starts on the current theme colour; picks come back through
            // onColorSelection and onFragmentDone.
            new ColorChooserFragment().preselect(getConfig().getThemeColor()).show(getSupportFragmentManager(),
                    StringDecoder.decode("", ""));
        } else if (id == ViewIds.nav_external_app) {
            closeDrawer();
            // Tries one decoded component and, if starting it throws, a second one; when both fail
            // a toast is shown and false is returned.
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
            if (!SettingsStore.isConnected()) {
                startActivity(new Intent(this, PrideVexAppManager.class));
            }
        } else if (id == ViewIds.nav_battery) {
            closeDrawer();
            showBatteryDialog();
        }
        // Items not matched above, and all branches that do not return earlier, are reported as
        // handled.
        return true;
    }

    /**
     * Starts syncRemoteConfig unless a sync is already running; exceptions are dropped.
     * syncRemoteOrLog and syncRemoteSafely below do the same and differ only in logging the
     * exception message.
     */
    public final void syncRemoteIfIdle() {
        try {
            if (!isSyncing) syncRemoteConfig();
        }catch(Exception ignored){}
    }

    /**
     * Dialog for two stored strings and the retry limit, with save and cancel buttons wired to
     * onCustomSaved and onCustomCancelled. It is not cancelable, so one of the two buttons is the
     * way out.
     */
    public final void showPrefsDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_prefs, null);
        final AlertDialog prefsDialog = new AlertDialog.Builder(this).create();

        TextInputLayout primaryLayout = dialogView.findViewById(ViewIds.input_primary_layout);
        primaryLayout.setBoxStrokeColor(getConfig().getThemeColor());
        final EditText primaryInput = dialogView.findViewById(ViewIds.input_primary);
        primaryInput.setTextColor(getConfig().getTextColor());

        TextInputLayout secondaryLayout = dialogView.findViewById(ViewIds.input_secondary_layout);
        secondaryLayout.setBoxStrokeColor(getConfig().getThemeColor());

        final EditText secondaryInput = dialogView.findViewById(ViewIds.input_secondary);
        secondaryInput.setTextColor(getConfig().getTextColor());

        TextInputLayout retryLimitLayout = dialogView.findViewById(ViewIds.input_retry_limit_layout);
        retryLimitLayout.setBoxStrokeColor(getConfig().getThemeColor());
        final EditText retryLimitInput = dialogView.findViewById(ViewIds.input_retry_limit);

        dialogView.findViewById(ViewIds.header).setBackgroundColor(getConfig().getThemeColor());
        RelativeLayout submitButton = dialogView.findViewById(ViewIds.btn_save);
        TextView titleText = dialogView.findViewById(ViewIds.text_title);
        TextView cancelButton = dialogView.findViewById(ViewIds.text_positive);
        TextView submitText = dialogView.findViewById(ViewIds.text_save);

        titleText.setTextColor(getConfig().getThemeColor());
        cancelButton.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        submitText.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);

        primaryInput.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        secondaryInput.setText(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // The third field starts from the config's retry limit.
        retryLimitInput.setText(String.valueOf(getConfig().getRetryLimit()));

        submitButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getThemeColor()));

        // The retry-limit field is passed as onCustomSaved's portInput, so its number is what
        // setCustomPort receives.
        submitButton.setOnClickListener(v -> onCustomSaved(retryLimitInput, primaryInput, secondaryInput, prefsDialog, v));
        dialogView.findViewById(ViewIds.btn_negative).setOnClickListener(v -> onCustomCancelled(prefsDialog, v));

        prefsDialog.setView(dialogView);
        prefsDialog.setCancelable(false);
        prefsDialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialog_animation;
        prefsDialog.show();
    }

    /**
     * Stats callback from SettingsStore. It keeps the rates for the graph tick and writes the
     * formatted rates, the totals and the raw rates into the UI. For example, an inRate of 1024
     * stores 1024.0, and durationText then starts with "1024.0" before the config's label.
     */
    @Override
    public void onStatsUpdate(long inBytes, long outBytes, long inRate, long outRate) {
        lastInRate = inRate;
        lastOutRate = outRate;
        String formattedInRate = VpnSettings.formatByteSize(inRate, true);
        String formattedOutRate = VpnSettings.formatByteSize(outRate, true);
        // ipText2 shows the inBytes total and downloadText the outBytes total, both formatted
        // without the rate flag.
        ipText2.setText(VpnSettings.formatByteSize(inBytes, false));
        downloadText.setText(VpnSettings.formatByteSize(outBytes, false));
        inRateText.setText(formattedInRate);
        uploadText.setText(formattedOutRate);
        // durationText and configNameText receive the raw float rates with config-supplied
        // suffixes; configNameText is the same view as the protocol title.
        durationText.setText(lastInRate + getConfig().getPrefixLabel() + StringDecoder.decode("", ""));
        configNameText.setText(lastOutRate + getConfig().getTertiarySuffix() + StringDecoder.decode("", ""));
        ((TextView) findViewById(ViewIds.text_status)).setText(
                (formattedInRate.equals(StringDecoder.decode("", "")) && formattedOutRate.equals(StringDecoder.decode("", ""))) ? StringDecoder.decode(
                        "", "") : StringDecoder.decode("", ""));
    }

    /**
     * Fetches the subscription unless one is already pending, then queues syncRemoteIfIdle 2 s
     * later on the same handler.
     */
    public final void postSyncCheck(Handler handler) {
        try {
            if (!autoConnect) fetchSubscription();
        }catch(Exception ignored){}

        // The follow-up runs even when the fetch threw.
        handler.postDelayed(this::syncRemoteIfIdle, 2000);
    }

    /**
     * Turns auto-connect off 1 s later, on the main looper; requestStoragePermissions uses it once
     * both storage checks pass.
     */
    public final void scheduleAutoConnectOff(){
        new Handler(Looper.getMainLooper()).postDelayed(this::disableAutoConnect, 1000);
    }

    /**
     * Like syncRemoteIfIdle, but a failure is written to the log with its message.
     */
    public final void syncRemoteOrLog() {
        try {
            if (!isSyncing) syncRemoteConfig();
        }catch(Exception e){
            SettingsStore.logInfo(StringDecoder.decode("", "")+e.getMessage());
        }
    }

    /**
     * Resolves the external PKI alias for the current profile and connects with it as the server
     * argument of submitConnect. currentProfile() can return null when there is no profile list.
     */
    public final void requestPkiAlias() {
        resolveExternalPkiAlias(currentProfile(), s -> submitConnect(s));
    }

    /**
     * State callback from SettingsStore. Posting to mainHandler keeps all UI work on the main
     * looper, whatever thread the report comes from.
     */
    public void onStateChanged(String state, String message, int resId, ConnectState level) {

        // This check runs on the calling thread before the update is posted, so it sees stored
        // values as they are before updateConnectionState writes.
        if (level.equals(ConnectState.CONNECTED)
                && getPref().getInt(
                        StringDecoder.decode("",
                                ""), 0) == 0) {

            SpeedtestUtil.testConnection(this, level.equals(ConnectState.CONNECTED));
        }

        mainHandler.post(() -> updateConnectionState(level, state));
    }

    /**
     * Like postSyncCheck, but a failed fetch is logged, and the follow-up 2 s later is
     * syncRemoteOrLog.
     */
    public final void postConfigSync(Handler handler) {
        try {if (!autoConnect) fetchSubscription();}
        catch(Exception e){
            SettingsStore.logInfo(StringDecoder.decode("", "")+e.getMessage());
        }
        handler.postDelayed(this::syncRemoteOrLog, 2000);
    }

    /**
     * Removing the pending tick before posting keeps at most one trafficRunnable queued; two calls
     * in the same second still leave a single tick 1 s after the last call.
     */
    public final void rescheduleTrafficTick(){
        stopDelayedTask();
        delayHandler.postDelayed(trafficRunnable, 1000);
    }

    /**
     * Like syncRemoteIfIdle, but a failure is logged with its message.
     */
    public final void syncRemoteSafely() {
        try {
            if (!isSyncing) syncRemoteConfig();
        }catch(Exception e){
            SettingsStore.logInfo(StringDecoder.decode("", "")+e.getMessage());
        }
    }

    /**
     * Looks up the profile stored under the config's last profile name; returns null when the
     * service has no profile list.
     */
    public final OpenVPNService.Profile currentProfile() {
        OpenVPNService.ProfileList list = profile_list();
        if (list != null) {
            return list.get(getConfig().getLastProfileName());
        }
        return null;
    }

    /**
     * Runs 3 s after scheduleDelayedClose: it fetches the subscription unless one is pending, then
     * queues syncRemoteSafely 3 s later.
     */
    public final void postFetchCheck(Handler handler) {
        try { if(!autoConnect)fetchSubscription(); }
        catch(Exception e){
            SettingsStore.logInfo(StringDecoder.decode("", "")+e.getMessage());
        }
        handler.postDelayed(this::syncRemoteSafely, 3000);
    }

    /**
     * Only checks storage access; no permission request is made here. When both checks pass,
     * auto-connect is turned off 1 s later; otherwise the config is set to verbose.
     */
    public final void requestStoragePermissions() {

        try {

            boolean hasStoragePermission = checkSelfPermission(
                    StringDecoder.decode("",
                            "")
            ) == PackageManager.PERMISSION_GRANTED;

            boolean hasAllFilesAccess = true;

            // From Android R, all-files access is also required; on older versions this part
            // always counts as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                hasAllFilesAccess = Environment.isExternalStorageManager();
            }

            if (hasStoragePermission && hasAllFilesAccess) {
                scheduleAutoConnectOff();
                return;
            }

            // Reached when either check fails; exceptions from the checks are ignored.
            getConfig().setVerbose(Boolean.TRUE);

        } catch (Exception ignored) {}
    }

    /**
     * Handles the log menu from showMainMenu: item 1 clears the log list, and item 2 copies the
     * log text and shows a toast when the copy succeeds. It always returns true.
     */
    public final boolean onLogMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != 1) {
            if (itemId == 2 && FileUtils.copyToClipboard(this, SettingsStore.getLogText())) {
                NetworkUtils.showToast(resString(StringRes.toast_title), StringDecoder.decode("", ""));
            }
        } else {
            logAdapter.clear();
        }
        return true;
    }

    public static long trafficIn;
    public static long trafficOut;
    public boolean isPaused = false;
    public boolean isStopping = false;
    /**
     * Its rotation doubles as the log sheet's state marker; see the bottom sheet callback in
     * initViews and toggleBottomSheet.
     */
    public ImageView sheetArrow;
    /**
     * Last account status text built in startNetworkCheck's onAction, also stored under
     * PREF_ACCOUNT_STATUS.
     */
    public String connectionUser;
    public LinearLayout footerLayout;

    /**
     * Sets the main background. If decoding the drawable runs out of memory, it falls back to the
     * default main background.
     */
    public final void setMainBackground(int resId) {
        try {
            findViewById(ViewIds.mainRoot).setBackgroundResource(resId);
        } catch (OutOfMemoryError e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            findViewById(ViewIds.mainRoot).setBackgroundResource(DrawableIds.mainBackground);
        }
    }


    /**
     * Popup with two log actions whose ids 1 and 2 match the cases in onLogMenuItemClick.
     */
    public final void showMainMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);

        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::onLogMenuItemClick);
        popup.show();
    }

    /**
     * Arms a one-off 55 s timer when auto-stop is enabled, the certificate matches and the
     * connection is up. safeRefresh calls it on every refresh round, and each call adds its own
     * timer.
     */
    public final void scheduleAutoStop() {
        if (getConfig().isAutoStopEnabled() && getConfig().isCertificateMatched() && forceRefresh) {
            // Stop the connection after the time limit if it is still limited
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The certificate condition is checked again when the timer fires; only if it
                    // still holds is the connection reset and disconnected.
                    if (getConfig().isCertificateMatched()) {
                        resetConnectionStats();
                    }
                }
            }, 55 * 1000);
        }
    }


    /**
     * Uses the arrow rotation as the sheet state: 0 means collapsed, so the sheet expands. Any
     * other value, including a mid-animation angle, collapses it.
     */
    public final void toggleBottomSheet(View view) {
        if (sheetArrow.getRotation() == 0f) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Chooses the connect-button visuals. When the config allows auto-connect and a network is
     * available, there are three cases: connected stops the loader and fills the progress bar, an
     * active attempt starts the loader and the blinking button, and otherwise the UI is reset.
     * Outside that case the animations stop and the bar shows 100 or 0, and the connecting UI is
     * reset only when not active.
     */
    public final void updateConnectionUi(boolean connectingState) {
        // Both conditions are checked on every call, so losing the network switches to the second
        // path.
        if (getConfig().shouldAutoConnect() && NetworkUtils.isNetworkAvailable(this)) {
            if (forceRefresh) {
                connectButton.clearAnimation();
                setMainBackground(DrawableIds.mainBackground);
                if (loadingView.isRunning()) {
                    loadingView.stop();
                }
                progressBar.setProgressWithAnimation(100);
                if (blinkAnimation != null) {
                    blinkAnimation.cancel();
                }
                return;
            } else if (connectingState) {
                // The loader start is guarded so repeated calls during one attempt do not restart
                // the animations or reset the progress.
                if (!loadingView.isRunning()) {
                    loadingView.start();
                    connectButton.startAnimation(blinkAnimation);
                    progressBar.setProgressWithAnimation(0);
                }
                setMainBackground(DrawableIds.mainBackground);
                return;
            } else {
                // Neither connected nor active: the connect button returns to idle.
                resetConnectingUi(true);
                return;
            }
        }

        // This path never starts an animation; it only shows the final state.
        connectButton.clearAnimation();
        setMainBackground(DrawableIds.mainBackground);
        if (loadingView.isRunning()) {
            loadingView.stop();
        }
        progressBar.setProgressWithAnimation(forceRefresh ? 100 : 0);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
        // When still active (connecting), resetConnectingUi(false) leaves the button as it is.
        resetConnectingUi(!connectingState);
    }

    /**
     * Reset icon handler: hides the connect sheet and rebuilds the network panel from storage.
     */
    public final void onResetClick(View view) {
        hideConnectSheet();
        refreshConfigView();
    }

    /**
     * Dialog with a message and a confirm button that hands the link to openExternalLink. Confirm
     * and cancel both dismiss the shared field, which holds this dialog.
     */
    public final void showInfoDialog(String message, String link) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        dialog = new AlertDialog.Builder(this).create();

        TextView titleText = dialogView.findViewById(ViewIds.dialogTitle);
        TextView messageText = dialogView.findViewById(ViewIds.dialogMessage);
        TextView cancelText = dialogView.findViewById(ViewIds.dialogCancelText);
        TextView confirmText = dialogView.findViewById(ViewIds.dialogConfirmText);
        RelativeLayout confirmButton = dialogView.findViewById(ViewIds.dialogConfirmButton);
        cancelText.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.dialogAccentBar).setBackgroundColor(getConfig().getAccentColor());
        confirmButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        messageText.setTextColor(getConfig().getTextColor());
        titleText.setText(StringDecoder.decode("", ""));
        messageText.setText(message);
        cancelText.setText(StringDecoder.decode("", ""));
        confirmText.setText(StringDecoder.decode("", ""));

        dialogView.findViewById(ViewIds.dialogCancelButton).setOnClickListener(this::onDialogDismiss);

        // The link only opens when it starts with the decoded prefix; the dialog closes either
        // way.
        confirmButton.setOnClickListener(view -> openExternalLink(link, view));

        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    /**
     * Handles the tools menu built in showToolsMenu: 0 opens the config's web URL, 1 shows the
     * data-wipe notice, 2 disconnects and ends the process, and 3 disconnects and returns to
     * login. Every id returns true.
     */
    public final boolean handleOverflowItem(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                startActivity(new Intent(OpenVPNClient.this, webActivity.class).putExtra(StringDecoder.decode("", ""), getConfig().getWebUrl()));
                return true;
            case 1:
                showNoticeDialog();
                return true;
            // Exit path: disconnects only when the tunnel service reports an active VPN, then
            // removes the task and ends the process.
            case 2:
                if (PrideVexService.isVpnActive()) {
                    resetConnectionStats();
                }
                finishAndRemoveTask();
                System.exit(0);
                return true;
            case 3:
                if (PrideVexService.isVpnActive()) {
                    resetConnectionStats();
                }
                restartToLogin(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Lets callbacks on other threads show a message dialog; runOnUiThread runs the call at once
     * when already on the UI thread.
     */
    public final void showDialogOnUiThread(String title, String message) {
        runOnUiThread(() -> showDialog(title, message));
    }

    /**
     * Four items whose ids 0 to 3 are the cases in handleOverflowItem.
     */
    public final void showToolsMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);

        popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::handleOverflowItem);
        popup.show();
    }

    /**
     * Builds the device info string and, when both account values are stored, starts an account
     * check with ApiClient. The callbacks update the stored account status, the account text and
     * several config fields. onDisconnect and onReconnect also show an alert that disconnects the
     * tunnel. onMessage queues the next refresh round, so checks repeat every 16 s or so while the
     * client keeps reporting messages.
     */
    public final void startNetworkCheck() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String baseUrl = getPref().getString(StringTable.stringN1, "");
            String prefSuffix = getPref().getString(StringTable.stringII1, "");
            String userId = getPref().getString(StringTable.stringJJ1, "");
            String model = Build.MODEL;
            // manifestUrl holds the getHardwareId fingerprint.
            String manifestUrl = getHardwareId();
            // The device info joins the stored suffix, fingerprint, model, user id, Android ID and
            // extra info with decoded separators, and is stored in the config on every call, even
            // when no check is started.
            String trimmed = prefSuffix + StringDecoder.decode("", "") + manifestUrl + StringDecoder.decode("", "") + model + StringDecoder.decode("", "") + userId + StringDecoder.decode("", "") + getAndroidId() + StringDecoder.decode("", "") + getPref().getString(StringTable.PREF_EXTRA_INFO, "");
            getConfig().setDeviceInfo(trimmed);
            accountText.setTextColor(getConfig().getAccentColor());
            // Both stored values must be non-empty, otherwise no request is sent and the account
            // text stays as it was.
            if (!prefSuffix.isEmpty() && !userId.isEmpty()) {
                accountText.setVisibility(View.VISIBLE);
                // The query carries the suffix, user id, fingerprint and model, joined with
                // decoded separators.
                String queryParams = StringDecoder.decode("", "") + prefSuffix + StringDecoder.decode("", "") + userId + StringDecoder.decode("", "") + manifestUrl + StringDecoder.decode("", "") + model;
                checkTask = new ApiClient(baseUrl, queryParams, getConfig().getServerMode(), forceRefresh, new ApiClient.Listener() {

                    @Override
                    public void onMessage(String msg) {
                        try {
                            // scheduleStatsRefresh queues safeRefresh 16 s later, which calls this
                            // method again.
                            scheduleStatsRefresh();
                        } finally {
                            checkTask.stop();
                        }
                    }

                    @Override
                    public void onAction(String action, String expiryDate) {

                        try {
                            // The decoded action is compared with one decoded value. Exactly one
                            // of the two blocks below runs, because the second uses the negated
                            // test.
                            if (Objects.equals(Base64Codec.decode(action), StringDecoder.decode("", ""))) {
                                connectionUser = StringDecoder.decode("", "");
                                getEditor().putString(StringTable.PREF_ACCOUNT_STATUS, connectionUser).apply();
                                getConfig().setCertName(Base64Codec.decode(action));
                                accountText.setText(connectionUser);
                                getConfig().setAccountState(Base64Codec.decode(action));
                                getConfig().setTunnelMode(expiryDate);
                                accountText.setTextColor(getConfig().getAccentColor());
                            }
                            if (!Objects.equals(Base64Codec.decode(action), StringDecoder.decode("", ""))) {
                                // For any other action, the status text combines the formatted
                                // date and the day count from daysUntilDate, both taken from the
                                // decoded action.
                                connectionUser = StringDecoder.decode("", "") + formatDate(Base64Codec.decode(action)) + StringDecoder.decode("", "") + daysUntilDate(Base64Codec.decode(action));
                                getEditor().putString(StringTable.PREF_ACCOUNT_STATUS, connectionUser).apply();
                                getConfig().setCertName(Base64Codec.decode(action));
                                accountText.setText(connectionUser);
                                getConfig().setTunnelMode(expiryDate);
                                getConfig().setAccountState(Base64Codec.decode(action));
                                accountText.setTextColor(getConfig().getAccentColor());
                            }
                        } catch (Exception e) {
                            // A parse failure is rethrown as a RuntimeException after the finally
                            // block stops the client.
                            throw new RuntimeException(e);
                        } finally {
                            checkTask.stop();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        try {
                            getEditor().putString(StringTable.PREF_ACCOUNT_STATUS, Base64Codec.decodeText(StringDecoder.decode("", ""))).apply();
                            accountText.setText(Base64Codec.decodeText(StringDecoder.decode("", "")));

                            // The account text turns to a fixed warning colour.
                            accountText.setTextColor(-65536);

                            // showAlertDialog starts with resetConnectionStats, so this report
                            // also disconnects the tunnel.
                            showAlertDialog(Base64Codec.decodeText(StringDecoder.decode("", "")), Base64Codec.decodeText(StringDecoder.decode("", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            checkTask.stop();
                        }
                    }

                    // Same handling as onDisconnect: store the status, recolour the text and show
                    // the disconnecting alert.
                    @Override
                    public void onReconnect() {
                        try {
                            getEditor().putString(StringTable.PREF_ACCOUNT_STATUS, Base64Codec.decodeText(StringDecoder.decode("", ""))).apply();
                            accountText.setText(Base64Codec.decodeText(StringDecoder.decode("", "")));
                            accountText.setTextColor(-65536);
                            showAlertDialog(Base64Codec.decodeText(StringDecoder.decode("", "")), Base64Codec.decodeText(StringDecoder.decode("", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            checkTask.stop();
                        }
                    }
                });
                checkTask.start();
            }
        }
    }

    /**
     * Listener of the auto-reconnect checkbox. While the service is inactive the new state is
     * stored; while it is active the box snaps back to the stored value. That second setChecked
     * calls this listener again, which sets the same value and therefore causes no further
     * callback.
     */
    public final void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        if (!SettingsStore.isActive()) {
            getEditor().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
        } else {
            autoReconnectBox.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        }
    }

    /**
     * Shows the connect sheet with an infinite rotation on the arrow, each turn lasting 2 s;
     * hideConnectSheet clears the animation when a sync ends.
     */
    public final void startLoadingAnimation() {
        TextView statusLabel = findViewById(ViewIds.statusLabel);
        statusLabel.setText(StringDecoder.decode("", ""));
        connectSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        float pivotPoint = 0.37f;
        // RELATIVE_TO_PARENT sets the pivot at 37 percent of the parent's width and height, not of
        // the arrow itself.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, pivotPoint, Animation.RELATIVE_TO_PARENT, pivotPoint);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        connectArrow.startAnimation(rotate);
    }

    /**
     * OK handler of showNoticeDialog. clearApplicationUserData erases this app's data, and the
     * system may end the process before the dismiss below runs.
     */
    public final void clearAppDataAndDismiss(View v) {
        try {
            ActivityManager am = (ActivityManager) getSystemService(StringDecoder.decode("", ""));
            am.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Blocking notice shown by checkPrerequisites when a stored flag is set. Its confirm button
     * opens the stored web link through openWebPage, and the message is typed in by
     * typeSecondAnimation. It replaces the shared dialog and is cancelable.
     */
    public final void showLoadingDialog2() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        dialog = new AlertDialog.Builder(this).create();
        RelativeLayout confirmButton = dialogView.findViewById(ViewIds.dialogConfirmButton);
        TextView titleText = dialogView.findViewById(ViewIds.dialogTitle);
        TextView messageText = dialogView.findViewById(ViewIds.dialogMessage);
        TextView confirmText = dialogView.findViewById(ViewIds.dialogConfirmText);
        messageText.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.dialogAccentBar).setBackgroundColor(getConfig().getAccentColor());
        confirmButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        confirmText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleText.setText(StringDecoder.decode("", ""));
        confirmText.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dialogCancelButton).setVisibility(View.GONE);
        // openWebPage also dismisses the shared field, which is this dialog.
        confirmButton.setOnClickListener(this::openWebPage);

        String message = StringDecoder.decode("", "");
        // Created on the calling thread, the main thread here, so the typing thread's steps reach
        // messageText on the UI thread.
        Handler dialogHandler = new Handler();

        new Thread(() -> typeSecondAnimation(message, dialogHandler, messageText)).start();

        dialog.setView(dialogView);
        dialog.setCancelable(true);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    /**
     * Dismisses the shared dialog; showNoticeDialog's cancel area uses it.
     */
    public final void dismissDialog(View view) {
        dialog.dismiss();
    }

    /**
     * Disconnects first, then shows a non-cancelable alert with a title and message. Cancel closes
     * it and confirm sends the user back to login. startNetworkCheck uses it when the account
     * check reports onDisconnect or onReconnect.
     */
    public final void showAlertDialog(String title, String message) {
        resetConnectionStats();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        dialog = new AlertDialog.Builder(this).create();
        TextView titleText = dialogView.findViewById(ViewIds.dialogTitle);
        TextView messageText = dialogView.findViewById(ViewIds.dialogMessage);
        TextView cancelText = dialogView.findViewById(ViewIds.dialogCancelText);
        TextView confirmText = dialogView.findViewById(ViewIds.dialogConfirmText);
        RelativeLayout confirmButton = dialogView.findViewById(ViewIds.dialogConfirmButton);

        cancelText.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.dialogAccentBar).setBackgroundColor(getConfig().getAccentColor());
        confirmButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        messageText.setTextColor(getConfig().getTextColor());
        titleText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleText.setText(title);
        messageText.setText(message);

        cancelText.setText(StringDecoder.decode("", ""));
        confirmText.setText(StringDecoder.decode("", ""));

        // onConnectClick and onStopClick each disconnect again if the tunnel service still reports
        // an active VPN.
        dialogView.findViewById(ViewIds.dialogCancelButton).setOnClickListener(this::onConnectClick);

        confirmButton.setOnClickListener(this::onStopClick);

        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogAnimation;
        dialog.show();
    }

    /**
     * Set in initViews and filled in onResume from KEY_PROFILE_NAME, or defaultProfileName when
     * nothing is stored.
     */
    public TextView profileNameText;

    /**
     * Request code 1 is the VPN consent screen launched by requestVpnAndConnect; on RESULT_OK the
     * method runs again, with consent now granted. For request code 2, a non-OK result recreates
     * the activity and an OK result imports the picked file. Any other code goes to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1) {
            if (requestCode != 2) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            } else if (resultCode != RESULT_OK) {
                // recreate() triggers onCreate with a saved bundle, which restarts at
                // SplashActivity.
                recreate();
                return;
            } else {
                // Import of a config file picked by the user
                String decrypted = FileUtils.decryptSetting(FileUtils.readTextFromUri(this, data.getData()));
                // The file's text is decrypted first; a parse failure shows a toast with the
                // parser message.
                try {
                    JSONArray servers = new JSONArray();
                    JSONArray networks = new JSONArray();
                    JSONObject config = new JSONObject(decrypted);
                    // The file's version is compared with the value stored under KEY_CONFIG_NAME,
                    // and that key is later overwritten from the file.
                    boolean valid = getConfig().isVersionNewer(config.getString(StringDecoder.decode("", "")), getPref().getString(KEY_CONFIG_NAME, StringDecoder.decode("", "")));
                    if (valid) {
                        // Here local servers come before the file's servers, the opposite order to
                        // the remote syncs; networks keep the remote-then-local order.
                        if (addOrEditedServers().length() != 0) {
                            for (int i = 0; i < addOrEditedServers().length(); i++) {
                                servers.put(addOrEditedServers().getJSONObject(i));
                            }
                        }
                        if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                servers.put(config.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }
                        if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                networks.put(config.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }
                        if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                            for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                networks.put(config.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                            }
                        }
                        if (addOrEditedNetwork().length() != 0) {
                            for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                                networks.put(addOrEditedNetwork().getJSONObject(i));
                            }
                        }
                        // Both rows are overwritten and the arrays reloaded before the positions
                        // and texts are written.
                        getServerData().updateRow(StringDecoder.decode("", ""), servers.toString());
                        getNetworkData().updateRow(StringDecoder.decode("", ""), networks.toString());
                        loadServerArrayDragaPosition();
                        loadNetworkArrayDragaPosition();
                        // Each position is rewritten with its current value, so a file import
                        // keeps the user's selection indexes.
                        getEditor().putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
                        getEditor().putInt(KEY_NETWORK_POSITION, getNetworkPositionN()).apply();
                        getEditor().putString(KEY_CONFIG_NAME, config.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_MESSAGE, config.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_VERSION, config.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_NOTE, config.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_LINK, config.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_CONTACT, config.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_EXPIRY, config.getString(StringDecoder.decode("", ""))).apply();
                        getEditor().putString(KEY_CONFIG_PAYLOAD, FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", "")))).apply();
                        // The optional secret is decrypted and re-encoded as in the remote sync;
                        // when it is absent, an empty string is stored.
                        getEditor().putString(KEY_CONFIG_SECRET, config.has(StringDecoder.decode("", ""))
                                ? Base64Codec.encode(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET))
                                : "").apply();
                        getEditor().putString(KEY_CONFIG_EXTRA, config.has(StringDecoder.decode("", ""))
                                ? FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))) : "").apply();
                        if (config.has(StringDecoder.decode("", ""))) {
                            importServers(config.getJSONArray(StringDecoder.decode("", "")).toString());
                        }
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        accountText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(KEY_CONFIG_NAME, StringDecoder.decode("", ""))));
                        showDialogOnUiThread(StringDecoder.decode("", ""), config.getString(StringDecoder.decode("", "")));
                        reLoad_Configs();
                        refreshServerView();
                        refreshConfigView();
                        // The stored mode index must fit MODE_NAMES, otherwise the catch below
                        // shows a toast and skips the rest.
                        modeText.setText(MODE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                        // The tunnel is reset here when active, and again after the try block, so
                        // an active connection ends whether or not the import succeeded.
                        if (PrideVexService.isVpnActive()) {
                            resetConnectionStats();
                        }
                    } else {
                        // An older or equal version only shows the stored message.
                        showDialogOnUiThread(StringDecoder.decode("", ""), getPref().getString(KEY_CONFIG_MESSAGE, ""));
                    }
                } catch (Exception e) {
                    NetworkUtils.showToast(StringDecoder.decode("", ""), e.getMessage());
                }
                if (PrideVexService.isVpnActive()) {
                    resetConnectionStats();
                }
            }
        } else if (resultCode == RESULT_OK) {
            // After the user grants VPN consent, VpnService.prepare returns null on the second
            // pass, so requestVpnAndConnect goes on to start the tunnel.
            requestVpnAndConnect();
        }
    }

    /**
     * Click handler for the connect button and the two selectors; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.connectButton) {
            startConnection();
        } else if (id == ViewIds.serverSelector) {
            // The server and network selectors open the same screen with different decoded extras.
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        } else if (id == ViewIds.networkSelector) {
            startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        }
    }

    /**
     * Applies the picked colour as a preview without storing it; onFragmentDone stores or reverts
     * it when the chooser closes.
     */
    @Override
    public void onColorSelection(int color) {
        this.defaultColor = color;
        applyThemeColor(color);
    }

    /**
     * Startup. A non-null bundle means the activity is being recreated, so it relaunches
     * SplashActivity in a cleared task and finishes instead of restoring. Otherwise it sets up
     * helpers and preferences, binds the service and imports the bundled configuration before
     * building the views. It then restores the stored mode and switch, fetches the subscription
     * and queues the background sync (2.5 s) and the server config fetch (15 s).
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Everything below therefore runs only on a fresh start, never on recreation from saved
        // state.
        if (bundle != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(LayoutIds.activityMain);
        new NetworkUtils(this);
        this.mainHandler = new Handler();
        // prefUtil must exist before importServerConfig, which passes it to
        // init_default_preferences.
        this.prefUtil = new PrefUtil(PrideVexApplication.getDefaultPrefs());
        new FileUtils(this);
        new SecurePreferences(PrideVexApplication.getDefaultPrefs());
        // Loaded before initViews and the first applyTheme, which may start it on the connect
        // button.
        this.blinkAnimation = AnimationUtils.loadAnimation(this, AnimIds.fadeIn);
        doBindService();
        // The import runs before initViews; it uses stored data and reLoad_Configs, not the views.
        importServerConfig();
        applyDefaults();
        findViewById(ViewIds.headerLayout).setBackgroundColor(getConfig().getPrimaryColor());
        initViews();
        registerBackHandler();
        setupMenu();
        loadV2RaySetups();
        // modeText is found only here, after initViews, so methods that write it must not run
        // earlier.
        modeText = findViewById(ViewIds.modeText);
        modeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        modeText.setText(MODE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        this.serverLayout.setOnClickListener(this);
        this.bottomLayout.setOnClickListener(this);
        this.connectButton.setOnClickListener(this);
        // Asks the service to reload the stored profile, or a decoded default when none is stored.
        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        // Requests a decoded permission with code 1234; onRequestPermissionsResult then shows the
        // stored message whatever the result.
        if (ContextCompat.checkSelfPermission(this, StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{StringDecoder.decode("", "")}, 1234);
        }
        this.modeGroup = findViewById(ViewIds.modeGroup);
        // The stored index picks one of five radio ids; a value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException here.
        this.modeGroup.check(new int[]{ViewIds.modeOption0, ViewIds.modeOption1, ViewIds.modeOption2, ViewIds.modeOption3, ViewIds.modeOption4}[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        // Attached after the initial check, so restoring the stored mode does not call
        // onModeSelected.
        this.modeGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onModeSelected(radioGroup, checkedId));
        getEditor().putInt(KEY_SERVER_POSITION, getPref().getInt(KEY_SERVER_POSITION, 0)).apply();
        getEditor().putInt(KEY_NETWORK_POSITION, getNetworkPositionN()).apply();
        // The switch listener is attached before the stored state is set, so a stored true runs
        // onSwitchChanged, which checks the alternate radio and can trigger onModeSelected.
        this.toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        this.toggleSwitch.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        // With a network available, fetchSubscription ends with autoConnect false, so
        // scheduleAutoConnect runs below; offline it stays true and no restore is scheduled.
        fetchSubscription();
        if (!this.autoConnect) {
            scheduleAutoConnect();
        }
        updateSpinnerVisibility();
        // The list merge runs on its own thread 2.5 s after start.
        delayHandler.postDelayed(() -> syncDataInBackground(), 2500L);
        getEditor().putString(KEY_COUNTRY, NetworkUtils.getCountryName(this)).apply();
        // onDestroy removes this post if the activity is destroyed first.
        delayHandler.postDelayed(() -> fetchServerConfig(), 15000L);
    }

    /**
     * Stops the traffic tick, drops every task queued on delayHandler, and releases the receiver,
     * the listeners and the service binding. Tasks on other handlers are not removed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDelayedTask();
        // Removes onCreate's two delayed tasks along with anything else on delayHandler.
        delayHandler.removeCallbacksAndMessages(null);
        releaseResources();
    }

    /**
     * Called when the colour chooser closes. For the matching tag the previewed colour becomes the
     * stored theme colour; otherwise the stored theme colour is applied again, undoing any
     * preview.
     */
    @Override
    public void onFragmentDone(String tag) {
        if (tag.equals(StringDecoder.decode("", ""))) {
            getConfig().setThemeColor(this.defaultColor);
            applyThemeColor(this.defaultColor);
            return;
        }
        applyThemeColor(getConfig().getThemeColor());
    }

    /**
     * Shows the stored configuration message after any permission result, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showMessageDialog(getPref().getString(KEY_CONFIG_MESSAGE, ""));
    }

    /**
     * Resyncs the screen each time it becomes visible: it registers the listeners, resets or
     * restarts the traffic tick, reloads configurations and panels, and reapplies the theme.
     * Mode-specific loading follows, then the log sheet is collapsed and auto-connect is scheduled
     * when none is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added on every resume and removed only in onDestroy.
        SettingsStore.addStateListener(this);
        SettingsStore.addStatsListener(this);
        // Disconnected: the graphs and rates are cleared. Connected: the one-second traffic tick
        // restarts.
        if (!SettingsStore.isConnected()) {
            resetTraffic();
        }
        if (SettingsStore.isConnected()) {
            rescheduleTrafficTick();
        }
        if (isDrawerOpen()) {
            closeDrawer();
        }
        // DNS fallback is turned on again on every resume.
        getConfig().setDnsFallback(true);
        applyDefaults();
        scheduleDelayedClose();
        reLoad_Configs();
        accountText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(KEY_CONFIG_NAME, StringDecoder.decode("", ""))));
        applyTheme();
        refreshServerView();
        refreshConfigView();
        updateSpinnerVisibility();
        // A decoded mode name picks whether the v2ray configuration is loaded; a second decoded
        // mode name below picks the v2ray reload.
        if (getConfig().getServerMode().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        modeText.setText(MODE_NAMES[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        profileNameText.setText(getPref().getString(KEY_PROFILE_NAME, defaultProfileName));
        loadGeoFiles();
        if (getConfig().getServerMode().equals(StringDecoder.decode("", ""))) {
            reloadV2RAY();
        }
        // An expanded log sheet is collapsed when the screen returns.
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // autoConnect prevents a second restore being scheduled while one is pending.
        if (!this.autoConnect) {
            scheduleAutoConnect();
        }
    }

    /**
     * Lets updateTrafficCounters feed the graphs again.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.isStopped = false;
    }

    /**
     * From here on, ticks still run but no longer add points to the graphs.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.isStopped = true;
    }

    /**
     * Cancel handler of showConnectionCheckDialog; it dismisses whatever the shared field holds.
     */
    public final void dismissDialog2(View v) {
        this.dialog.dismiss();
    }

    /**
     * Pushes byte counters to SettingsStore while it reports a connection. A decoded mode reads
     * get_connection_stats. Two other modes add getUpDateBytes deltas to the static totals, for
     * example 500 bytes per tick grows downloadedBytes by 500 each second. Remaining modes use the
     * totals when connected, and the delta path while not yet connected. Exceptions, such as
     * missing stats, are ignored.
     */
    public void updateTrafficStats() {
        try {
            // Exactly one of the two blocks runs while connected, chosen by forceRefresh.
            if (SettingsStore.isConnected() && !forceRefresh) {
                if (getConfig().getServerMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats connectionStats = get_connection_stats();
                    SettingsStore.updateStats(connectionStats.bytesIn, connectionStats.bytesOut);
                } else {
                    // Before the CONNECTED report, every mode except the first uses the delta
                    // path.
                    downloadedBytes = downloadedBytes + getUpDateBytes().downloadDelta();
                    uploadedBytes = uploadedBytes + getUpDateBytes().uploadDelta();
                    SettingsStore.updateStats(downloadedBytes, uploadedBytes);
                }
            }
            if (SettingsStore.isConnected() && forceRefresh) {
                if (getConfig().getServerMode().equals(StringDecoder.decode("", ""))) {
                    OpenVPNService.ConnectionStats connectionStats = get_connection_stats();
                    SettingsStore.updateStats(connectionStats.bytesIn, connectionStats.bytesOut);
                } else if (getConfig().getServerMode().equals(StringDecoder.decode("", "")) || getConfig().getServerMode().equals(StringDecoder.decode("", ""))) {
                    downloadedBytes = downloadedBytes + getUpDateBytes().downloadDelta();
                    uploadedBytes = uploadedBytes + getUpDateBytes().uploadDelta();
                    SettingsStore.updateStats(downloadedBytes, uploadedBytes);
                } else {
                    // After CONNECTED, modes other than the three named ones report the
                    // getUpDateBytes totals directly instead of accumulating.
                    SettingsStore.updateStats(getUpDateBytes().downloadTotal(), getUpDateBytes().uploadTotal());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing unless the config asks for auto-connect. Otherwise it marks autoConnect and
     * runs restoreSavedConfig 10 s later on a Handler of the calling thread.
     */
    public final void scheduleAutoConnect() {
        if (!getConfig().shouldAutoConnect()) {
            return;
        }
        this.autoConnect = true;
        // autoConnect stays true after the restore; only the subscription and sync paths clear it.
        new Handler().postDelayed(() -> restoreSavedConfig(), 10000L);
    }

    /**
     * Prefix step used by typeText(String, TextView); an index past the end is swallowed.
     */
    public final void typeText(TextView view, String fullText, int position) {
        try { view.setText(fullText.substring(0, position + 1)); }
        catch (Exception ignored) {}
    }

    /**
     * Queues safeRefresh 16 s later unless one is already queued. connectPending stays true until
     * safeRefresh or cancelReconnect clears it. The previous task is removed first, so at most one
     * is ever on mainHandler2.
     */
    public void scheduleStatsRefresh() {
        if (this.connectPending) {
            return;
        }
        this.connectPending = true;
        if (this.pendingTask != null) {
            mainHandler2.removeCallbacks(this.pendingTask);
        }
        this.pendingTask = () -> safeRefresh();
        mainHandler2.postDelayed(this.pendingTask, 16000L);
    }

    /**
     * First-run import of the bundled configuration. It runs while a stored boolean is true, or
     * absent, since the default is true. It extracts the bundle, sets default preferences and
     * parses the bundled JSON. It then inserts the server and network rows, stores the texts and
     * payloads and schedules the delayed checks. It returns true on success; any exception shows a
     * toast and returns false, keeping whatever was written before it.
     */
    public final boolean importServerConfig() {
        if(getPref().getBoolean(StringDecoder.decode("",""), true)) {
            extractZipConfig();
            // Default preferences are written through prefUtil and the D editor before the JSON is
            // read.
            init_default_preferences(prefUtil, getDEditor());
            try {
                // The file is read from storage or, failing that, from the assets, according to
                // the helper's name.
                String json = FileUtils.readFileOrAsset(this,StringDecoder.decode("",""));
                JSONObject config = new JSONObject(json);

                JSONArray networks = new JSONArray();
                // Two arrays feed the network list, in this order.
                if(config.getJSONArray(StringDecoder.decode("","")).length() != 0) {
                    for(int i =0; i<config.getJSONArray(StringDecoder.decode("","")).length(); ++i) {
                        networks.put(config.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
                    }
                }

                if(config.getJSONArray(StringDecoder.decode("","")).length() != 0) {
                    for(int i =0; i<config.getJSONArray(StringDecoder.decode("","")).length(); ++i) {
                        networks.put(config.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
                    }
                }

                // With no network entries, a decoded default row is inserted so the network table
                // always has a row.
                if(networks.length() == 0) {
                    getNetworkData().insertRow(StringDecoder.decode("",""));
                } else if(networks.length() != 0){
                    getNetworkData().insertRow(networks.toString());
                }

                // Unlike the syncs, this inserts new rows rather than updating existing ones.
                getServerData().insertRow(config.getJSONArray(StringDecoder.decode("","")).toString());


                loadServerArrayDragaPosition();
                loadNetworkArrayDragaPosition();
                getEditor().putString(StringTable.KEY_IMPORTED_FIRST, config.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable.KEY_IMPORTED_SECOND, config.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable.KEY_IMPORTED_THIRD, config.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable.KEY_IMPORTED_FOURTH, config.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable.KEY_IMPORTED_FIFTH, config.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable.KEY_IMPORTED_SIXTH, config.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable.KEY_IMPORTED_SEVENTH, config.getString(StringDecoder.decode("",""))).apply();
                getEditor().putString(StringTable.KEY_DECRYPTED_DATA, FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("","")))).apply();
                getEditor().putString(StringTable.KEY_OPTIONAL_DECRYPTED_DATA, config.has(StringDecoder.decode("",""))?
                        FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("",""))):"").apply();

                if(config.has(StringDecoder.decode("",""))) importServers(config.getJSONArray(StringDecoder.decode("","")).toString());

                getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
                getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
                reLoad_Configs();
                // scheduleChecks is started only from here, so the 10 s and 37 s syncs happen only
                // on an import that succeeded.
                scheduleChecks();
                NetworkUtils.showToast(StringDecoder.decode("",""), StringDecoder.decode("",""));

                // A decoded boolean is cleared after success.
                getEditor().putBoolean(StringDecoder.decode("",""),false).apply();
                return true;
            } catch (Exception e) {
                // The toast shows the exception message, and the method reports failure to
                // onCreate, which ignores the result.
                NetworkUtils.showToast(StringDecoder.decode("",""),e.getMessage());
                return false;
            }
        } else return false;
    }

    /**
     * Typing loop for the loading dialog, run on the thread started by showLoadingDialog. It posts
     * one prefix step per character through mainHandler, 30 ms apart, using the typingIndex field
     * as its counter.
     */
    public final void typeText(String text, TextView outView) {
        typingIndex = 0;
        while (typingIndex < text.length()) {
            int position = typingIndex;
            // The current index is copied so each posted step keeps its own value after
            // typingIndex moves on.
            mainHandler.post(() -> typeText(outView, text, position));
            try {
                Thread.sleep(30); // Adjust the typing speed by changing this value
            } catch (InterruptedException e) {
            }
            typingIndex++;
        }
    }

    /**
     * Connect-button handler that works as a toggle. It resets the counters, the graphs and a
     * stored int first. If the service is active, it disconnects, stops the tick and returns;
     * otherwise it optionally refreshes the log settings, and once checkPrerequisites passes it
     * calls requestVpnAndConnect.
     */
    public final void startConnection() {

        // The same stored int is cleared by resetConnectionStats.
        getEditor().putInt(StringDecoder.decode("",""), 0).apply();
        uploadedBytes = 0;
        downloadedBytes = 0;
        resetTraffic();
        // A tap while active disconnects instead of connecting.
        if (SettingsStore.isActive()) {
            resetConnectionStats();
            stopDelayedTask();
            return;
        }

        //Reloading Configurations
        if(getConfig().isReloadEnabled()) logAdapter.refreshSettings();

        // checkPrerequisites shows its own message for each failed check, so nothing else happens
        // when it returns false.
        if (checkPrerequisites()) {
            if(getPref().getString(StringDecoder.decode("",""),"").isEmpty() || getConfig().getServerMode().equals(StringDecoder.decode("","")))
                requestVpnAndConnect();
            else
                requestVpnAndConnect();
        }
    }

    /**
     * Shows the server panel and, outside two decoded modes, resets both spinner positions to 0
     * and hides the spinner rows and the extra layout. Inside those modes the spinner rows are
     * hidden too, and some connection modes reset only the protocol.
     */
    public final void updateSpinnerVisibility() {
        findViewById(ViewIds.server_panel).setVisibility(getPanelVisibility());
        // Outside the two modes both stored positions and selections go back to 0 before
        // returning.
        if(!getConfig().getServerMode().equals(StringDecoder.decode("","")) && !getConfig().getServerMode().equals(StringDecoder.decode("",""))) {
            getEditor().putInt(StringTable.KEY_SERVER_SPINNER_POSITION, 0).apply();
            getEditor().putInt(StringTable.KEY_PROTOCOL_SPINNER_POSITION, 0).apply();
            serverSpinner.setSelection(0);
            protocolSpinner.setSelection(0);

            findViewById(ViewIds.spinner_layout).setVisibility(View.GONE);
            findViewById(ViewIds.spinner_text).setVisibility(View.GONE);
            findViewById(ViewIds.extra_layout).setVisibility(View.GONE);
            return;
        }

        // these proxy types reset the protocol selection
        boolean resetProtocol = getConfig().getConnectionMode() == 8 || getConfig().getConnectionMode() == 1 || getConfig().getConnectionMode() == 2 || getConfig().getConnectionMode() == 4 || getConfig().getConnectionMode() == 5;
        // The spinner rows are hidden in this branch as well.
        findViewById(ViewIds.spinner_layout).setVisibility(View.GONE);
        findViewById(ViewIds.spinner_text).setVisibility(View.GONE);
        // For connection modes 1, 2, 4, 5 and 8, the protocol position resets to 0 while the
        // stored server position is kept.
        if(resetProtocol) {
            getEditor().putInt(StringTable.KEY_PROTOCOL_SPINNER_POSITION, 0).apply();
            serverSpinner.setSelection(getPref().getInt(StringTable.KEY_SERVER_SPINNER_POSITION, 0));
            protocolSpinner.setSelection(0);
        }
    }

    /**
     * Listener of the mode radio group. It stores the index of the checked radio, hides the
     * switch, and records whether the network status label changed. It then checks the radio that
     * matches the current network entry and reloads and refreshes the panels. Finally it resets
     * both spinners to 0.
     */
    public final void onModeSelected(RadioGroup group, int radioId) {
        // Unknown radio ids store index 0.
        getEditor().putInt(StringDecoder.decode("",""), indexForId(radioId)).apply();
        // The switch is hidden on every mode change.
        toggleSwitch.setVisibility(View.GONE);
        boolean latest_net_bad = getPref().getBoolean(StringDecoder.decode("",""),false);
        try {
            JSONObject network = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
            String error_code = describeErrorCode(network);

            // A decoded boolean is set only when the status label differs from the last stored
            // one; the new label is then stored.
            if(!getPref().getString(StringTable.KEY_LAST_NETWORK_STATUS, "").equals(error_code)) getEditor().putBoolean(StringDecoder.decode("",""), true).apply();
            getEditor().putString(StringTable.KEY_LAST_NETWORK_STATUS, error_code).apply();

            // modeGroup.check here re-enters this listener when the checked id changes, and that
            // nested call stores indexForId of the new id.
            if (error_code.equals(StringDecoder.decode("",""))) {
                modeGroup.check(ViewIds.mode_status_primary);
            } else if (error_code.equals(StringDecoder.decode("",""))) {
                modeGroup.check(ViewIds.mode_status_secondary);
            } else if (error_code.equals(StringDecoder.decode("",""))) {
                modeGroup.check(ViewIds.mode_status_tertiary);
            } else {
                // Labels other than the three named ones fall back on an integer field: values 2
                // and 3 pick the alternate radio, anything else the default one.
                if(network.getInt(StringDecoder.decode("","")) == 2 ||network.getInt(StringDecoder.decode("","")) == 3) {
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
            // A malformed network entry checks the default radio.
            modeGroup.check(ViewIds.mode_default);
        }

        // Configurations reload before the panels so the panels show the new selection.
        reLoad_Configs();



        refreshServerView();
        refreshConfigView();
        // The title comes from the index of the id passed to this call, not from the radio checked
        // above.
        modeText.setText(StringTable.MODE_TITLES[indexForId(radioId)]);
        updateSpinnerVisibility();

        // Both spinners always go back to position 0 after a mode change.
        getEditor().putInt(StringTable.KEY_SERVER_SPINNER_POSITION, 0).apply();
        getEditor().putInt(StringTable.KEY_PROTOCOL_SPINNER_POSITION, 0).apply();
        serverSpinner.setSelection(0);
        protocolSpinner.setSelection(0);
    }

    /**
     * Starts the tunnel service with a decoded action. Before that it rotates and randomises the
     * tunnel settings through TunnelUtils, runs prepareTunnel, resets the traffic monitor's stats
     * and starts the watcher. For one decoded mode it also loads the v2ray configuration first.
     */
    public final void startTunnelService() {
        TunnelUtils.restartRotateAndRandom();
        // The tunnel must be prepared before the service is started.
        prepareTunnel();

        // Stats are reset so the new session starts counting from zero.
        TrafficMonitor.getInstance().getStats().reset();
        loadGeoFiles();
        if (getConfig().getServerMode().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        Intent intent = new Intent(this, PrideVexService.class);
        intent.setAction(StringDecoder.decode("", ""));
        startService(intent);
    }

    /**
     * After the base class starts the connection, loadGeoFiles re-runs the account check and
     * starts the state watcher if it is not running.
     */
    @Override
    public void startOpenVPN() {
        super.startOpenVPN();
        loadGeoFiles();
     }

    /**
     * Dialog shown by requestVpnAndConnect when the stored URL contains one of six decoded
     * markers. Check probes connectivity and starts the tunnel only when the probe succeeds; OK
     * starts it straight away. The dialog itself is a local, so dismissing the shared field first
     * only closes a previous dialog.
     */
    public final void showInfoDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.info_layout, null);
        AlertDialog infoDialog = new AlertDialog.Builder(this).create();
        TextView title = dialogView.findViewById(ViewIds.title);
        TextView messageView = dialogView.findViewById(ViewIds.title_tv);
        RelativeLayout checkButton = dialogView.findViewById(ViewIds.share_account);
        TextView proceedText = dialogView.findViewById(ViewIds.account);
        TextView checkText = dialogView.findViewById(ViewIds.account_text);

        messageView.setTextColor(getConfig().getTextColor());
        proceedText.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.cut).setBackgroundColor(getConfig().getAccentColor());
        checkButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        title.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        checkText.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        title.setText(StringDecoder.decode("", ""));
        messageView.setText(StringDecoder.decode("", ""));
        checkText.setText(StringDecoder.decode("", ""));
        proceedText.setText(StringDecoder.decode("", ""));
        // The probe and its UI updates are handled by startConnectionCheck and checkConnection.
        checkButton.setOnClickListener(view -> startConnectionCheck(messageView, checkText, infoDialog, view));
        // OK skips the probe.
        dialogView.findViewById(ViewIds.ok).setOnClickListener(view -> onRetryClicked(infoDialog, view));
        infoDialog.setView(dialogView);
        infoDialog.setCancelable(true);
        infoDialog.getWindow().getAttributes().windowAnimations = AnimationStyles.dialogEnterExit;

        infoDialog.show();
    }


    /**
     * Stores the switch state and checks the alternate or default mode radio; a change of checked
     * id then runs onModeSelected.
     */
    public final void onSwitchChanged(CompoundButton view, boolean isChecked) {
        if(isChecked) {
            getEditor().putBoolean(StringDecoder.decode("",""), true).apply();
            // Checking the alternate radio sends the app through onModeSelected as if the user had
            // picked it.
            modeGroup.check(ViewIds.mode_alternate);

        } else {
            getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
            modeGroup.check(ViewIds.mode_default);
        }
    }

    /**
     * Re-runs the account check and starts a StateWatcher unless one is already running.
     * StateWatcher.running is static, so there is only one watcher per process, and its states are
     * delivered to onStateChanged(int).
     */
    public final void loadGeoFiles() {
        startNetworkCheck();
            // Without this guard every call would start one more watcher.
            if (!StateWatcher.running) {
                new StateWatcher(this::onStateChanged).start();
            }
    }

    /**
     * Runs on the background thread from syncDataInBackground. It updates the stored server and
     * network rows when the number of locally added entries differs from the stored count. Each
     * stored array loses the entries that carry a decoded key, and the local entries are appended;
     * the new count is stored. For example, 5 entries with 2 marked and 3 local entries give 6
     * entries and a stored count of 3. The arrays are reloaded in every case.
     */
    public final void syncServerAndNetworkData() {
        try {
            JSONArray addedServers = addOrEditedServers(), addedNetworks = addOrEditedNetwork();
            // When both counts match their stored values, the rows are left alone and only the
            // reload below runs.
            if(!(addedServers.length() == getPref().getInt(StringDecoder.decode("",""),0) && addedNetworks.length() == getPref().getInt(StringDecoder.decode("",""),0))) {
                // Servers and networks are checked separately, so only the list whose count
                // changed is rewritten.
                if(addedServers.length() != getPref().getInt(StringDecoder.decode("",""),0)) {
                    JSONArray jsonArray = new JSONArray(getServerData().readFirstString());
                    // Iterating from the end keeps the indexes of unvisited entries valid while
                    // entries are removed.
                    for(int i = jsonArray.length()-1; i >= 0; i--) {
                        if(jsonArray.getJSONObject(i).has(StringDecoder.decode("", "")))
                            jsonArray.remove(i);
                    }
                    for(int i = 0; i < addedServers.length(); ++i) {
                        jsonArray.put(addedServers.getJSONObject(i));
                    }
                    // The stored count is updated so the same local list does not trigger another
                    // rewrite.
                    getEditor().putInt(StringDecoder.decode("", ""), addedServers.length()).apply();
                    getServerData().updateRow(StringDecoder.decode("", ""), jsonArray.toString());
                }
                // Same rewrite for the network list with its own stored count.
                if(addedNetworks.length() != getPref().getInt(StringDecoder.decode("",""),0)) {
                    JSONArray jsonArray = new JSONArray(getNetworkData().readFirstString());
                    for(int i = jsonArray.length()-1; i >= 0; i--) {
                        if(jsonArray.getJSONObject(i).has(StringDecoder.decode("", "")))
                            jsonArray.remove(i);
                    }
                    for(int i = 0; i < addedNetworks.length(); ++i) {
                        jsonArray.put(addedNetworks.getJSONObject(i));
                    }
                    getEditor().putInt(StringDecoder.decode("", ""), addedNetworks.length()).apply();
                    getNetworkData().updateRow(StringDecoder.decode("", ""), jsonArray.toString());
                }
            }
            // Reloading after the rewrite makes the in-memory arrays match the stored rows.
            loadServerArrayDragaPosition();
            loadNetworkArrayDragaPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs the list merge on a new thread so the database work does not block onCreate.
     */
    public final void syncDataInBackground() {
        new Thread(this::syncServerAndNetworkData).start();
    }


    /**
     * Asks for VPN consent when needed, then starts the tunnel. If the consent screen is launched,
     * the flow continues in onActivityResult with request code 1. With consent already granted,
     * one decoded mode starts immediately when removeServer() returns true. Otherwise the stored
     * URL decides between the connectivity dialog and a direct start.
     */
    public final void requestVpnAndConnect() {
        // VpnService.prepare returns an Intent when the user still has to grant consent, and null
        // when it is already granted.
        Intent vpnIntent = VpnService.prepare(this);
        if (vpnIntent != null) {
            try {
                startActivityForResult(vpnIntent, 1);
            } catch (ActivityNotFoundException ignore) {
            }
        } else if (getConfig().getServerMode().equals(StringDecoder.decode("","")) && removeServer()) {
            // removeServer() is only called when the mode matches, because && stops at the first
            // false condition.
            startTunnelService();
        } else {
            // The stored URL is scanned for six decoded markers; any match shows the connectivity
            // dialog instead of starting.
            String url = getPref().getString(StringDecoder.decode("", ""), "");
            if(url.contains(StringDecoder.decode("", "")) || url.contains(StringDecoder.decode("", "")) || url.contains(StringDecoder.decode("", "")) ||
            url.contains(StringDecoder.decode("","")) || url.contains(StringDecoder.decode("","")) || url.contains(StringDecoder.decode("","")))
                showInfoDialog();
            else startTunnelService();
        }
    }

    /**
     * Save handler of showPrefsDialog. It checks the auto-reconnect box, which runs
     * onToggleChanged, and stores a boolean and the two trimmed texts. It then parses the first
     * field as the custom port. An empty field uses a decoded default; other text that is not a
     * number makes Integer.parseInt throw before the dialog is dismissed.
     */
    public final void onCustomSaved(EditText portInput, EditText userInput, EditText passInput, AlertDialog alertDialog, View v) {
        String port = portInput.getText().toString().trim();
        // setChecked(true) calls onToggleChanged, which stores true when inactive and reverts the
        // box when active.
        autoReconnectBox.setChecked(true);
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        getEditor().putString(StringDecoder.decode("", ""), userInput.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("", ""), passInput.getText().toString().trim()).apply();
        // The value parsed here comes from the retry-limit input that showPrefsDialog passes in.
        getConfig().setCustomPort(Integer.parseInt(port.isEmpty() ? StringDecoder.decode("", "") : port));
        alertDialog.dismiss();
    }

    /**
     * Ends a session: zeroes the static byte totals and a stored int, cancels any queued refresh
     * round, and sends the disconnect intent. Many paths call it, including startConnection's
     * toggle, showAlertDialog, logout and exit.
     */
    public void resetConnectionStats() {
        uploadedBytes = downloadedBytes = 0L;
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        // cancelReconnect also clears the guard flags, so the next connection can queue a refresh
        // again.
        cancelReconnect();
        submitDisconnectIntent();
    }

    /**
     * Runs the connect prerequisites in order and stops at the first failure. The order is a valid
     * package, configurations that reload, an available network, no other VPN active, the stored
     * stringC flag not set, and a user and password of at least two characters each. Each failure
     * shows its own message, and the package and VPN checks also send a disconnect.
     */
    public final boolean checkPrerequisites() {
        // A failed package check sends a disconnect, shows a toast and adds a log line.
        if (!NetworkUtils.isPackageValid()) {
            submitDisconnectIntent();
            NetworkUtils.showToast(StringDecoder.decode("", ""),
                    new String(new byte[]{}) + " " + resString(StringRes.hostKey));
            addlogInfo(StringDecoder.decode("", "") + new String(new byte[]{}) + " " + resString(StringRes.hostKey));
            return false;
        }
        // reLoad_Configs must return true; it runs here even when the later checks fail.
        if (!reLoad_Configs()) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        // Another active VPN blocks the connect; the progress bar is reset and a disconnect is
        // sent.
        if (NetworkUtils.isVpnConnected(this)) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            progressBar.setProgressWithAnimation(0f);
            submitDisconnectIntent();
            return false;
        }
        // getPanelVisibility always returns visible, so this panel is always shown at this point.
        findViewById(ViewIds.connectionInfoLayout).setVisibility(getPanelVisibility());
        // With this flag set, the blocking web-link notice is shown instead of connecting.
        if (getPref().getBoolean(StringTable.stringC, false)) {
            addlogInfo(StringDecoder.decode("", ""));
            showLoadingDialog2();
            return false;
        }
        String user = getPref().getString(StringTable.stringII1, ""),
                pass = getPref().getString(StringTable.stringJJ1, "");

        // Both credentials need at least two characters; for example, a user of "a" fails. These
        // are the same two stored values startNetworkCheck uses for its account query.
        if (user.length() < 2 || pass.length() < 2) {
            NetworkUtils.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return false;
        }
        return true;
    }

    /**
     * Turns a network entry into a label. An error flag is set when a string field contains either
     * of two decoded markers. Type 0 chooses between three decoded labels using that flag and
     * whether another field is empty. Types 1 to 6 each map to a fixed decoded label, and any
     * other type to a fallback. Missing fields throw JSONException to the caller.
     */
    public final String describeErrorCode(JSONObject network) throws JSONException {
        boolean error = network.getString(StringDecoder.decode("", ""))
                .contains(StringDecoder.decode("", "")) ||
                network.getString(StringDecoder.decode("", ""))
                        .contains(StringDecoder.decode("", ""));
        // For type 0, an error with an empty field, an error with a non-empty field and no error
        // give three different labels.
        if (network.getInt(StringDecoder.decode("", "")) == 0) {
            return error ? (network.getString(StringDecoder.decode("", "")).isEmpty() ?
                    StringDecoder.decode("", "") :
                    StringDecoder.decode("", "")) :
                    StringDecoder.decode("", "");
        }
        if (network.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        }
        if (network.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        }
        if (network.getInt(StringDecoder.decode("", "")) == 3) {
            return StringDecoder.decode("", "");
        }
        if (network.getInt(StringDecoder.decode("", "")) == 4) {
            return StringDecoder.decode("", "");
        }
        if (network.getInt(StringDecoder.decode("", "")) == 5) {
            return StringDecoder.decode("", "");
        }
        if (network.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        }
        // Types outside 0 to 6 get this fallback.
        return StringDecoder.decode("", "");
    }

    /**
     * Clears the config's auto-connect flag, ignoring any failure; it runs after a sync succeeds
     * and from scheduleAutoConnectOff.
     */
    public final void disableAutoConnect() {
        try {
            getConfig().setAutoConnect(Boolean.FALSE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancel handler of showPrefsDialog. It unchecks the auto-reconnect box, which runs
     * onToggleChanged, stores false and closes the dialog.
     */
    public final void onCustomCancelled(AlertDialog alertDialog, View v) {
        // While the service is active, onToggleChanged puts the box back to the stored value.
        autoReconnectBox.setChecked(false);
        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
        alertDialog.dismiss();
    }

    /**
     * Removes only a queued trafficRunnable; other tasks on delayHandler stay.
     */
    public final void stopDelayedTask() {
        delayHandler.removeCallbacks(trafficRunnable);
    }

    /**
     * Queues postFetchCheck 3 s later on a Handler of the calling thread, which must therefore
     * have a Looper. That call fetches the subscription and queues syncRemoteSafely 3 s after
     * that, so a full round takes about 6 s.
     */
    public final void scheduleDelayedClose() {
        Handler timer = new Handler();
        // The same handler is passed on so the follow-up sync is posted to the same looper.
        timer.postDelayed(() -> postFetchCheck(timer), 3000L);
    }

    /**
     * Opens the link in another app when it starts with the decoded prefix and some activity can
     * handle the intent, then always dismisses the shared dialog.
     */
    public final void openExternalLink(String url, View view) {
        if (url.startsWith(StringDecoder.decode("", ""))) {
            try {
                Intent intent = new Intent(
                        StringDecoder.decode("", ""),
                        Uri.parse(url));
                intent.addCategory(StringDecoder.decode("", ""));
                // The resolveActivity check skips the start when no app handles the link, where
                // starting would throw ActivityNotFoundException.
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                }
            } catch (Exception ignored) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        }
        // Runs whether or not a link was opened.
        dialog.dismiss();
    }

    /**
     * Removes the two listeners that onResume adds; releaseResources calls it from onDestroy.
     */
    public final void removeListeners() {
        SettingsStore.removeStateListener(this);
        SettingsStore.removeStatsListener(this);
    }

    /**
     * Resets the connect-button visuals and the stored rates only when notConnecting is true;
     * false leaves everything as it is. updateConnectionState and updateConnectionUi pass false
     * while an attempt is still active.
     */
    public final void resetConnectingUi(boolean notConnecting) {
        if (notConnecting) {
            connectButton.clearAnimation();
            findViewById(ViewIds.connectButtonFrame).setBackgroundResource(DrawableIds.connectButtonIdle);
            progressBar.setProgressWithAnimation(0f);
            if (loadingView.isRunning()) loadingView.stop();
            lastInRate = 0.0f;
            lastOutRate = 0.0f;
            ((TextView) findViewById(ViewIds.connectStatusText)).setText(StringDecoder.decode("", ""));
            if (blinkAnimation != null) blinkAnimation.cancel();
            // clearAllTestDelay runs only on this reset path, together with the rate reset.
            clearAllTestDelay();
        }
    }

    /**
     * Removes a queued refresh round and clears both guard flags, so scheduleStatsRefresh can
     * queue a new one later.
     */
    public final void cancelReconnect() {
        if (pendingTask != null) {
            mainHandler2.removeCallbacks(pendingTask);
        }
        isBusy = false;
        connectPending = false;
    }

    /**
     * Background version of syncServerData, with no loading sheet and a notification instead of a
     * dialog. It runs only with a network available. The fetched configuration arrives in
     * onFailure: it is decrypted, compared by version with stringY1, merged with local entries and
     * stored, and then the panels are refreshed. Every path calls cancelLoading in a finally
     * block.
     */
    public final void syncRemoteConfig() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        // isSyncing is set before the fetch starts, so the RESYNC state and the syncRemote*
        // helpers skip while this one runs.
        isSyncing = true;

        String url = getPref().getString(StringTable.stringP1, "");
        // The fetcher is kept in profileSync so the callbacks below can cancel it.
        profileSync = new RemoteFetcher(url, getConfig().getServerMode(), forceRefresh, new RemoteFetcher.FetchCallback() {
            @Override
            public void onSuccess(String response) {
                // onSuccess only clears the flag and cancels loading.
                try {
                    isSyncing = false;
                } finally {
                    profileSync.cancelLoading();
                }
            }

            @Override
            public void onFailure(String response) {
                // The flag is cleared first, so a failure below cannot leave it set.
                try {
                    isSyncing = false;
                    String decrypted = FileUtils.decryptSetting(response);
                    JSONArray servers = new JSONArray(),
                            networks = new JSONArray();
                    JSONObject config = new JSONObject(decrypted);
                    // The version is compared with the value stored under stringY1, and stringY1
                    // is overwritten from the configuration further down.
                    boolean isValid = getConfig().isVersionNewer(config.getString(StringDecoder.decode("", "")),
                            getPref().getString(StringTable.stringY1, StringDecoder.decode("", "")));
                    // An older or equal version returns early; the finally block still cancels
                    // loading.
                    if (!isValid) {
                        return;
                    }

                    // Remote entries first, then the ones the user added or edited locally.
                    if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                        for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                            servers.put(config.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                        }
                    }

                    if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                        for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                            networks.put(config.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                        }
                    }
                    if (config.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                        for (int i = 0; i < config.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                            networks.put(config.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                        }
                    }
                    if (addOrEditedServers().length() != 0) {
                        for (int i = 0; i < addOrEditedServers().length(); i++) {
                            servers.put(addOrEditedServers().getJSONObject(i));
                        }
                    }
                    if (addOrEditedNetwork().length() != 0) {
                        for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                            networks.put(addOrEditedNetwork().getJSONObject(i));
                        }
                    }
                    // Both rows are overwritten and the in-memory arrays reloaded before positions
                    // and texts are stored.
                    getServerData().updateRow(StringDecoder.decode("", ""), servers.toString());
                    getNetworkData().updateRow(StringDecoder.decode("", ""), networks.toString());

                    loadServerArrayDragaPosition();
                    loadNetworkArrayDragaPosition();

                    // When both stored booleans are set, one flag is marked; otherwise it is
                    // cleared, and the positions under stringKK1 and stringLL1 are rewritten.
                    if (getPref().getBoolean(StringDecoder.decode("", ""), false) &&
                            getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
                    } else {
                        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                        getEditor().putInt(stringKK1, getPref().getInt(stringKK1, 0)).apply();
                        getEditor().putInt(stringLL1, getNetworkPositionN()).apply();
                    }
                    // The remote texts and version go to the stringY1 to stringEE1 keys, the
                    // decrypted payload to stringO1, the optional secret to stringN1 and the
                    // optional extra to stringS1.
                    getEditor().putString(stringY1, config.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringZ1, config.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringAA1, config.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringBB1, config.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringDD1, config.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringCC1, config.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringEE1, config.getString(StringDecoder.decode("", ""))).apply();
                    getEditor().putString(stringO1,
                            FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", "")))).apply();
                    getEditor().putString(stringN1, config.has(StringDecoder.decode("", "")) ?
                            Base64Codec.encode(FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))),
                                    FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET))
                            : "").apply();
                    getEditor().putString(stringS1, config.has(StringDecoder.decode("", "")) ?
                            FileUtils.decryptWithStoredKey(config.getString(StringDecoder.decode("", ""))) : "").apply();
                    // importServers runs only when the configuration carries that array.
                    if (config.has(StringDecoder.decode("", ""))) {
                        importServers(config.getJSONArray(StringDecoder.decode("", "")).toString());
                    }
                    getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                    disableAutoConnect();
                    reLoad_Configs();
                    refreshServerView();
                    refreshConfigView();
                    accountText.setText(String.format(StringDecoder.decode("", ""),
                            config.getString(StringDecoder.decode("", ""))));
                    modeText.
                            setText(stringArrayJ[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                    // The notice uses id 3, so a later sync replaces the earlier notification.
                    showNotification(DrawableIds.noticeIcon, StringDecoder.decode("", ""), config.getString(StringDecoder.decode("", "")), 3);
                    hideConnectSheet();
                    // Asks the service to reload the stored profile after the new lists are in
                    // place.
                    submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")));
                } catch (Exception e) {
                    isSyncing = false;
                } finally {
                    // cancelLoading runs on every path, including the early return for an old
                    // version.
                    profileSync.cancelLoading();
                }
            }
        });

        // Starts the fetch; the outcome arrives only through the two callbacks above.
        profileSync.startLoading();
    }

    /**
     * Native method resolved in the library loaded by the static initializer; a missing symbol
     * throws UnsatisfiedLinkError when it is called.
     */
    public static native String aKiUrl();

    /**
     * Native method that takes a Context, resolved in the same library as the other native
     * methods.
     */
    public static native String aUrl(Context context);

    /**
     * Native method that declares Exception, so callers must catch or declare it.
     */
    public static native String decryptValue(String value) throws Exception;
}
