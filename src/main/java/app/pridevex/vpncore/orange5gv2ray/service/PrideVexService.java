/*
 * Runs the app's VPN session as an Android service that is both started and bound. onStartCommand
 * turns intent actions into start, stop, reconnect and ping requests. Starting shows a foreground
 * notification, takes a partial wake lock, registers with SettingsStore for state and traffic
 * callbacks, and posts a message to its own Handler. handleMessage then launches the worker for
 * the current protocol: OpenVPN through the VpnStarter, a RetryThread, the V2Ray service, a
 * V2rayCoreThread or a ProxyTunnelThread. The static isRunning and isStopping flags, together with
 * SettingsStore.isActive, gate most steps. stopVpn clears those flags, interrupts the workers on a
 * background thread and then removes the notification and the listeners.
 */
package app.pridevex.vpncore.orange5gv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;

import com.belvetec.ang.util.SpeedtestUtil;
import com.belvetec.ang.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Objects;

import unnamed.ApiClient;
import unnamed.Base64Codec;
import androidx.core.content.ContextCompat;
import unnamed.ConnectState;
import androidx.core.app.NotificationCompat;
import unnamed.DrawableIds;
import unnamed.FileUtils;
import unnamed.ProxyTunnelThread;
import unnamed.RetryThread;
import unnamed.SettingsStore;
import unnamed.StringDecoder;
import unnamed.StringRes;
import unnamed.StringTable;
import unnamed.VpnSettings;
import unnamed.NetworkUtils;
import unnamed.TrafficMonitor;
import unnamed.V2rayCoreThread;
import unnamed.VpnStateMonitor;

/**
 * Implementing Handler.Callback lets the Handler built in onCreate send its messages back to
 * handleMessage. The two SettingsStore listener interfaces deliver connection state changes and
 * traffic counters, which feed the notification.
 */
public class PrideVexService extends Service implements Handler.Callback ,StringTable, SettingsStore.VpnEventListener, SettingsStore.StatsListener  {
    /**
     * onStartCommand compares incoming actions against these constants. addNotificationActions
     * also uses ACTION_RECONNECT and ACTION_STOP for the notification buttons, so those buttons
     * come back into onStartCommand.
     */
    public static final String ACTION_START= StringDecoder.decode("","");
    public static final String ACTION_STOP= StringDecoder.decode("","");
    public static final String ACTION_RECONNECT= StringDecoder.decode("","");
    public static final String ACTION_OPEN_VPN= StringDecoder.decode("","");
    public static final String NOTIFICATION_CHANNEL_ID= StringDecoder.decode("","");
    /**
     * Static flags, so isVpnActive can read them without an instance. A start request sets
     * isRunning and clears isStopping; stopVpn does the reverse. handleConnectRequest and
     * handleDisconnect do nothing while isStopping is true.
     */
    public static boolean isRunning =false;
    public static boolean isStopping=false;
    /**
     * The same id is passed to notify, startForeground and cancel, so all three act on one
     * notification.
     */
    public final int NOTIFICATION_ID = 123;
    public VpnSettings settings;
    public VpnStarter starter;
    /**
     * Holds the reason text from the last stop or reconnect request. A start request sets it to
     * empty. handleConnectRequest compares it against known status strings, and stopVpn checks it
     * to choose the final state text.
     */
    public static String lastMessage;
    /**
     * Reloaded from settings on every intent that carries an action, so the branches below always
     * use the server mode saved at that moment.
     */
    public static String currentProtocol;
    /**
     * onStateChanged sets this to true only at the CONNECTED level. onStatsUpdate updates the
     * notification only while it is true, and updateNotification adds a prefix to the text while
     * it is false.
     */
    public static boolean showTraffic=false;
    public RetryThread retryThread;
    public ProxyTunnelThread proxyTunnelThread;
    public VpnStateMonitor stateMonitor;
    /**
     * The session counts as active only when this service's flag and SettingsStore's own state
     * both say so.
     */
    public static boolean isVpnActive(){
        return isRunning && SettingsStore.isActive();
    }
    public PowerManager.WakeLock wakeLock;
    /**
     * Returns the value of the native method rdt. applyKey stores it in the settings.
     */
    public static String getKey(){
        return rdt();
    }
    static {
        // Runs when the class is initialised, before rdt can be called. If the library cannot be
        // loaded, loadLibrary throws UnsatisfiedLinkError and class initialisation fails.
        System.loadLibrary(StringDecoder.decode("",""));
    }
    private native static String rdt();

    public V2rayCoreThread coreThread;
    public Thread pingThread;
    /**
     * Message codes 0 to 4, compared in handleMessage. They are instance fields but never
     * reassigned in this class. Go by what handleMessage does, not by the names: UPDATER starts
     * the core thread and WATCHDOG starts the proxy tunnel.
     */
    public int MSG_START_OPENVPN =0;
    public int MSG_START_RETRY =1;
    public int MSG_START_V2RAY =2;
    public int MSG_START_UPDATER =3;
    public int MSG_START_WATCHDOG =4;
    public NotificationManager notificationManager;
    /**
     * Stays null until showForegroundNotification builds it. Until then updateNotification does
     * nothing.
     */
    public NotificationCompat.Builder notificationBuilder = null;
    public SharedPreferences prefs;
    @Override
    public void onCreate() {
        super.onCreate();
        // The default builder enables no checks, so this policy only allows network access on the
        // thread that runs onCreate, which is the main thread. The handler callbacks and the
        // delayed tasks posted from onStartCommand also run on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitNetwork()
                .build();
        StrictMode.setThreadPolicy(policy);
        // Bound to the main thread's looper, with this service as its callback, so every
        // sendEmptyMessage below ends in handleMessage on the main thread.
        handler = new Handler(this);
        prefs = PrideVexApplication.getAppPrefs();
        settings = VpnSettings.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(StringDecoder.decode("",""));
    }
    /**
     * Lets clients in the same process reach this service instance directly through getService.
     */
    public class LocalBinder extends Binder {
        public PrideVexService getService() {
            return PrideVexService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every binder points to the same service instance.
        return new LocalBinder();
    }

    public Handler handler;
    public ApiClient configFetcher;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            BaseBundle extra = intent.getExtras();

            if (action == null) {
                showStatus(StringDecoder.decode("",""));
            } else {
                // Reassigns the settings singleton and then reads its server mode into
                // currentProtocol. Both fields are refreshed this way for every action.
                currentProtocol = (settings = VpnSettings.getInstance(this)).getServerMode();
                if (action.equals(ACTION_START)) {
                    lastMessage = ""; // Empty message for start
                    // Registers the listeners before the notification builder exists. Any state
                    // callback that arrives in that gap is skipped by updateNotification's null
                    // check.
                    SettingsStore.addStateListener(this);
                    SettingsStore.addStatsListener(this);
                    // Stops any monitor left from an earlier start, so repeated start requests
                    // never leave two monitors running.
                    if (stateMonitor != null) stateMonitor.stop();
                    (stateMonitor = new VpnStateMonitor(this)).start(); // reconnects on network changes while the VPN runs
                    showForegroundNotification();

                    // The flags must be set before dispatchStartState, because it returns early
                    // unless isVpnActive is already true.
                    isRunning = true;
                    isStopping = false;

                    settings.clearLastStatus();

                    acquireWakeLock();//acquire wake lock

                    dispatchStartState(); // Call method to handle starting the VPN

                    // After 8000 ms, scheduleCheck runs only if the session is still active. A
                    // stop within those 8 seconds cancels the follow-up checks.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isVpnActive()) {
                                scheduleCheck();
                            }
                        }
                    }, 8000);

                } else if (action.equals(ACTION_STOP)) {
                    // The stop reason comes from an extra. With no extras, lastMessage keeps its
                    // earlier value.
                    if (extra != null) {
                        lastMessage = extra.getString(StringDecoder.decode("",""));
                    }

                    stopVpn();

                } else if (action.equals(ACTION_RECONNECT)) {
                    // A reconnect that carries extras goes straight to handleConnectRequest. The
                    // notification's reconnect button sends the action without extras, so it takes
                    // the network-available branch instead, and it does nothing when there is no
                    // network.
                    if (extra != null) {
                        lastMessage = extra.getString(StringDecoder.decode("",""));
                        handleConnectRequest();
                    } else if (NetworkUtils.isNetworkAvailable(this)) {
                        if (isVpnActive()) {
                            SettingsStore.resetState();
                            SettingsStore.updateState(StringDecoder.decode("",""), getResources().getString(StringRes.RECONNECTING));
                        }

                        // For one protocol, an active session is handed to OpenVPNService with its
                        // own action. Every other case goes through handleConnectRequest with
                        // RECONNECTING as the message.
                        if (currentProtocol.equals(StringDecoder.decode("","")) && isVpnActive()) {
                            startService(new Intent(this, OpenVPNService.class)
                                    .setAction(StringDecoder.decode("","")));
                        } else {
                            lastMessage = getResources().getString(StringRes.RECONNECTING);
                            handleConnectRequest();
                        }
                    }

                } else if (action.equals(StringDecoder.decode("",""))) {
                    // startPinging returns at once unless the session is active.
                    startPinging();

                } else if (action.equals(StringDecoder.decode("",""))) {
                    // This action stops the session only when the current protocol matches the
                    // compared value. For other protocols it is ignored.
                    if (currentProtocol.equals(StringDecoder.decode("",""))) {
                        if (extra != null) {
                            lastMessage = extra.getString(StringDecoder.decode("",""));
                        }
                        stopVpn();
                    }

                } else if (action.equals(ACTION_OPEN_VPN)) {
                    // Sends an action to OpenVPNService with a boolean extra, then posts
                    // MSG_START_WATCHDOG. handleMessage turns that message into a new proxy tunnel
                    // thread.
                    startService(new Intent(this, OpenVPNService.class)
                            .setAction(StringDecoder.decode("",""))
                            .putExtra(StringDecoder.decode("",""), true));

                    showStatus(getResources().getString(StringRes.RECONNECTING));
                    handler.sendEmptyMessage(MSG_START_WATCHDOG);
                }
            }
        } else {
            showStatus(StringDecoder.decode("",""));
        }

        return START_STICKY;
    }

    /**
     * Any exception, including one from the native call, is swallowed, so a failure leaves the
     * settings unchanged.
     */
    public static void applyKey(VpnSettings settings) {
        try {
            String key = PrideVexService.getKey();
            settings.setLastOrigin(key);
        } catch (Exception e) {

        }
    }

    /**
     * Restarts the connection for the current protocol. Two protocol values are excluded and only
     * log a status. For the others, the tunnel service is first sent its stop action. The restart
     * then runs only when the network is up and auto-reconnect is enabled; without a network it
     * only publishes NO_NETWORK.
     */
    public final void handleConnectRequest() {
        if (!isStopping && isVpnActive()) {
            if (!Objects.equals(currentProtocol, StringDecoder.decode("","")) &&
                    !Objects.equals(currentProtocol, StringDecoder.decode("",""))) {

                startTunnel(false);

                if (!NetworkUtils.isNetworkAvailable(this)) {
                    SettingsStore.updateState(StringDecoder.decode("",""), getResources().getString(StringRes.NO_NETWORK));
                    showStatus(getResources().getString(StringRes.NO_NETWORK));
                }
                else if (NetworkUtils.isNetworkAvailable(this) && settings.isAutoReconnect()) {
                    // If lastMessage equals one of three known strings, that same text is
                    // published again as the state, so listeners see why the reconnect happened.
                    // Any other text publishes nothing here.
                    if (lastMessage.equals(getResources().getString(StringRes.NO_NETWORK))) {
                        SettingsStore.updateState(StringDecoder.decode("",""), getResources().getString(StringRes.NO_NETWORK));
                    }
                    if (lastMessage.equals(getResources().getString(StringRes.NETWORK_CHANGED))) {
                        SettingsStore.updateState(StringDecoder.decode("",""), getResources().getString(StringRes.NETWORK_CHANGED));
                    }
                    if (lastMessage.equals(getResources().getString(StringRes.RECONNECTING))) {
                        SettingsStore.updateState(StringDecoder.decode("",""), getResources().getString(StringRes.RECONNECTING));
                    }

                    // An empty lastMessage falls back to RECONNECTING for the logged status.
                    showStatus(lastMessage.isEmpty()
                            ? getResources().getString(StringRes.RECONNECTING)
                            : lastMessage);

                    try {
                        // Two protocols restart through handler messages. Two others only ask the
                        // existing retryThread to retry now, and nothing happens if it is null.
                        if (currentProtocol.equals(StringDecoder.decode("",""))) {
                            showStatus(getResources().getString(StringRes.PREPARING_CONNECTION));
                            showStatus(getResources().getString(StringRes.LOADING_CONFIG));
                            showStatus(getResources().getString(StringRes.STARTING_SERVICE));
                            handler.sendEmptyMessage(MSG_START_UPDATER);
                        } else if (currentProtocol.equals(StringDecoder.decode("",""))) {
                            showStatus(getResources().getString(StringRes.PREPARING_CONNECTION));
                            showStatus(getResources().getString(StringRes.LOADING_CONFIG));
                            showStatus(getResources().getString(StringRes.STARTING_SERVICE));
                            handler.sendEmptyMessage(MSG_START_V2RAY);
                        } else if (currentProtocol.equals(StringDecoder.decode("",""))
                                || currentProtocol.equals(StringDecoder.decode("",""))) {
                            if (retryThread != null) {
                                retryThread.retryNow();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while restarting tears the whole session down rather than
                        // leaving it half started.
                        stopVpn();
                    }
                }
            } else {
                showStatus(StringDecoder.decode("",""));
            }
        }
    }

    /**
     * Posts fetchConfig to run after 15000 ms. The certificate condition is checked now and
     * checked again 90000 ms later; the session stops only if it still matches then. getSettings
     * returns this same service's settings field.
     */
    public final void scheduleCheck() {
        new Handler().postDelayed(this::fetchConfig, 15000);

        if (settings.isCertificateCheckEnabled() && settings.isCertificateMatched() && isVpnActive()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getSettings(PrideVexService.this).isCertificateMatched()) {
                        stopVpnFor(PrideVexService.this);
                    }
                }
            }, 90000);
        }
    }

    /**
     * With start set, the tunnel service is started with one action; from Android O it is started
     * as a foreground service, because background starts are restricted there. With start clear, a
     * plain startService sends the other action. A failure only logs a status.
     */
    public void startTunnel(boolean start) {
        try {
            Intent intent = new Intent(this.getApplicationContext() , VPNTunnelService.class);
            if (start) {
                intent.setAction(StringDecoder.decode("",""));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this.getApplicationContext() , intent);
                } else {
                    startService(intent);
                }
            } else {
                intent.setAction(StringDecoder.decode("",""));
                startService(intent);
            }
        } catch (Exception e) {
            showStatus(StringDecoder.decode("",""));
        }
    }

    /**
     * The non-null check stops a second wake lock from being taken. releaseWakeLock sets the field
     * back to null, so the next start can acquire again. acquire is called without a timeout, so
     * the lock is held until it is released.
     */
    public final void acquireWakeLock() {
        if (wakeLock == null) {
            try {
                PowerManager pm = (PowerManager) getSystemService(StringDecoder.decode("",""));
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StringDecoder.decode("",""));
                wakeLock.acquire();

                StringDecoder.decode("","");
                StringDecoder.decode("","");
            } catch (Exception e) {
                StringDecoder.decode("","");
                StringDecoder.decode("","");
                e.getMessage();
            }
        }
    }

    /**
     * handleMessage calls starter.startOpenVPN without a null check, so a starter must be set
     * before MSG_START_OPENVPN is handled.
     */
    public void setStarter(PrideVexService.VpnStarter vpnStarter) {
        starter = vpnStarter;
    }

    /**
     * Counts iterations of the ping loop. runPingLoop sets it to 0 before the loop, and the loop
     * resets it to 0 when it ends.
     */
    public int pingCount = 0;

    /**
     * Interrupts and replaces any previous tunnel thread. If the new thread reports failure, the
     * whole session stops.
     */
    public final void startProxyTunnel(){
        if (proxyTunnelThread != null) {
            proxyTunnelThread.interrupt();
            proxyTunnelThread = null;
        }

        proxyTunnelThread = new ProxyTunnelThread(this, () -> {
            onProxyTunnelFailed();
        });
        proxyTunnelThread.start();
    }

    public final void onProxyTunnelFailed(){
        stopVpn();
    }
    public final void startPinging(){
        if (!isVpnActive()) {
            return;
        }

        // Sets a boolean preference before the loop starts. Failures from runPingLoop, including
        // the inactive-session exception, are only logged.
        prefs.edit().putBoolean(StringDecoder.decode("",""), true).apply();

        try {
            runPingLoop();
        } catch (Exception e) {
            SettingsStore.logInfo(StringDecoder.decode("","") + e.getMessage());
        }
    }

    public final void runPingLoop() throws Exception {
        pingCount = 0;
        // Read once here, and captured by pingOnce as the delay in seconds between pings. The
        // value read again inside pingOnce is only passed to SpeedtestUtil.
        final int retryLimit = settings.getRetryLimit();
        if (!isVpnActive()) {
            throw new Exception();
        }

        SettingsStore.logInfo(StringDecoder.decode("",""));

        pingThread = new Thread() {
            public final synchronized void pingOnce() throws InterruptedException {
                try {
                    long ping = SpeedtestUtil.getPing(
                            getPrefs(PrideVexService.this).getString(StringDecoder.decode("",""), StringDecoder.decode("","")),
                            String.valueOf(getSettings(PrideVexService.this).getRetryLimit())
                    );

                    // A result from 2 to 399 gets the first log text. For example, 250 counts as
                    // good, while 0, 1, -1, 400 and anything larger get the second.
                    String logMessage = (ping < 400 && ping != 0 && ping != 1 && ping != -1)
                            ? StringDecoder.decode("","") + ping + StringDecoder.decode("","")
                            : StringDecoder.decode("","") + ping + StringDecoder.decode("","");

                    getPrefs(PrideVexService.this).edit()
                            .putBoolean(StringDecoder.decode("",""), false)
                            .apply();

                    SettingsStore.logInfo(logMessage);

                } catch (Exception e) {
                    StringDecoder.decode("","");
                    StringDecoder.decode("","");
                }


                // A limit of 0 returns without sleeping, so the loop pings back to back with no
                // delay.
                if (retryLimit == 0) {
                    return;
                }

                // A negative limit logs a message and throws InterruptedException, which ends the
                // loop in run.
                if (retryLimit <= 0) {
                    SettingsStore.logInfo(StringDecoder.decode("",""));
                    throw new InterruptedException();
                }
                // Multiplying by 1000L keeps the math in long, so a large limit cannot overflow
                // int. For example, 5 gives a 5000 ms sleep. An interrupt during the sleep also
                // ends the loop.
                Thread.sleep(retryLimit * 1000L);
            }

            @Override
            public void run() {
                while (isVpnActive()) {
                    pingCount = pingCount + 1;

                    // Ends the loop early when a boolean preference is set and the iteration count
                    // equals the number stored in a string preference. For example, with a stored
                    // value of 3, the third pass stops before its ping. A non-numeric stored value
                    // makes parseInt throw, and the thread ends without the cleanup below.
                    if (getPrefs(PrideVexService.this).getBoolean(StringDecoder.decode("",""), false)
                            && pingCount == Integer.parseInt(
                            getPrefs(PrideVexService.this).getString(StringDecoder.decode("",""), StringDecoder.decode("",""))
                    )) {
                        SettingsStore.logInfo(StringDecoder.decode("",""));
                        interrupt();
                        pingThread = null;
                        break;
                    }

                    try {
                        pingOnce();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // Runs after any normal exit from the loop: the count is reset, a boolean
                // preference is set to true and the end is logged.
                pingCount = 0;
                getPrefs(PrideVexService.this).edit().putBoolean(StringDecoder.decode("",""), true).apply();
                SettingsStore.logInfo(StringDecoder.decode("",""));
            }
        };
        pingThread.start();
    }


    /**
     * These static helpers give the anonymous threads and callbacks below access to this service's
     * fields and methods through an explicit instance.
     */
    public static int getPingCount(PrideVexService vpnService) {
        return vpnService.pingCount;
    }

    public static ApiClient getConfigFetcher(PrideVexService vpnService) {
        return vpnService.configFetcher;
    }

    public static VpnSettings getSettings(PrideVexService vpnService) {
        return vpnService.settings;
    }

    public static SharedPreferences getPrefs(PrideVexService vpnService) {
        return vpnService.prefs;
    }

    public static Thread getPingThread(PrideVexService vpnService) {
        return vpnService.pingThread;
    }

    public static void setPingCount(PrideVexService vpnService, int count) {
        vpnService.pingCount = count;
    }

    public static void setPingThread(PrideVexService vpnService, Thread thread) {
        vpnService.pingThread = thread;
    }

    public static void stopVpnFor(PrideVexService vpnService) {
        vpnService.stopVpn();
    }

    public static void scheduleCheckFor(PrideVexService vpnService) {
        vpnService.scheduleCheck();
    }

    public static void checkStatus(PrideVexService vpnService) {
        // Despite its name, this runs handleDisconnect, which can restart the V2Ray or core path.
        vpnService.handleDisconnect();
    }

    /**
     * Publishes CONNECTING and then picks the first worker message from the protocol and
     * connection mode. Modes 3 and 4 on two protocols start the proxy tunnel. One protocol always
     * starts the retry thread. Another starts the proxy tunnel after 300 ms in mode 6 and the
     * retry thread otherwise. Two more start the core thread or the V2Ray service. Anything else
     * depends on split tunnelling.
     */
    public final void dispatchStartState() {
        SettingsStore.updateState(StringDecoder.decode("",""), getResources().getString(StringRes.CONNECTING));

        if (isVpnActive()) {
            if ((currentProtocol.equals(StringDecoder.decode("","")) && settings.getConnectionMode() == 3)
                    || (currentProtocol.equals(StringDecoder.decode("","")) && settings.getConnectionMode() == 4)) {

                showStatus(getResources().getString(StringRes.CONNECTING));
                handler.sendEmptyMessage(MSG_START_WATCHDOG);

            } else if (currentProtocol.equals(StringDecoder.decode("",""))) {

                showStatus(getResources().getString(StringRes.CONNECTING));
                handler.sendEmptyMessage(MSG_START_RETRY);

            } else if (currentProtocol.equals(StringDecoder.decode("",""))) {

                showStatus(getResources().getString(StringRes.CONNECTING));

                if (settings.getConnectionMode() == 6) {
                    // The tunnel starts 300 ms later on the main handler, not straight away.
                    handler.postDelayed(() -> startProxyTunnel(), 300);
                } else {
                    handler.sendEmptyMessage(MSG_START_RETRY);
                }

            } else if (currentProtocol.equals(StringDecoder.decode("",""))) {

                showStatus(getResources().getString(StringRes.CONNECTING));
                showStatus(getResources().getString(StringRes.PREPARING_CONNECTION));
                showStatus(getResources().getString(StringRes.LOADING_CONFIG));
                showStatus(getResources().getString(StringRes.STARTING_SERVICE));
                handler.sendEmptyMessage(MSG_START_UPDATER);

            } else if (currentProtocol.equals(StringDecoder.decode("",""))) {

                showStatus(getResources().getString(StringRes.CONNECTING));
                showStatus(getResources().getString(StringRes.PREPARING_CONNECTION));
                showStatus(getResources().getString(StringRes.LOADING_CONFIG));
                showStatus(getResources().getString(StringRes.STARTING_SERVICE));
                handler.sendEmptyMessage(MSG_START_V2RAY);

            } else {
                // This fallback never logs CONNECTING. With split tunnelling active it starts the
                // proxy tunnel, otherwise OpenVPN.
                handler.sendEmptyMessage(
                        settings.isSplitTunnelActive() ? MSG_START_WATCHDOG : MSG_START_OPENVPN
                );
            }
        }
    }

    /**
     * Can run more than once. Once the session is inactive, the stopped message is skipped, but
     * every teardown step runs again. The flags are cleared first, so the ping loop and the
     * delayed checks see the session as inactive before the workers are interrupted.
     */
    public final void stopVpn() {
        if (isVpnActive()) {
            String message = String.format(StringDecoder.decode("",""),
                    getResources().getString(StringRes.APP_NAME),
                    getResources().getString(StringRes.SERVICE_STOPPED));
            showStatus(message);
        }

        isRunning = false;
        isStopping = true;

        releaseWakeLock();

        // Resets the shared traffic counters so the next session starts from zero.
        TrafficMonitor.getInstance().getStats().reset();

        startTunnel(false);

        if (currentProtocol.equals(StringDecoder.decode("",""))) {
            try {
                Utils.stopV2RayVService(this);
            } catch (Exception e) {
            }
        }

        if (currentProtocol.equals(StringDecoder.decode("",""))) {
            startService(new Intent(this, OpenVPNService.class)
                    .setAction(StringDecoder.decode("",""))
                    .putExtra(StringDecoder.decode("",""), true));
        }

        // Interrupting the workers runs on a separate thread, so stopVpn returns without waiting
        // for them.
        new Thread(this::interruptWorkers).start();

        // The final state text is STOP_REASON only when the stop carried exactly that reason;
        // anything else ends as DISCONNECTED.
        if (lastMessage.equals(getResources().getString(StringRes.STOP_REASON))) {
            SettingsStore.updateState(StringDecoder.decode("",""), getResources().getString(StringRes.STOP_REASON));
        } else {
            SettingsStore.updateState(StringDecoder.decode("",""), getResources().getString(StringRes.DISCONNECTED));
        }

        // Removes the notification and the listeners on another thread. Because of that, this can
        // finish after stopVpn has returned.
        scheduleServiceStop();
    }

    /**
     * Releases the lock only if it is actually held and swallows any exception. Either way the
     * service keeps tearing down.
     */
    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {

                StringDecoder.decode("","");
                StringDecoder.decode("","");

                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            StringDecoder.decode("","");
            e.toString();
        }
    }

    /**
     * Each worker is interrupted in its own try block, so a failure on one does not skip the rest.
     * Each field is set to null so a later start creates new threads.
     */
    public final void interruptWorkers() {
        try {
            if (pingThread != null) {
                pingThread.interrupt();
                pingThread = null;
            }
        } catch (Exception e) {

        }

        try {
            if (retryThread != null) {
                retryThread.interrupt();
                retryThread = null;
            }
        } catch (Exception e) {

        }

        try {
            if (coreThread != null) {
                coreThread.interrupt();
                coreThread = null;
            }
        } catch (Exception e) {

        }

        try {
            if (proxyTunnelThread != null) {
                proxyTunnelThread.interrupt();
                proxyTunnelThread = null;
            }
        } catch (Exception e) {

        }
    }

    public final void scheduleServiceStop() {
        // Runs stopForegroundNotification on a new thread rather than the caller's.
        new Thread(this::stopForegroundNotification).start();
    }


    /**
     * Reached through checkStatus when the core thread asks to stop. It restarts only the
     * core-thread and V2Ray protocols, logs NO_NETWORK when there is no network, and does nothing
     * for other protocols or while stopping.
     */
    public final void handleDisconnect() {
        if (!isStopping && isVpnActive()) {

            if (!NetworkUtils.isNetworkAvailable(this)) {
                showStatus(getResources().getString(StringRes.NO_NETWORK));
                return;
            }

            try {
                if (currentProtocol.equals(StringDecoder.decode("",""))) {
                    showStatus(getResources().getString(StringRes.PREPARING_CONNECTION));
                    showStatus(getResources().getString(StringRes.LOADING_CONFIG));
                    showStatus(getResources().getString(StringRes.STARTING_SERVICE));
                    handler.sendEmptyMessage(MSG_START_UPDATER);
                } else if (currentProtocol.equals(StringDecoder.decode("",""))) {
                    showStatus(getResources().getString(StringRes.PREPARING_CONNECTION));
                    showStatus(getResources().getString(StringRes.LOADING_CONFIG));
                    showStatus(getResources().getString(StringRes.STARTING_SERVICE));
                    handler.sendEmptyMessage(MSG_START_V2RAY);
                }
            } catch (Exception e) {
                stopVpn();
            }
        }
    }
    /**
     * Returns early when there is no network or when either stored credential is empty. Otherwise
     * it builds one request string from marker strings, username, password, hardware id and device
     * model, in that order. ApiClient receives that string, the protocol and the active state.
     * Every callback below ends by stopping this same fetcher.
     */
    public final void fetchConfig() {
        if (!NetworkUtils.isNetworkAvailable(this)) return;

        String apiUrl = prefs.getString(StringTable.stringN1, "");
        String username = prefs.getString(StringTable.stringII1, "");
        String password = prefs.getString(StringTable.stringJJ1, "");

        if (username.isEmpty() || password.isEmpty()) return;

        String model = Build.MODEL;
        String id = OpenVPNClient.getHardwareId();
        String data = StringDecoder.decode("","") + username +
                StringDecoder.decode("","") + password +
                StringDecoder.decode("","") + id +
                StringDecoder.decode("","") + model;

        configFetcher = new ApiClient(apiUrl, data, currentProtocol, isVpnActive(),
                new ApiClient.Listener() {
                    @Override
                    public void onMessage(String configPayload) {
                        // A plain message only stops the fetcher; the payload is not used.
                        getConfigFetcher(PrideVexService.this).stop();
                    }

                    @Override
                    public void onAction(String targetName, String tunnelInfo) {
                        try {
                            // If the decoded target name matches the first computed value, the
                            // name and tunnel info are stored and the session stops. If the raw
                            // name differs from a second computed value, the same fields are
                            // stored without stopping.
                            if (Base64Codec.decode(targetName).equals(Base64Codec.decrypt(
                                    StringDecoder.decode("",""),
                                    Base64Codec.deriveKey(Base64Codec.ALPHABET)))) {

                                getSettings(PrideVexService.this).setCertName(Base64Codec.decode(targetName));
                                getSettings(PrideVexService.this).setTunnelMode(tunnelInfo);
                                stopVpnFor(PrideVexService.this);
                            }
                            if (!targetName.equals(Base64Codec.decrypt(
                                    StringDecoder.decode("",""),
                                    FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET)))) {

                                getSettings(PrideVexService.this).setCertName(Base64Codec.decode(targetName));
                                getSettings(PrideVexService.this).setTunnelMode(tunnelInfo);
                            }
                        } catch (Exception e) {
                            // Any failure is rethrown as a RuntimeException after the finally
                            // block has stopped the fetcher.
                            throw new RuntimeException(e);
                        } finally {
                            getConfigFetcher(PrideVexService.this).stop();
                        }
                    }

                    @Override
                    public void onDisconnect() {
                        try {
                            // A disconnect reply and a reconnect reply both stop the session.
                            // Neither one restarts it.
                            stopVpnFor(PrideVexService.this);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getConfigFetcher(PrideVexService.this).stop();
                        }
                    }

                    @Override
                    public void onReconnect() {
                        try {
                            stopVpnFor(PrideVexService.this);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        } finally {
                            getConfigFetcher(PrideVexService.this).stop();
                        }
                    }
                });
        configFetcher.start();
    }

    // Messages that carry both configured server values are kept out of the log
    public void showStatus(String message) {
        // A message is left out only if it contains a fixed marker and both the host and the port.
        // Every other message is trimmed and logged.
        String serverHost = settings.resolveSetting(StringTable.KEY_SERVER_HOST);
        String serverPort = settings.resolveSetting(StringTable.KEY_SERVER_PORT);

        if (message.contains(StringDecoder.decode("","")) && message.contains(serverHost) && message.contains(serverPort)) {
            return;
        } else {
            SettingsStore.logInfo(message.trim());
            return;
        }
    }

    /**
     * Uses STOP_FOREGROUND_REMOVE from Android N and stopForeground(true) before that; both take
     * the notification down. It then unregisters both listeners and stops the state monitor that a
     * start request created.
     */
    public final void stopForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }

        notificationManager.cancel(NOTIFICATION_ID);
        SettingsStore.removeStateListener(this);
        SettingsStore.removeStatsListener(this);
        if (stateMonitor != null) stateMonitor.stop();
    }
    public final int iconForState(ConnectState state) {
        // Only CONNECTED gets the connected icon. Every other state shows the disconnected icon.
        if (state.equals(ConnectState.CONNECTED)) return DrawableIds.ICON_CONNECTED;
        else return DrawableIds.ICON_DISCONNECTED;
    }
    /**
     * Does nothing until showForegroundNotification has created the builder. Each update posts the
     * notification again and calls startForeground again with the same id. The text is prefixed
     * whenever traffic is not being shown.
     */
    public final void updateNotification(String message, ConnectState state) {
        int icon = iconForState(state);

        if (notificationBuilder != null) {
            if (state.equals(ConnectState.CONNECTED)) {
                notificationBuilder.setTicker(getResources().getString(StringRes.CONNECTED));
            }
            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentTitle(buildContentText());
            notificationBuilder.setContentText(!showTraffic ? StringDecoder.decode("","") + message : message);
            Notification notification = notificationBuilder.build();

            notificationManager.notify(NOTIFICATION_ID, notification);
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    public final void showForegroundNotification() {
        // On Android O and later, the channel is created before the first notification is posted,
        // and the builder is tied to it. The notification is ongoing and alerts only once, so
        // later updates to the same id do not alert again.
        notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getResources().getString(StringRes.CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getResources().getString(StringRes.CHANNEL_DESCRIPTION));
            channel.enableVibration(true);
            channel.setLightColor(Color.CYAN);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        notificationBuilder.setContentIntent(VpnSettings.getLaunchPendingIntent(this))
                .setSmallIcon(DrawableIds.ICON_DISCONNECTED)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.APP_ICON))
                .setContentTitle(buildContentText())
                .setContentText(StringDecoder.decode("","") + getResources().getString(StringRes.CONNECTING))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setWhen(new Date().getTime())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        addNotificationActions(notificationBuilder);
        setNotificationFlags(notificationBuilder);
        configureNotification(notificationBuilder);
        Notification notification = notificationBuilder.build();
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        // Promotes the service to the foreground with the starting notification, which says the
        // session is connecting.
        startForeground(NOTIFICATION_ID, notification);
    }

    public final String buildContentText() {
        // Joins the last profile name and the current profile name with a separator chosen by
        // protocol.
        if (currentProtocol.equals(StringDecoder.decode("",""))) {
            return settings.getLastProfileName() + StringDecoder.decode("","") + settings.getProfileName();
        }
        else {
            return settings.getLastProfileName() + StringDecoder.decode("","") + settings.getProfileName();
        }
    }
    // Builder options are set by reflection; missing methods are skipped
    public final void setNotificationFlags(NotificationCompat.Builder builder) {
        try {
            // Calls a builder method that takes an int, with 2, only from Android N, and a builder
            // method that takes a boolean, with true. If either method is missing or fails, the
            // exception is swallowed and the notification is built without that option.
            Method intOptionSetter = builder.getClass().getMethod(StringDecoder.decode("",""), int.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intOptionSetter.invoke(builder, 2);
            }

            builder.getClass().getMethod(StringDecoder.decode("",""), boolean.class)
                    .invoke(builder, true);

        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
        }
    }




    public final void configureNotification(NotificationCompat.Builder builder) {
        builder.setCategory(StringDecoder.decode("",""));
        // Local-only keeps the notification on this device, so it is not bridged to other devices.
        builder.setLocalOnly(true);
    }


    public final void addNotificationActions(NotificationCompat.Builder builder) {
        int flags;
        // From Android S, a PendingIntent must declare whether it is mutable, so immutable is used
        // there. Both intents use request code 0, but their actions differ, so the system treats
        // them as two separate PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent reconnectIntent = PendingIntent.getService(
                this,
                0,
                new Intent(this, PrideVexService.class).setAction(ACTION_RECONNECT),
                flags
        );

        PendingIntent stopIntent = PendingIntent.getService(
                this,
                0,
                new Intent(this, PrideVexService.class).setAction(ACTION_STOP),
                flags
        );

        builder.addAction(DrawableIds.ICON_CONNECTED, StringDecoder.decode("",""), reconnectIntent);
        builder.addAction(DrawableIds.ICON_DISCONNECTED, StringDecoder.decode("",""), stopIntent);
    }


    @Override
    public void onStatsUpdate(long downTotal, long upTotal, long downBps, long upBps) {
        if (showTraffic) {
            String traffic = String.format(
                    getResources().getString(StringRes.TRAFFIC_FORMAT, VpnSettings.formatByteSize(upBps, false),
                            VpnSettings.formatByteSize(downBps, true),
                            VpnSettings.formatByteSize(upTotal, false),
                            VpnSettings.formatByteSize(downTotal, true)
                    ));
            updateNotification(traffic, ConnectState.CONNECTED);
        }
    }

    /**
     * Replaces any previous core thread. When the new thread asks to stop, handleDisconnect may
     * start it again for the same protocol.
     */
    public final void startCoreThread() {
        if (coreThread != null) {
            coreThread.interrupt();
            coreThread = null;
        }

        coreThread = new V2rayCoreThread(this, new V2rayCoreThread.StopCallback() {
            @Override
            public void onStopRequested() {
                checkStatus(PrideVexService.this);
            }
        });

        coreThread.start();
    }



    /**
     * Replaces any previous retry thread. The retry thread's stop callback ends the whole session.
     */
    public final void startRetry() {
        if (retryThread != null) {
            retryThread.interrupt();
            retryThread = null;
        }

        retryThread = new RetryThread(this, () -> {
            stopVpn();
        });
        retryThread.start();
    }

    @Override
    public void onStateChanged(String status, String state, int resId, ConnectState level) {

        String message = getString(SettingsStore.getLevelStringId(SettingsStore.getLastLevel()));
        showTraffic = level.equals(ConnectState.CONNECTED);
        updateNotification(message, level);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // When this setting check fails, no message starts anything, because it returns before the
        // switch.
        if (settings.isSecondaryUnset())
            return true;

        // The false and true results matter only to Handler's own handleMessage, which this plain
        // Handler leaves empty.
        if (msg.what == MSG_START_OPENVPN) {
            starter.startOpenVPN();
            return false;
        }
        if (msg.what == MSG_START_RETRY) {
            startRetry();
            return false;
        }
        if (msg.what == MSG_START_V2RAY) {
            try {
                // If the V2Ray service fails to start, the session stops instead of staying in the
                // connecting state.
                Utils.startV2RayService(this);
            } catch (Exception e) {
                stopVpn();
                return false;
            }
            return false;
        }
        if (msg.what == MSG_START_UPDATER) {
            startCoreThread();
            return false;
        }
        if (msg.what == MSG_START_WATCHDOG) {
            startProxyTunnel();
            return false;
        }
        return true;

    }
    /**
     * Supplied from outside through setStarter. It is the only way this service starts OpenVPN on
     * MSG_START_OPENVPN.
     */
    public interface VpnStarter {
        void startOpenVPN();
    }

}
