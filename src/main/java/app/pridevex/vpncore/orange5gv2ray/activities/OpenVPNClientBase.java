/*
 * Gives the app's screens shared access to the settings object, the app and default prefs and the
 * log, and carries the main screen's connection flow. The chosen server and network are indexes
 * into JSON lists that the load methods copy from the list databases into the app prefs;
 * reLoad_Configs and loadV2rayConfig turn the chosen entries into the settings the tunnels read.
 * The two service fields stay null until doBindService's connections fire, so startOpenVPN and
 * submitDisconnectIntent only reach the services after binding. Traffic counts come from the
 * nested counter, and V2Ray results arrive through the registered receiver.
 */
package app.pridevex.vpncore.orange5gv2ray.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.security.KeyChain;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.service.OpenVPNService;
import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;

import com.belvetec.ang.util.SpeedtestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.openvpn.openvpn.OpenVPNPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileUtils;
import unnamed.ProfileDatabase;
import unnamed.ServerListViewModel;
import unnamed.SettingsStore;
import unnamed.StringDecoder;
import unnamed.StringTable;
import unnamed.VpnSettings;
import unnamed.XteaCipher;

/**
 * Base of the app's screens: the settings object, the app prefs and the log; for the main screen also
 * the server and network lists, the bound OpenVPN and VPN services, and the V2Ray side.
 */
public class OpenVPNClientBase extends AppCompatActivity {

    /**
     * A single shared instance through which callers reach decodeConfig.
     */
    public static final Companion Companion = new Companion();

    /**
     * Static, so every screen of the process shares one settings object; initSettings replaces it
     * and getConfig creates it on first use when it is still null.
     */
    public static VpnSettings settings;

    // Databases of the imported server and network lists
    public static final String SERVER_DATA = "SERVER_DATA";
    public static final String NETWORK_DATA = "NETWORK_DATA";

    // Messages the V2Ray side sends to the screen
    public static final String ACTION_V2RAY_MESSAGE = "ACTION_V2RAY_MESSAGE";
    public static final String EXTRA_V2RAY_CODE = "EXTRA_V2RAY_CODE";
    public static final String EXTRA_V2RAY_CONTENT = "EXTRA_V2RAY_CONTENT";
    /**
     * The only code v2rayReceiver treats specially: a message with it carries a delay result, and
     * any other code, including a missing extra read as 0, is logged.
     */
    public static final int MSG_MEASURE_DELAY_SUCCESS = 1;

    /**
     * Gets the key alias the user picked, or null when the profile needs none or the picker
     * returns none.
     */
    public interface PkiAliasCallback {
        void onAlias(String alias);
    }

    /**
     * Replaces the shared object for every screen, including one getConfig created earlier.
     */
    public static void initSettings(Context context, VpnSettings vpnSettings) {
        settings = vpnSettings;
    }

    public VpnSettings getConfig() {
        // Created from the application context when initSettings has not run yet.
        if (settings == null) settings = VpnSettings.getInstance(getApplicationContext());
        return settings;
    }

    public SharedPreferences getPref() {
        return PrideVexApplication.getAppPrefs();
    }

    /**
     * Each call opens a new editor, so changes must be applied on the editor returned rather than
     * on a second call's editor.
     */
    public SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    /**
     * The default prefs are a separate store from getPref's; startOpenVPN reads the OpenVPN
     * options from them.
     */
    public SharedPreferences.Editor getDEditor() {
        return PrideVexApplication.getDefaultPrefs().edit();
    }

    public String resString(int resId) {
        return getResources().getString(resId);
    }

    public void addlogInfo(String message) {
        SettingsStore.logInfo(message);
    }

    // Server and network lists: the imported lists live in their databases, the lists in the user's
    // order (the "drag" lists the list screen shows and sorts) in the app prefs

    public ProfileDatabase serverData, networkData;

    /**
     * Opened on the first call and then reused for the activity's life.
     */
    public ProfileDatabase getServerData() {
        if (serverData == null) serverData = new ProfileDatabase(this, SERVER_DATA);
        return serverData;
    }

    public ProfileDatabase getNetworkData() {
        if (networkData == null) networkData = new ProfileDatabase(this, NETWORK_DATA);
        return networkData;
    }

    /**
     * Copies the list text from the server database into the app prefs unchanged; a runtime
     * failure is logged and leaves the previous prefs value in place.
     */
    public void loadServerArrayDragaPosition() {
        try {
            getEditor().putString(StringTable.SERVER_LIST, getServerData().readFirstString()).apply();
        } catch (RuntimeException e) {
            SettingsStore.logException(e);
        }
    }

    public void loadNetworkArrayDragaPosition() {
        try {
            getEditor().putString(StringTable.KEY_NETWORK_LIST, getNetworkData().readFirstString()).apply();
        } catch (RuntimeException e) {
            SettingsStore.logException(e);
        }
    }

    /**
     * Parsed anew on each call, so edits to the returned array are not saved anywhere.
     */
    public JSONArray serverArrayDragaPosition() {
        return readList(StringTable.SERVER_LIST);
    }

    public JSONArray networkArrayDragaPosition() {
        return readList(StringTable.KEY_NETWORK_LIST);
    }

    private JSONArray readList(String key) {
        try {
            // A missing key yields "[]", and text that fails to parse also gives an empty array,
            // so callers see no entries rather than an exception.
            return new JSONArray(getPref().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    // The entries the user added or edited carry the marker syncServerAndNetworkData drops them by
    public JSONArray addOrEditedServers() {
        return userEntries(serverArrayDragaPosition());
    }

    public JSONArray addOrEditedNetwork() {
        return userEntries(networkArrayDragaPosition());
    }

    /**
     * Keeps entries in list order; non-object elements and objects without the marker key are
     * skipped, so a list with no user entries gives an empty array.
     */
    private JSONArray userEntries(JSONArray list) {
        JSONArray entries = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && entry.has(StringDecoder.decode("", ""))) {
                entries.put(entry);
            }
        }
        return entries;
    }

    // The chosen network is kept by name (ConfigSpinnerAdapter stores it when one is picked)
    public int getNetworkPositionN() {
        // Returns the index of the first entry whose name matches the stored name, ignoring case;
        // an empty or missing name, no match, or list text that fails to parse all give 0.
        // Example: entries named A, b and C with the stored name "B" give 1.
        try {
            JSONArray nArray = new JSONArray(getPref().getString(StringTable.KEY_NETWORK_LIST, StringDecoder.decode("", "")));
            String currentName = getConfig().getLastUpdate();
            if (currentName == null || currentName.isEmpty()) return 0;
            for (int i = 0; i < nArray.length(); i++) {
                JSONObject entry = nArray.getJSONObject(i);
                String name = entry.optString(StringDecoder.decode("", ""), "");
                if (name.equalsIgnoreCase(currentName)) return i;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Takes the chosen server and network into the settings the services read; false when one is missing
    public boolean reLoad_Configs() {
        try {
            // The server index defaults to 0 and the network index comes from getNetworkPositionN.
            // An index past the end or a missing field throws JSONException; when only the
            // network's field is missing, the server's value has already been written to the
            // settings.
            JSONObject server = serverArrayDragaPosition().getJSONObject(getPref().getInt(StringTable.KEY_SERVER_POSITION, 0));
            JSONObject network = networkArrayDragaPosition().getJSONObject(getNetworkPositionN());
            getConfig().setExtraParam(server.getString(StringDecoder.decode("", "")));
            getConfig().setServerName(network.getString(StringDecoder.decode("", "")));
            return true;
        } catch (JSONException e) {
            addlogInfo(e.getMessage());
            return false;
        }
    }

    // Traffic of the app's own uid (the tunnel cores run under it), counted from the tunnel's start

    public static final class TrafficCounter {
        /**
         * Fixed when the counter is created; the counts cover every socket of this app's uid.
         */
        private final int uid = Process.myUid();
        /**
         * The base marks are the start for the totals and the last marks the previous reading for
         * the deltas; all are 0 until reset, so before a reset the totals are the whole uid
         * counts.
         */
        private long baseRx, baseTx, lastRx, lastTx;

        public boolean hasValue() {
            // TrafficStats returns UNSUPPORTED when the device keeps no per-uid counts, and the
            // totals and deltas then carry no meaning.
            return TrafficStats.getUidRxBytes(uid) != TrafficStats.UNSUPPORTED;
        }

        public long getValue() {
            // Both directions since the last reset, e.g. 3000 bytes down and 500 up give 3500.
            return downloadTotal() + uploadTotal();
        }

        public String format(long bytes) {
            return VpnSettings.formatByteSize(bytes, false);
        }

        public long downloadTotal() {
            return TrafficStats.getUidRxBytes(uid) - baseRx;
        }

        public long uploadTotal() {
            return TrafficStats.getUidTxBytes(uid) - baseTx;
        }

        /**
         * Each call moves the mark, so two callers sharing the counter split the deltas between
         * them. Example: readings of 1000 and then 1600 give 600, and the next call counts from
         * 1600.
         */
        public long downloadDelta() {
            long rx = TrafficStats.getUidRxBytes(uid);
            long delta = rx - lastRx;
            lastRx = rx;
            return delta;
        }

        public long uploadDelta() {
            long tx = TrafficStats.getUidTxBytes(uid);
            long delta = tx - lastTx;
            lastTx = tx;
            return delta;
        }

        /**
         * Both marks are set together so the first delta after a reset starts at the same point as
         * the totals.
         */
        public void reset() {
            baseRx = lastRx = TrafficStats.getUidRxBytes(uid);
            baseTx = lastTx = TrafficStats.getUidTxBytes(uid);
        }
    }

    /**
     * One counter per activity; its marks last as long as this screen.
     */
    public final TrafficCounter trafficCounter = new TrafficCounter();

    public TrafficCounter getUpDateBytes() {
        return trafficCounter;
    }

    public void prepareTunnel() {
        // Counting restarts before the chosen server and network are loaded; reLoad_Configs'
        // result is dropped, so a missing entry only shows in the log.
        trafficCounter.reset();
        reLoad_Configs();
    }

    // Services: OpenVPNService for the OpenVPN profiles and counts, PrideVexService, which asks this
    // screen to start OpenVPN and is stopped through it

    public OpenVPNService openVPNService;
    public PrideVexService vpnService;

    /**
     * Holds the bound OpenVPNService; it is null before the connection fires and after it drops,
     * which profile_list and get_connection_stats check.
     */
    public final ServiceConnection openVpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            openVPNService = ((OpenVPNService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            openVPNService = null;
        }
    };

    public final ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            vpnService = ((PrideVexService.LocalBinder) binder).getService();
            // startOpenVPN is handed to the service as soon as it binds; until then the service
            // has no way back to this screen.
            vpnService.setStarter(OpenVPNClientBase.this::startOpenVPN);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };

    /**
     * Guards doUnbindService, because unbindService on a connection that is not bound throws
     * IllegalArgumentException.
     */
    public boolean servicesBound;

    public void doBindService() {
        // Binding is asynchronous: BIND_AUTO_CREATE creates the services, but the fields stay null
        // until onServiceConnected runs, so calls made right after this still see null.
        bindService(new Intent(this, OpenVPNService.class), openVpnConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, PrideVexService.class), vpnConnection, Context.BIND_AUTO_CREATE);
        servicesBound = true;
    }

    public void doUnbindService() {
        if (servicesBound) {
            unbindService(openVpnConnection);
            unbindService(vpnConnection);
            servicesBound = false;
            // Cleared here because onServiceDisconnected is not called for an unbind the client
            // makes itself.
            openVPNService = null;
            vpnService = null;
        }
    }

    public void submitConnectIntent(String profile, String server, String keepAlive, String reuseAddress, String fragment,
                                    String username, String password, boolean cachePassword, String pkPassword,
                                    String response, String epkiAlias, String port, String proxyName, String proxyUsername,
                                    String proxyPassword, boolean proxyAllowCredsDialog, String guiVersion) {
        // All connect options travel as extras of one start request with the connect action; null
        // arguments are sent as null extras.
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_CONNECT)
                .putExtra(OpenVPNService.EXTRA_PROFILE, profile)
                .putExtra(OpenVPNService.EXTRA_SERVER, server)
                .putExtra(OpenVPNService.EXTRA_KEEPALIVE, keepAlive)
                .putExtra(OpenVPNService.EXTRA_REUSE_ADDRESS, reuseAddress)
                .putExtra(OpenVPNService.EXTRA_FRAGMENT, fragment)
                .putExtra(OpenVPNService.EXTRA_USERNAME, username)
                .putExtra(OpenVPNService.EXTRA_PASSWORD, password)
                .putExtra(OpenVPNService.EXTRA_CACHE_PASSWORD, cachePassword)
                .putExtra(OpenVPNService.EXTRA_PK_PASSWORD, pkPassword)
                .putExtra(OpenVPNService.EXTRA_RESPONSE, response)
                .putExtra(OpenVPNService.EXTRA_EPKI_ALIAS, epkiAlias)
                .putExtra(OpenVPNService.EXTRA_PORT, port)
                .putExtra(OpenVPNService.EXTRA_PROXY_NAME, proxyName)
                .putExtra(OpenVPNService.EXTRA_PROXY_USERNAME, proxyUsername)
                .putExtra(OpenVPNService.EXTRA_PROXY_PASSWORD, proxyPassword)
                .putExtra(OpenVPNService.EXTRA_PROXY_ALLOW_CREDS_DIALOG, proxyAllowCredsDialog)
                .putExtra(OpenVPNService.EXTRA_GUI_VERSION, guiVersion));
    }

    // Stops the connection: the OpenVPN core and the VPN service that runs the other tunnel types
    public void submitDisconnectIntent() {
        // The OpenVPN disconnect is sent even when OpenVPN was not the running tunnel; the other
        // service is stopped only when it is bound and active.
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_DISCONNECT));
        if (vpnService != null && PrideVexService.isVpnActive()) {
            vpnService.stopVpn();
        }
    }

    // The profile text is kept under the chosen server's name, the name the connect request uses
    public void submitReloadProfileIntent(String profileContent) {
        // Kept under getLastProfileName, the name startOpenVPN connects with, so a reload before a
        // connect replaces the profile that connect will use.
        startService(new Intent(this, OpenVPNService.class).setAction(OpenVPNService.ACTION_RELOAD_PROFILE)
                .putExtra(OpenVPNService.EXTRA_PROFILE, getConfig().getLastProfileName())
                .putExtra(OpenVPNService.EXTRA_PROFILE_CONTENT, profileContent));
    }

    public String get_gui_version(String name) {
        try {
            // Appends the installed version name, e.g. "App" becomes "App 1.2"; if the package
            // lookup fails, only the name is returned.
            return name + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return name;
        }
    }

    public OpenVPNService.ProfileList profile_list() {
        // Null while the service is not bound, which startOpenVPN passes on as a null profile.
        return openVPNService == null ? null : openVPNService.getProfileList();
    }

    public OpenVPNService.ConnectionStats get_connection_stats() {
        // A new empty stats object is returned when unbound, so callers need no null check.
        return openVPNService == null ? new OpenVPNService.ConnectionStats() : openVPNService.getConnectionStats();
    }

    // A profile that signs with a key of the system key chain gets the key's alias picked by the user
    public void resolveExternalPkiAlias(OpenVPNService.Profile profile, PkiAliasCallback callback) {
        if (profile != null && profile.needsExternalPki()) {
            // The KeyChain picker may answer on another thread, so the callback is posted to the
            // UI thread; without external PKI the callback runs at once, on the caller's thread.
            KeyChain.choosePrivateKeyAlias(this, alias -> runOnUiThread(() -> callback.onAlias(alias)), null, null, null, -1, null);
        } else {
            callback.onAlias(null);
        }
    }

    // PrideVexService asks for this when the chosen tunnel type is OpenVPN
    public void startOpenVPN() {
        // The connect request goes out only when the alias callback runs, so it can arrive after
        // this method returns. TCP and fragment options come from the default prefs and the
        // credentials from the app prefs; the server, the challenge response and the proxy are
        // sent as null, the password is not cached, and the proxy credential dialog is allowed.
        String name = getConfig().getLastProfileName();
        OpenVPNService.ProfileList list = profile_list();
        SharedPreferences options = PrideVexApplication.getDefaultPrefs();
        resolveExternalPkiAlias(list == null ? null : list.get(name), alias -> submitConnectIntent(name, null,
                options.getString(OpenVPNPrefs.PREF_TCP_KEEPALIVE, null), options.getString(OpenVPNPrefs.PREF_TCP_REUSE_ADDRESS, null),
                options.getString(OpenVPNPrefs.PREF_FRAGMENT, null), getPref().getString(StringTable.KEY_USERNAME, ""),
                getPref().getString(StringTable.KEY_PASSWORD, ""), false, null, null, alias,
                options.getString(OpenVPNPrefs.PREF_PORT, null), null, null, null, true,
                get_gui_version(getApplicationInfo().loadLabel(getPackageManager()).toString())));
    }

    // Defaults of the OpenVPN options (OpenVPNPrefs) that are not set yet
    public void init_default_preferences(PrefUtil prefUtil, SharedPreferences.Editor editor) {
        // Each option is read as a key followed by its default; only keys that have no value yet
        // get the default, so values already set are kept, and the whole batch is applied once at
        // the end.
        for (Object[] option : OpenVPNPrefs.OPTIONS) {
            if (prefUtil.getString((String) option[0]) == null) {
                editor.putString((String) option[0], (String) option[1]);
            }
        }
        editor.apply();
    }

    // Unpacks the config archive that ships in the assets into the app's files folder
    public void extractZipConfig() {
        File zip = FileUtils.copyAssetToFile(this);
        // No archive copy means nothing to unpack.
        if (zip == null) return;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.isDirectory()) continue;
                // Only the last part of each entry name is used, so files in sub-folders land flat
                // in the files folder and a later entry with the same file name overwrites an
                // earlier one.
                try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), new File(entry.getName()).getName()))) {
                    // read returns -1 at the end of an entry, which ends the copy; getNextEntry
                    // then moves to the next entry.
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // A read or write failure stops the unpacking and keeps the files already written; the
            // archive copy is deleted after an IOException too.
            SettingsStore.logException(e);
        }
        zip.delete();
    }

    // V2Ray side: the server list of the V2Ray profiles and the messages of the V2Ray service

    public ServerListViewModel serverListViewModel;

    public final BroadcastReceiver v2rayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The content is turned into text, so a missing extra shows as "null".
            Object content = intent.getSerializableExtra(EXTRA_V2RAY_CONTENT);
            if (intent.getIntExtra(EXTRA_V2RAY_CODE, 0) == MSG_MEASURE_DELAY_SUCCESS) {
                getConfig().setPing(String.valueOf(content));
            } else {
                addlogInfo(String.valueOf(content));
            }
        }
    };

    /**
     * Tracks the registration so each direction runs only once; unregistering a receiver that is
     * not registered throws.
     */
    public boolean v2rayReceiverRegistered;

    public void v2rayRegisterUnregisterReceiver(boolean register) {
        if (register && !v2rayReceiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_V2RAY_MESSAGE);
            // The exported flag exists from Android 13; not exported keeps broadcasts from other
            // apps away from the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(v2rayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(v2rayReceiver, filter);
            }
            v2rayReceiverRegistered = true;
        } else if (!register && v2rayReceiverRegistered) {
            unregisterReceiver(v2rayReceiver);
            v2rayReceiverRegistered = false;
        }
    }

    public void loadV2RaySetups() {
        // The provider keeps one model per activity, and it survives configuration changes.
        serverListViewModel = new ViewModelProvider(this).get(ServerListViewModel.class);
        // Must run before reloadV2RAY and removeServer: reloadV2RAY would throw on a null model,
        // and removeServer would log and return false.
        v2rayRegisterUnregisterReceiver(true);
    }

    public void reloadV2RAY() {
        serverListViewModel.reload();
    }

    // The chosen server's entry is the config the V2Ray core is set up from (VpnSettings.getTertiaryProfile)
    public void loadV2rayConfig() {
        try {
            // The whole entry at the chosen index is stored as JSON text; a bad index is only
            // logged and leaves the earlier text in the settings.
            getConfig().setTertiaryJson(serverArrayDragaPosition().getJSONObject(getPref().getInt(StringTable.KEY_SERVER_POSITION, 0)).toString());
        } catch (JSONException e) {
            addlogInfo(e.getMessage());
        }
    }

    // Drops the V2Ray profiles of an earlier connection before the chosen server's config is loaded
    public boolean removeServer() {
        try {
            // Any runtime failure, including a model that is not loaded yet, is logged and
            // reported as false.
            serverListViewModel.clearServers();
            return true;
        } catch (RuntimeException e) {
            SettingsStore.logException(e);
            return false;
        }
    }

    // Stops running server tests and forgets the measured delay
    public void clearAllTestDelay() {
        SpeedtestUtil.INSTANCE.cancelAll();
        // Clears the same value that v2rayReceiver fills from a delay message.
        getConfig().setPing(null);
    }

    // The key the app's API takes, from the app's native library (nothing stores it before this)
    public static String loadAuthToken(Context context) {
        // Fetched from OpenVPNClient.aKiUrl on each call; no copy is kept here.
        return OpenVPNClient.aKiUrl();
    }

    public static final class Companion {
        // An embedded config is XXTEA-encrypted with the APK's signing signature: another signature decodes nothing
        public String decodeConfig(Context context, byte[] data, String signature) {
            // A null signature and a failed decrypt both give an empty string, so an empty result
            // covers both cases.
            if (signature == null) return "";
            // The key is the signature text's UTF-8 bytes.
            byte[] plain = XteaCipher.decrypt(data, signature.getBytes(StandardCharsets.UTF_8));
            return plain == null ? "" : new String(plain, StandardCharsets.UTF_8);
        }
    }
}
