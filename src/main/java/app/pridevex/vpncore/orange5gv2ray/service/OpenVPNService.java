/*
 * Runs the OpenVPN core as an Android service. Profiles are the .ovpn files in the app's files
 * folder, loaded into the in-memory list on creation and after each save. Start intents carry the
 * requests: connect looks up a profile by name and hands its text and the whole extras bundle to
 * the core, disconnect stops the core, and reload writes a profile file. The core reports events
 * back through onCoreEvent, which logs them and maps them to a connect state in SettingsStore.
 * Bound screens reach the same instance through LocalBinder to read the profiles and traffic
 * counts.
 */
package app.pridevex.vpncore.orange5gv2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import unnamed.ConnectState;
import unnamed.SettingsStore;
import unnamed.StringRes;

/**
 * The app's service around the OpenVPN core: it keeps the OpenVPN profiles (files in the app's files
 * folder), takes connect, disconnect and profile-reload requests by intent, runs the core and reports
 * its state and log to SettingsStore. The screens bind to it for the profiles and the traffic counts.
 */
public class OpenVPNService extends Service implements OpenVPNCore.Listener {
    /**
     * Intent actions that onStartCommand dispatches on. Any other action, or none, does nothing.
     */
    public static final String ACTION_CONNECT = "ACTION_CONNECT";
    public static final String ACTION_DISCONNECT = "ACTION_DISCONNECT";
    public static final String ACTION_RELOAD_PROFILE = "ACTION_RELOAD_PROFILE";

    /**
     * Extra keys for the request bundles. Apart from the profile name and content, the connect
     * bundle is passed to the core as it is.
     */
    public static final String EXTRA_PROFILE = "EXTRA_PROFILE";
    public static final String EXTRA_PROFILE_CONTENT = "EXTRA_PROFILE_CONTENT";
    public static final String EXTRA_SERVER = "EXTRA_SERVER";
    public static final String EXTRA_KEEPALIVE = "EXTRA_KEEPALIVE";
    public static final String EXTRA_REUSE_ADDRESS = "EXTRA_REUSE_ADDRESS";
    public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";
    public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
    public static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";
    public static final String EXTRA_CACHE_PASSWORD = "EXTRA_CACHE_PASSWORD";
    public static final String EXTRA_PK_PASSWORD = "EXTRA_PK_PASSWORD";
    public static final String EXTRA_RESPONSE = "EXTRA_RESPONSE";
    public static final String EXTRA_EPKI_ALIAS = "EXTRA_EPKI_ALIAS";
    public static final String EXTRA_PORT = "EXTRA_PORT";
    public static final String EXTRA_PROXY_NAME = "EXTRA_PROXY_NAME";
    public static final String EXTRA_PROXY_USERNAME = "EXTRA_PROXY_USERNAME";
    public static final String EXTRA_PROXY_PASSWORD = "EXTRA_PROXY_PASSWORD";
    public static final String EXTRA_PROXY_ALLOW_CREDS_DIALOG = "EXTRA_PROXY_ALLOW_CREDS_DIALOG";
    public static final String EXTRA_GUI_VERSION = "EXTRA_GUI_VERSION";

    /**
     * Profiles are stored as <name>.ovpn. The name is the file name without this suffix.
     */
    public static final String PROFILE_EXT = ".ovpn";

    /**
     * A profile's name and its full text as read from the file.
     */
    public static class Profile {
        public final String name;
        public final String content;

        public Profile(String name, String content) {
            this.name = name;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        // A profile with a certificate but no key of its own signs with a key from the system key chain
        public boolean needsExternalPki() {
            // For example, a profile with "cert client.crt" and no key line or <key> block needs
            // external PKI.
            return hasDirective("cert") && !hasDirective("key");
        }

        /**
         * Scans the text line by line and finds a directive either as an inline block opener such
         * as "<cert>" or as a line starting with the name and a space. The space keeps
         * "key-direction 1" from counting as a "key" line.
         */
        private boolean hasDirective(String name) {
            for (String line : content.split("\n")) {
                String trimmed = line.trim();
                if (trimmed.equals("<" + name + ">") || trimmed.startsWith(name + " ")) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class ProfileList extends ArrayList<Profile> {
        /**
         * Returns the first profile whose name matches exactly, or null when none does.
         */
        public Profile get(String name) {
            for (Profile p : this) {
                if (p.name.equals(name)) {
                    return p;
                }
            }
            return null;
        }
    }

    /**
     * A snapshot of the core's byte counters, filled by getConnectionStats.
     */
    public static class ConnectionStats {
        public long bytesIn;
        public long bytesOut;
    }

    /**
     * Local binding hands out the service object itself, so bound screens call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    public final ProfileList profiles = new ProfileList();
    public OpenVPNCore core;

    @Override
    public void onCreate() {
        super.onCreate();
        // The core exists before the profiles are read and before any start request arrives, with
        // this service as its listener.
        core = new OpenVPNCore(this);
        loadProfiles();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent; that case falls through to no action.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_CONNECT.equals(action)) {
            connect(intent.getExtras());
        } else if (ACTION_DISCONNECT.equals(action)) {
            core.stop();
        } else if (ACTION_RELOAD_PROFILE.equals(action)) {
            saveProfile(intent.getStringExtra(EXTRA_PROFILE), intent.getStringExtra(EXTRA_PROFILE_CONTENT));
        }
        // NOT_STICKY: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        core.stop();
        super.onDestroy();
    }

    public final void connect(Bundle extras) {
        // A missing name becomes "", which matches a profile only if one has an empty name.
        Profile profile = profiles.get(extras.getString(EXTRA_PROFILE, ""));
        if (profile == null) {
            // An unknown profile is logged with its name, and the state is set to DISCONNECTED so
            // the screens don't stay waiting.
            SettingsStore.logError(getString(StringRes.openvpnProfileMissing) + extras.getString(EXTRA_PROFILE, ""));
            SettingsStore.updateState(ConnectState.DISCONNECTED.name(), getString(SettingsStore.getLevelStringId(ConnectState.DISCONNECTED)));
            return;
        }
        core.connect(profile.content, extras);
    }

    // Writes the profile text to its file and reads the profiles again
    public final void saveProfile(String name, String content) {
        // The file is named from the profile name plus .ovpn and overwritten if present. A
        // failure, including a null content, is only logged, and the list is reloaded either way.
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), name + PROFILE_EXT))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            SettingsStore.logError(e.toString());
        }
        loadProfiles();
    }

    public final void loadProfiles() {
        // The list is emptied first, so profiles whose files are gone drop out. If the folder
        // can't be listed, the list stays empty.
        profiles.clear();
        File[] files = getFilesDir().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().endsWith(PROFILE_EXT)) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
                    // The whole file is read in one buffer sized by its length.
                    byte[] data = new byte[(int) f.length()];
                    in.readFully(data);
                    // Strips the extension, so "home.ovpn" becomes the profile "home".
                    String name = f.getName().substring(0, f.getName().length() - PROFILE_EXT.length());
                    profiles.add(new Profile(name, new String(data, StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    SettingsStore.logError(e.toString());
                }
            }
        }
    }

    public ProfileList getProfileList() {
        return profiles;
    }

    /**
     * Each call builds a new snapshot from the core's current counters.
     */
    public ConnectionStats getConnectionStats() {
        ConnectionStats stats = new ConnectionStats();
        stats.bytesIn = core.bytesIn();
        stats.bytesOut = core.bytesOut();
        return stats;
    }

    @Override
    public void onCoreEvent(String name, String info, boolean error) {
        if (error) {
            SettingsStore.logError(info);
        } else {
            SettingsStore.logInfo(info);
        }
        // Only the CONNECTED and CONNECTING event names keep a live state. Every other event name
        // counts as DISCONNECTED.
        ConnectState level = name.equals(OpenVPNCore.CONNECTED) ? ConnectState.CONNECTED
                : name.equals(OpenVPNCore.CONNECTING) ? ConnectState.CONNECTING : ConnectState.DISCONNECTED;
        SettingsStore.updateState(level.name(), getString(SettingsStore.getLevelStringId(level)));
    }
}
