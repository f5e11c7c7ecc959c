/*
 * Runs a VPN service that routes device traffic through a local SOCKS proxy by handing a tun
 * descriptor to a Tun2Socks worker, optionally with a Pdnsd DNS proxy in front. A start intent
 * shows a foreground notification and calls startTunnel, which snapshots settings on the caller's
 * thread and runs startTunnelSafely on a new thread: getServerIp, then establishVpn builds routes,
 * DNS and per-app rules, and then openTunnel starts the workers. A stop intent, or any failure
 * through failStop, calls stopTunnel, which tears down the workers and descriptor. The state this
 * flow shares sits in atomic fields, because the main thread, the tunnel thread and stop threads
 * all touch it.
 */
package app.pridevex.vpncore.orange5gv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.orange5gv2ray.core.CIDRIP;
import app.pridevex.vpncore.orange5gv2ray.core.NetworkSpace;
import app.pridevex.vpncore.orange5gv2ray.core.vpnutils.Pdnsd;
import app.pridevex.vpncore.orange5gv2ray.core.vpnutils.Tun2Socks;
import app.pridevex.vpncore.orange5gv2ray.core.vpnutils.VpnUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import androidx.core.app.NotificationCompat;
import unnamed.StringDecoder;
import unnamed.SettingsStore;
import unnamed.StringTable;
import unnamed.VpnSettings;
import unnamed.DrawableIds;
import unnamed.StringRes;

public class VPNTunnelService extends VpnService implements StringTable {
    public static final String ACTION_START = StringDecoder.decode("","");
    public static final String ACTION_STOP = StringDecoder.decode("","");
    public static final String PROXY_ADDRESS = StringDecoder.decode("","");
    public static final String NOTIFICATION_CHANNEL_ID = StringDecoder.decode("","");

    public NetworkSpace networkSpace;
    public VpnSettings settings;
    public Thread tunnelThread;
    /**
     * Used both as the tun interface MTU in establishVpn and as the MTU given to Tun2Socks, so the
     * two always agree.
     */
    public int mtu = 1500;
    public VpnUtils.PrivateAddress privateAddress;
    public Pdnsd dnsProxy;
    public Tun2Socks tun2Socks;
    /**
     * Holds the descriptor returned by establish; stopTunnel takes it with getAndSet(null), so
     * even with concurrent stops only one caller closes it.
     */
    public AtomicReference<ParcelFileDescriptor> tunDescriptor;
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Guards openTunnel: establishVpn resets it to false just before the call, and openTunnel's
     * compareAndSet leaves it true.
     */
    public AtomicBoolean connecting;
    public final IBinder binder = new LocalBinder();
    public NotificationManager notificationManager;


    /**
     * Drops any message that contains the server host, the alternate host and the masked value all
     * at once; a message containing only one or two of them is still passed to
     * SettingsStore.logInfo.
     */
    private void log(String message) {
        String serverHost = settings.resolveSetting(KEY_SERVER_HOST);
        String alternateHost = settings.resolveSetting(KEY_ALTERNATE_HOST);
        String maskedValue = settings.resolveSetting(KEY_MASKED_VALUE);

        // Skip messages that contain all three values
        if (message.contains(serverHost) && message.contains(alternateHost) && message.contains(maskedValue)) {
            return;
        }

        SettingsStore.logInfo(message);
    }

    /**
     * The server mode is tested against three values in order and the first match picks the text;
     * any other mode gets the fallback text.
     */
    private String getNotificationMessage() {
        if (settings.getServerMode().equals(StringDecoder.decode("",""))) return StringDecoder.decode("","");
        if (settings.getServerMode().equals(StringDecoder.decode("",""))) return StringDecoder.decode("","");
        if (settings.getServerMode().equals(StringDecoder.decode("",""))) return StringDecoder.decode("","");
        return StringDecoder.decode("","");
    }

    public final Notification createForegroundNotification() {
        Intent launchIntent = new Intent(this, OpenVPNClient.class);
        // FLAG_IMMUTABLE is needed for PendingIntents on newer Android versions; tapping the
        // notification opens OpenVPNClient.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(StringDecoder.decode("",""))          // Notification title
                .setContentText(getNotificationMessage())              // Notification text
                .setSmallIcon(DrawableIds.notificationIcon)     // Small icon
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(contentIntent);

        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is created before the notification returned here reaches
        // startForeground.
        createNotificationChannel();

        return builder.build();
    }

    public final void createNotificationChannel() {
        // Channels exist only from API 26, and the null check covers calls made before onCreate
        // has looked up the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    StringDecoder.decode("",""),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription(StringDecoder.decode("",""));                // Channel description
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Stops the tunnel on a background thread and, only when SettingsStore reports active, starts
     * PrideVexService with the failure text from resources as an extra. Callers return right after
     * it, so the stop may still be running when they return.
     */
    public final void failStop() {
        if (running.get()) {
            log(StringDecoder.decode("",""));
        }
        stopTunnelAsync();

        // Then start PrideVexService
        if (SettingsStore.isActive()) {
            Intent serviceIntent = new Intent(this, PrideVexService.class);

            // Set action
            serviceIntent.setAction(StringDecoder.decode("",""));

            // Add extra
            serviceIntent.putExtra(StringDecoder.decode("",""),
                    getResources().getString(StringRes.failureMessage));

            // Start the service
            startService(serviceIntent);
        }
    }

    /**
     * Returns the address string to exclude from the tunnel, or null. The first mode returns the
     * configured host unresolved, the second returns null, and otherwise connection mode 3
     * switches to the alternate host before resolving. Example: mode 3 with no override picks the
     * alternate host, and getByName turns it into an IP; a literal IP comes back unchanged without
     * a DNS lookup.
     */
    public final String getServerIp() {
        String serverIp = null;

        try {
            if (settings.getServerMode().equals(StringDecoder.decode("",""))) {
                return settings.resolveSetting(KEY_SERVER_HOST);
            }

            if (settings.getServerMode().equals(StringDecoder.decode("",""))) {
                return null;
            }

            // Determine which host to use
            String baseHost = settings.resolveSetting(KEY_SERVER_HOST);

            if (settings.getConnectionMode() == 3) {
                baseHost = settings.resolveSetting(KEY_ALTERNATE_HOST);
            }

            String serverHost;

            // In the third mode, when the last key does not equal the given value, the plain
            // server host is used even if connection mode 3 chose the alternate one.
            if (settings.getServerMode().equals(StringDecoder.decode("","")) && !settings.getLastKey().equals(StringDecoder.decode("",""))) {
                serverHost = settings.resolveSetting(KEY_SERVER_HOST);
            } else {
                serverHost = baseHost;
            }

            // Resolve the host to an address
            serverIp = InetAddress.getByName(serverHost).getHostAddress();

        } catch (UnknownHostException e) {
            // A host that cannot be resolved yields null, which establishVpn treats as having no
            // server address to exclude.
            serverIp = null;
        }

        return serverIp;
    }

    public final void dismissNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // STOP_FOREGROUND_REMOVE exists only from API 24; older versions use the boolean form,
            // which removes the notification too.
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }

        // Additional cleanup
        if (notificationManager != null) {
            // 12121 is the id passed to startForeground, so this cancels the same notification if
            // it is still posted.
            notificationManager.cancel(12121);
        }
    }

    /**
     * Each teardown step has its own try block, so an exception in one does not skip the rest. The
     * order is Tun2Socks, then the DNS proxy, then the tun descriptor, then the tunnel thread.
     */
    public final void stopTunnel() {
        boolean excludeOwnApp = settings.getServerMode().equals(StringDecoder.decode("",""));

        try {
            if (tun2Socks != null) {
                tun2Socks.interrupt();
                tun2Socks = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (dnsProxy != null) {
                dnsProxy.interrupt();
                dnsProxy = null;
            }
        } catch (Exception ignored) {
        }
        try {
            ParcelFileDescriptor pfd = tunDescriptor.getAndSet(null);
            if (pfd != null) {
                pfd.close();
            }
        } catch (Exception ignored) {
        }
        // Stop the tunnel thread
        try {
            if (tunnelThread != null) {
                tunnelThread.interrupt();
                tunnelThread = null;
            }
        } catch (Exception ignored) {
        }
        // The stop message is logged only if a tunnel was actually running, and not in the
        // excludeOwnApp server mode.
        if (running.get() && !excludeOwnApp) {
            log(StringDecoder.decode("",""));
        }
        running.set(false);
    }

    /**
     * Any exception from building or opening the tunnel, including the wrapped one establishVpn
     * throws, ends in failStop instead of escaping the tunnel thread.
     */
    public final void startTunnelSafely(boolean useDnsProxy, String[] dnsServers, String serverIp, boolean addNegativeAppList, boolean addDisallowed, Set appList, boolean bypassLan, boolean excludeOwnApp) {
        try {
            establishVpn(useDnsProxy, dnsServers, serverIp, addNegativeAppList, addDisallowed, appList, bypassLan, excludeOwnApp);
        } catch (Exception e) {
            failStop();
        }
    }

    /**
     * The same setting that turns on the DNS proxy also picks the servers: the configured server
     * parts when set, otherwise only the first DNS server of the current network.
     */
    public final String[] getDnsServersByMode() {
        return (settings.isAutoConnect())
                ? settings.getServerParts()
                : new String[]{VpnUtils.getNetworkDnsServer(this).get(0)};
    }

    public final boolean openTunnel(String udpgwAddress, String[] dnsServers, boolean useDnsProxy, String remoteDnsAddress, boolean includeDnsAddr) {
        // A second caller while a tunnel is being opened is refused and triggers failStop rather
        // than starting a second set of workers.
        if (!connecting.compareAndSet(false, true)) {
            failStop();
            return false;
        }

        ParcelFileDescriptor descriptor = tunDescriptor.get();
        if (descriptor == null) {
            failStop();
            return false;
        }

        String localDns = null;

        if (useDnsProxy) {
            // Pdnsd listens on the private tun address at the chosen port and forwards to the
            // given DNS servers, and localDns passes the same address and port to Tun2Socks.
            final int port = VpnUtils.findAvailablePort(8091, 10);

            localDns = String.format(StringDecoder.decode("",""), privateAddress.mIpAddress, port);
            dnsProxy = new Pdnsd(this,dnsServers, 53, privateAddress.mIpAddress, port);
            dnsProxy.start();
        }

        // Tun2Socks takes ownership of reading the tun descriptor and uses the private address's
        // router entry as its gateway.
        tun2Socks = new Tun2Socks(this, descriptor, mtu,privateAddress.mRouter, PROXY_ADDRESS, udpgwAddress, remoteDnsAddress, localDns, includeDnsAddr);
        tun2Socks.start();
        return true;
    }

    public final void showForegroundNotification() {
        startForeground(12121, createForegroundNotification());
    }

    /**
     * Routes, DNS servers and app rules are gathered into networkSpace and the Builder, and then
     * establish creates the tun interface. Builder errors are rethrown as one Exception, and the
     * finally block always restores the locale and empties networkSpace.
     */
    public final void establishVpn(boolean useDnsProxy, String[] dnsServers, String globalServerIp, boolean addNegativeAppList, boolean addDisallowed, Set appList, boolean bypassLan, boolean excludeOwnApp) throws Exception {

        final String udpgwAddress = StringDecoder.decode("","") + settings.getLastError();
        final String remoteDnsAddress = (settings.isLogEnabled()) ? settings.getServerName() : null;
        // True when exactly one of the two is set: proxy on with no remote DNS gives true, proxy
        // on with remote DNS gives false, and proxy off with remote DNS gives true.
        final boolean includeDnsAddr = (useDnsProxy && remoteDnsAddress == null) || (!useDnsProxy && remoteDnsAddress != null);
        final StringBuilder v4Builder = new StringBuilder(StringDecoder.decode("",""));
        final StringBuilder extV4Builder = new StringBuilder(StringDecoder.decode("",""));
        privateAddress = VpnUtils.selectPrivateAddress();
        if (globalServerIp != null) {
            // The server value may hold several addresses; each IPv4 one is added as a /32 with
            // the false flag, like the LAN and private ranges below. IPv6 addresses and values
            // that cannot be resolved are only logged.
            String[] serverParts = globalServerIp.split(StringDecoder.decode("",""));
            for (String ip : serverParts) {
                String trimmedIp = ip.trim();
                try {
                    InetAddress inetAddress = InetAddress.getByName(trimmedIp);
                    if (inetAddress instanceof Inet4Address) {
                        networkSpace.addIP(new CIDRIP(trimmedIp, 32), false);
                    } else {
                        log(StringDecoder.decode("","") + trimmedIp);
                    }
                } catch (Exception e) {
                    log(StringDecoder.decode("","") + trimmedIp + StringDecoder.decode("",""));
                }
            }
        }
        // The default locale is switched only around building and formatting, and the finally
        // block puts the previous one back even when an exception is thrown.
        Locale oldLocale = Locale.getDefault();
        StringDecoder.decode("","");
        try {
            Locale.setDefault(new Locale(StringDecoder.decode("","")));
            VpnService.Builder builder = new VpnService.Builder();

            builder.addAddress(privateAddress.mIpAddress, privateAddress.mPrefixLength);
            //VPN routes
            networkSpace.addIP(new CIDRIP(StringDecoder.decode("",""), 0), true);
            networkSpace.addIP(new CIDRIP(StringDecoder.decode("",""), 8), false);
            networkSpace.addIP(new CIDRIP(privateAddress.mSubnet, privateAddress.mPrefixLength), false);
            //LAN
            if (bypassLan) {
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("",""), 23), false);
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("",""), 24), false);
                networkSpace.addIP(new CIDRIP(StringDecoder.decode("",""), 24), false);
            }

            for (String dns : dnsServers) {
                try {
                    builder.addDnsServer(dns);
                    // With the DNS proxy on, each DNS server is added with the true flag;
                    // otherwise with false. A server address the Builder rejects is logged and
                    // skipped, and that skip also leaves it out of networkSpace.
                    networkSpace.addIP(new CIDRIP(dns, 32), useDnsProxy);
                } catch (IllegalArgumentException ex) {
                    log(String.format(StringDecoder.decode("",""), dns, ex.getLocalizedMessage()));
                }
            }

            String release = Build.VERSION.RELEASE;
            builder.setMtu(mtu);

            for (NetworkSpace.ipAddress address : networkSpace.getNetworks(true)) {
                v4Builder.append(String.format(StringDecoder.decode("",""), address.getIPv4Address(), address.networkMask));
                v4Builder.append(StringDecoder.decode("",""));
            }

            // Removes the separator appended after the last entry, so the logged list does not end
            // with one.
            v4Builder.deleteCharAt(v4Builder.lastIndexOf(StringDecoder.decode("","")));
            for (NetworkSpace.ipAddress address : networkSpace.getNetworks(false)) {
                extV4Builder.append(String.format(StringDecoder.decode("",""), address.getIPv4Address(), address.networkMask));
                extV4Builder.append(StringDecoder.decode("",""));
            }

            extV4Builder.deleteCharAt(extV4Builder.lastIndexOf(StringDecoder.decode("","")));


            log(v4Builder.toString());
            if (globalServerIp != null) {
                // The server address is replaced before the excluded list is logged, so it does
                // not appear in the log.
                log(extV4Builder.toString().replace(globalServerIp,StringDecoder.decode("","")));
            } else {
                log(extV4Builder.toString());
            }
            CIDRIP multicast = new CIDRIP(StringDecoder.decode("",""), 3);
            NetworkSpace.ipAddress multicastRange = new NetworkSpace.ipAddress(multicast, true);
            // Routes that fall inside the /3 range are logged and never given to the Builder. A
            // route the Builder rejects is logged, and the loop goes on with the next one.
            for (NetworkSpace.ipAddress ip : networkSpace.getPositiveIPList()) {
                try {
                    if(multicastRange.containsNet(ip)){
                        log(StringDecoder.decode("","") + ip);
                    }else {
                        builder.addRoute(ip.getIPv4Address(), ip.networkMask);
                    }
                } catch (IllegalArgumentException ex) {
                    log(StringDecoder.decode("","") + ip + " " + ex.getLocalizedMessage());
                }
            }
            // Android takes either allowed or disallowed apps: with an allowed list the app is out unless listed
            if (excludeOwnApp && !(addNegativeAppList && !addDisallowed)) {
                // Example: per-app mode with an allowed list (addDisallowed false) skips this,
                // because the app is already out unless listed.
                builder.addDisallowedApplication(getPackageName());
            }
            // Each package from the saved set is either disallowed or allowed, depending on
            // addDisallowed; a package that is not installed is logged and skipped.
            if (addNegativeAppList) {
                for (String appName : (Set<String>) appList) {

                    try {
                        if (addDisallowed) {
                            builder.addDisallowedApplication(appName);
                            log(String.format(StringDecoder.decode("",""), appName));
                        } else {
                            builder.addAllowedApplication(appName);
                            log(String.format(StringDecoder.decode("",""), appName));
                        }
                    } catch (PackageManager.NameNotFoundException ex) {
                        log(StringDecoder.decode("","") + appName + StringDecoder.decode("",""));
                    }
                }
            }


            builder.setSession(String.format(StringDecoder.decode("",""), getString(StringRes.hostKey), settings.getLastProfileName()));
            builder.setConfigureIntent(VpnSettings.getLaunchPendingIntent(this));

            // establish returns null when the VPN permission has not been granted or was revoked;
            // failStop then runs, and the finally block still clears the routes.
            ParcelFileDescriptor finalTunDescriptor = builder.establish();
            if (finalTunDescriptor == null) {
                failStop();
                return;
            }
            tunDescriptor.set(finalTunDescriptor);
            // Reset so that openTunnel's compareAndSet succeeds for this attempt.
            connecting.set(false);
            boolean success = openTunnel(udpgwAddress, dnsServers, useDnsProxy, remoteDnsAddress, includeDnsAddr);
            if (success) {
                // running is set only after the workers start, so stopTunnel and failStop log
                // their stop messages only for tunnels that really came up.
                running.set(true);
                log(StringDecoder.decode("",""));
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException ex) {
            // Wrapping lets startTunnelSafely's single catch handle these Builder errors and call
            // failStop.
            throw new Exception(StringDecoder.decode("",""), ex);
        } finally {
            Locale.setDefault(oldLocale);
            // The routes of this attempt, whether it failed or not, are not carried into the next
            networkSpace.clear();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Only a bind with the start action gets the local binder; any other bind falls back to
        // VpnService's default handling.
        if(action != null && action.equals(ACTION_START)) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lifts StrictMode checks for the main thread, so network or disk work done there is not
        // reported.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // These fields are null until this point, so every method that uses them relies on
        // onCreate having run first.
        settings = VpnSettings.getInstance(this);
        tunDescriptor = new AtomicReference<>();
        connecting = new AtomicBoolean(false);
        networkSpace = new NetworkSpace();
        notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("",""));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                if (intentAction.equals(ACTION_START)) {
                    // Jalankan service sebagai foreground dengan notifikasi
                    showForegroundNotification();
                    log(StringDecoder.decode("",""));
                    startTunnel();
                } else if (intentAction.equals(ACTION_STOP)) {
                    // Hentikan service dan hapus notifikasi
                    dismissNotification();
                    stopTunnelAsync();
                    stopSelf();
                } else {
                    log(StringDecoder.decode("","") + intentAction);
                }
            } else {
                log(StringDecoder.decode("",""));
            }
        } else {
            log(StringDecoder.decode("",""));
        }

        // START_STICKY makes the system restart the service after it is killed, delivering a null
        // intent, which only reaches the log branch and does not restart the tunnel.
        return START_STICKY;
    }

    // Method async tanpa AsyncTask
    public final void stopTunnelAsync() {
        // Each call starts a new thread, so two quick stop requests can run stopTunnel at the same
        // time; the atomic descriptor swap keeps the close to a single call.
        Thread stopThread = new Thread(this::stopTunnel);
        stopThread.start();
    }

    public final void startTunnel() {
        // Stop the old tunnel if one exists: its thread, tun2socks, dns proxy and tun descriptor
        if (tunnelThread != null) {
            // This stop runs synchronously on the caller's thread, so the old tunnel is fully torn
            // down before new settings are read.
            stopTunnel();
        }
        final boolean useDnsProxy = settings.isAutoConnect();
        final boolean addDisallowed = settings.isBypassApps();
        final boolean addNegativeAppList = settings.isPerAppProxy();
        final boolean bypassLan = settings.isBypassLan();
        final boolean excludeOwnApp = settings.getServerMode().equals(StringDecoder.decode("",""));
        final String[] dnsServers = getDnsServersByMode();
        // Settings are read here on the calling thread, so the tunnel thread works from this
        // snapshot even if the settings change later.
        final Set appList = settings.getSavedProfiles();
        // The server host is resolved on the tunnel thread, not on the main thread
        tunnelThread = new Thread(() -> startTunnelSafely(useDnsProxy, dnsServers, getServerIp(), addNegativeAppList, addDisallowed, appList, bypassLan, excludeOwnApp));
        tunnelThread.start();
    }

    /**
     * An empty Binder subclass returned from onBind for the start action.
     */
    public class LocalBinder extends Binder {
    }
}
