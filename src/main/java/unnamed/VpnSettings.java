/*
 * Keeps the app's settings in two SharedPreferences files, supplied by the application class,
 * behind one shared VpnSettings object. getInstance builds it once, and the constructor stores
 * both files and one editor for each in static fields. Plain getters read a key with a default
 * value. Setters write through the shared editor and call apply() straight away. Derived getters
 * pass stored text through FileUtils decode, decrypt and clean steps and join the results.
 * resolveSetting dispatches on a key and, for several keys, fills placeholders with parts of
 * getHostInfo. The class also builds PendingIntents that reopen the app, formats byte counts, logs
 * changes in network state and compares dotted version strings.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.pridevex.vpncore.orange5gv2ray.PrideVexApplication;
import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements StringTable, the interface whose constants serve as preference keys here. Several
 * differently named setters and getters share one key, so writing through one name changes what
 * another name returns.
 */
public class VpnSettings implements StringTable {

    /**
     * Replaced by every getInstance call and by the constructor. The colour getters resolve
     * resources through it, so getInstance must have run before any of them.
     */
    public static Context appContext;


    /**
     * Set through setActivityClass. While it is null, getLaunchPendingIntent falls back to the
     * package-based intent.
     */
    public static Class activityClass;

    /**
     * Obtained once in the constructor. logNetworkState reads the active network from it.
     */
    public final ConnectivityManager connectivityManager;



    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    public static VpnSettings instance;

    /**
     * Must be called before getActivityPendingIntent can return a non-null intent.
     */
    public static void setActivityClass(Class activityClass) {
        VpnSettings.activityClass = activityClass;
    }

    /**
     * Prefers an intent for the registered activity. Null comes back when activityClass is unset
     * or building the intent threw, and then the package-based intent is used instead.
     */
    public static PendingIntent getLaunchPendingIntent(Context context) {
        PendingIntent pi = getActivityPendingIntent(context);
        if (pi != null)
            return pi;

        return buildPackageIntent(context);
    }

    public static PendingIntent buildPackageIntent(Context context) {
        Intent intent = new Intent();
        // The target class name is the package name followed by a decoded suffix, so it only
        // resolves if an activity with that full name exists in the package.
        intent.setComponent(new ComponentName(context, context.getPackageName() + StringDecoder.decode("","")));
        intent.putExtra(StringDecoder.decode("",""), StringDecoder.decode("",""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Uses request code 0 without FLAG_UPDATE_CURRENT. If a matching PendingIntent already
        // exists, Android returns it with its earlier extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pi;
    }

    /**
     * Builds an intent for activityClass and, when it can, adds one extra read by reflection. Any
     * failure while building is logged and the method returns null.
     */
    public static PendingIntent getActivityPendingIntent(Context context) {
        try {
            if (activityClass == null)
                return null;

            Intent intent = new Intent(context, activityClass);
            try {
                // The extra's key is the value of one public static field of the activity class,
                // and its value is another such field parsed as an int. get(null) only works on
                // static fields.
                String extraKey = activityClass.getField(StringDecoder.decode("","")).get(null).toString();
                // A missing field, a non-static field or a non-numeric value throws here and is
                // swallowed, so the intent is still built, just without the extra.
                intent.putExtra(extraKey, Integer.parseInt(activityClass.getField(StringDecoder.decode("","")).get(null).toString()));
            } catch (Exception ignored) {
            }

            // NEW_TASK lets a non-activity context start the activity. SINGLE_TOP hands the intent
            // to an existing top instance instead of creating a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
            // request code 0, so the newest extra wins.
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            // The logged text is the calling context's class name, then a decoded separator, then
            // the exception message.
            SettingsStore.logError(context.getClass().getCanonicalName() + StringDecoder.decode("","") +  e.getMessage());
        }

        return null;
    }

    /**
     * Not synchronized. The first caller's context builds the instance and its editors.
     */
    public static VpnSettings getInstance(Context context) {
        if (instance == null) {
            instance = new VpnSettings(context);
        }
        // Runs even when the instance already exists, so the most recent caller's context is the
        // one later colour and resource lookups use.
        appContext = context;
        return instance;
    }

    // With si the value is counted in bits and scaled by 1000 instead of 1024.
    public static String formatByteSize(long bytes, boolean si) {
        if (si)
            bytes *= 8;

        // Worked case without si: 1536 bytes is at least 1024, so exp is floor(log 1536 / log
        // 1024) = 1 and the value shown is 1536 / 1024 = 1.5 with the first prefix character. With
        // si, 1500 becomes 12000 bits, exp is floor(log 12000 / log 1000) = 1, and the value is
        // 12.0.
        int unit = si ? 1000 : 1024;
        // Returning early for values below one unit keeps exp at 1 or more. The prefix lookup uses
        // charAt(exp - 1), which needs an index of 0 or greater.
        if (bytes < unit) {
            if (si)
                return bytes + StringDecoder.decode("","");
            return bytes + StringDecoder.decode("","");
        }

        int exp = (int) (Math.log(bytes) / Math.log(unit));

        String pre;

        // exp 1 picks the first character of the decoded prefix string, exp 2 the second, and so
        // on.
        if (si)
            pre = StringDecoder.decode("","").charAt(exp - 1) + "";

        else
            pre = StringDecoder.decode("","").charAt(exp - 1) + "";

        // Formats with the default locale, so the decimal separator follows the device's locale.
        if (si)
            return String.format(Locale.getDefault(), StringDecoder.decode("",""), bytes / Math.pow(unit, exp), pre);

        return String.format(Locale.getDefault(), StringDecoder.decode("",""), bytes / Math.pow(unit, exp), pre);

    }

    /**
     * Both static fields are assigned by the constructor. All default-file setters share this one
     * editor and each one applies its own change.
     */
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences.Editor defaultEditor;
    

    /**
     * The app-specific file and its shared editor, also assigned by the constructor.
     */
    public static SharedPreferences appPrefs;
    public static SharedPreferences.Editor appEditor;


    /**
     * The last text logNetworkState produced. It is compared against the next reading and cleared
     * by clearLastStatus.
     */
    public static String lastNetworkState;


    /**
     * Public, so calling it directly replaces every static field too. getInstance is the path that
     * keeps a single instance.
     */
    public VpnSettings(Context ctx) {
        appContext = ctx;

        appPrefs = PrideVexApplication.getAppPrefs();


        defaultPrefs = PrideVexApplication.getDefaultPrefs();

        appEditor = appPrefs.edit();
        
        defaultEditor = defaultPrefs.edit();

        // The service name is a decoded string, and the result is cast to ConnectivityManager.
        connectivityManager = (ConnectivityManager) ctx.getSystemService(StringDecoder.decode("",""));

    }


    public void setDefaultProfile(String profile) {
        // Read back by getProfileSummary after FileUtils.clean.
        appEditor.putString(StringTable.stringI0Alt, profile).apply();
    }

    /**
     * If the cleaned stored value contains a decoded marker, it is returned alone. Otherwise it is
     * followed by a separator, getDecodedProfile, a space, resolveSetting(stringS0) and a newline.
     * buildStatusMessage and isSplitTunnelActive test the result for a marker to stop early.
     */
    public String getProfileSummary() {
        if(FileUtils.clean(appPrefs.getString(StringTable.stringI0Alt, "")).contains(StringDecoder.decode("","")))
            return FileUtils.clean(appPrefs.getString(StringTable.stringI0Alt, ""));
        return FileUtils.clean(appPrefs.getString(StringTable.stringI0Alt, "")) + StringDecoder.decode("","")
                + getDecodedProfile() +
                " " + resolveSetting(StringTable.stringS0) + "\n";
    }

    /**
     * resolveSetting(stringV0) reads this back through FileUtils.decode, decryptWithStoredKey and
     * clean, so the stored text must be in the form those steps accept.
     */
    public void setLocalIp(String ip) {
        this.appEditor.putString(StringTable.stringV0, ip).apply();
    }

    /**
     * Read back through the same decode, decrypt and clean chain by resolveSetting(stringW0).
     */
    public void setRemoteIp(String ip) {
        this.appEditor.putString(StringTable.stringW0, ip).apply();
    }

    public void setPortNumber(int port) {
        // stringY0 is also the key getRetryLimit reads, default 3.
        this.defaultEditor.putInt(StringTable.stringY0, port).apply();
    }

    public void setServerName(String server) {
        // Read back by getProfileName.
        this.defaultEditor.putString(StringTable.stringKK0, server).apply();
    }

    public void setLastProfileKey(String key) {
        // stringUU0 is shared with setCachedCert, getProfileKey and getDecodedPassword.
        this.defaultEditor.putString(StringTable.stringUU0, key).apply();
    }

    public void setDnsServers(String servers) {
        // Read by getServerHost, whose value buildStatusMessage splits into at least two parts.
        this.defaultEditor.putString(StringTable.stringOTwo, servers).apply();
    }

    public void setHostname(String hostname) {
        // stringXX0 is the key behind getSecondaryProfile, isSecondaryUnset and hasConfig.
        this.defaultEditor.putString(StringTable.stringXX0, hostname).apply();
    }

    public void setTunnelMode(String tunnelMode) {
        // getLastKey reads this same key and decrypts it.
        this.defaultEditor.putString(StringTable.stringM1, tunnelMode).apply();
    }

    public boolean isPrimaryUnset() {
        // Compares against the decoded constant that getPrimaryProfile also uses as its default.
        return getPrimaryProfile().equals(StringDecoder.decode("",""));
    }

    public void setBypassApps(boolean bypassApps) {
        this.defaultEditor.putBoolean(StringTable.stringM, bypassApps).apply();
    }

    public boolean isBypassApps() {
        return defaultPrefs.getBoolean(StringTable.stringM, false);
    }

    public void setTunEnabled(boolean enabled) {
        // isProxyEnabledForResolve reads this flag, but only when the server mode matches one of
        // its two accepted values.
        this.defaultEditor.putBoolean(StringTable.stringG0, enabled).apply();
    }


    public void setRegistryKey(String lastKey) {
        // Read back, cleaned, through resolveSetting(stringN0).
        this.appEditor.putString(StringTable.stringN0, lastKey).apply();
    }

    public void setReplyTo(String replyTo) {
        // Read back by getLastUpdate.
        this.defaultEditor.putString(StringTable.stringMM1, replyTo).apply();
    }


    /**
     * Always updates the shown state with the statusMessage string. It also logs that message
     * together with the server mode whenever the mode differs from a decoded constant.
     */
    public void showStatusWarning() {
        SettingsStore.updateState(StringDecoder.decode("",""), appContext.getResources().getString(StringRes.statusMessage));
        if (!getServerMode().equals(StringDecoder.decode("","")))
            SettingsStore.logInfo(String.format(StringDecoder.decode("",""), getServerMode(), appContext.getResources().getString(StringRes.statusMessage)));
    }

    public int getThemeColor() {
        // Falls back to the default accent colour resource, resolved through appContext.
        return defaultPrefs.getInt(StringTable.stringC1, ContextCompat.getColor(appContext, ColorIds.defaultAccent));
    }

    public String getProfileName() {
        return defaultPrefs.getString(StringTable.stringKK0, "");
    }

    /**
     * Wraps any failure, such as a ClassCastException when a non-string value sits under the key,
     * in an unchecked RuntimeException.
     */
    public String getCertKey() {
        try {
            return defaultPrefs.getString(StringTable.stringZZ0, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getProfileKey() {
        try {
            // The default is computed by Base64Codec.decode, with a key hex-decoded from
            // Base64Codec.ALPHABET, even when a stored value exists. Any exception from that step
            // surfaces as a RuntimeException.
            return defaultPrefs.getString(StringTable.stringUU0, Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getPrimaryProfile() { return defaultPrefs.getString(StringTable.stringB1, StringDecoder.decode("","")); }

    public void setPrimaryProfile(String profile) {
        this.defaultEditor.putString(StringTable.stringB1, profile).apply();
    }

    /**
     * Stored under stringXX0, which setHostname writes.
     */
    public String getSecondaryProfile() { return defaultPrefs.getString(StringTable.stringXX0, StringDecoder.decode("","")); }

    public boolean isSecondaryUnset() {
        return getSecondaryProfile().equals(StringDecoder.decode("",""));
    }

    /**
     * Stored under stringWW0, which setLastOrigin writes.
     */
    public String getTertiaryValue() { return defaultPrefs.getString(StringTable.stringWW0, StringDecoder.decode("","")); }

    /**
     * Parses the decoded JSON under stringU and fills a decoded format template from its fields. A
     * decrypted, unpacked and unescaped override from stringV can take the place of one field. Any
     * parse error, missing field or wrong field type returns the decoded JSON text unchanged.
     */
    public String getTertiaryProfile() {
        String tertiary = FileUtils.clean(FileUtils.decode(appPrefs.getString(StringTable.stringU, "")));
        String defJsonBase64 = FileUtils.unescape(FileUtils.unpack(FileUtils.clean(FileUtils.decryptWithStoredKey(appPrefs.getString(StringTable.stringV, "")))));
        try {
            JSONObject json = new JSONObject(tertiary);
            // A non-empty override wins. Only when it is empty is the JSON's own field used.
            if(defJsonBase64.isEmpty())
                defJsonBase64 = json.getString(StringDecoder.decode("",""));
            String hostName = json.getString(StringDecoder.decode("",""));
            String hostNameGet;
            // When one field equals a decoded sentinel, the host text is built from the resolved
            // local and remote addresses with a separator between them. Otherwise another JSON
            // field is used as is.
            if(json.getString(StringDecoder.decode("","")).equals(StringDecoder.decode("",""))){
                hostNameGet = resolveSetting(StringTable.stringV0) + StringDecoder.decode("","") + resolveSetting(StringTable.stringW0);
            } else {
                hostNameGet = json.getString(StringDecoder.decode("",""));
            }
            int port = json.getInt(StringDecoder.decode("",""));
            int type = json.getInt(StringDecoder.decode("",""));
            int ttl = json.getInt(StringDecoder.decode("",""));
            int mtu = json.getInt(StringDecoder.decode("",""));
            String networkInterface = json.getJSONObject(StringDecoder.decode("","")).getString(StringDecoder.decode("",""));
            String networkInterface2 = json.getJSONObject(StringDecoder.decode("","")).getString(StringDecoder.decode("",""));
            boolean sslVerify = json.getBoolean(StringDecoder.decode("",""));
            boolean verify = json.getBoolean(StringDecoder.decode("",""));
            String dnsStrategy = json.getString(StringDecoder.decode("",""));
            int dnsTimes = json.getInt(StringDecoder.decode("",""));
            int dnsInterval = json.getInt(StringDecoder.decode("",""));
            // The fourteen arguments fill the template in order, so the template's placeholders
            // must match this order and these types.
            return String.format(StringDecoder.decode("",""), hostName, defJsonBase64, hostNameGet,
                    port, type, ttl, mtu, networkInterface, networkInterface2, sslVerify, verify, dnsStrategy, dnsTimes, dnsInterval);
        } catch (Exception ex) {
            // The text is decoded but not parsed, which is why it comes back as it was stored.
            return tertiary;
        }
    }

    public void setTertiaryJson(String json) {
        // Stored raw. getTertiaryProfile decodes and cleans it before parsing it as JSON.
        this.appEditor.putString(StringTable.stringU, json).apply();
    }

    public void setTertiaryOverride(String value) {
        // getTertiaryProfile reads this through decryptWithStoredKey, clean, unpack and unescape.
        this.appEditor.putString(StringTable.stringV, value).apply();
    }

    /**
     * Joins primary, secondary and tertiary in that order. getNetworkDescriptor joins them as
     * primary, tertiary, secondary, so "a", "b", "c" gives "abc" here and "acb" there.
     */
    public String buildProfileSummary() {
        return getPrimaryProfile() + getSecondaryProfile() + getTertiaryValue();
    }

    public boolean getDebugFlag() {
        // Written by setDebugMode.
        return defaultPrefs.getBoolean(StringTable.stringJ, false);
    }

    public void setVerbose(Boolean verbose) {
        // Passing a null Boolean throws when it is unboxed. needsUpdate is true whenever this flag
        // is false. isVerbose reads a different key.
        appEditor.putBoolean(StringTable.stringGG1, verbose).apply();
    }

    public Boolean getVerboseFlag() {
        return appPrefs.getBoolean(StringTable.stringGG1, false);
    }

    public String getCurrentTag() {
        return appPrefs.getString(StringTable.stringJ1, "");
    }

    public void setCurrentTag(String tag) {
        this.appEditor.putString(StringTable.stringJ1, tag).apply();
    }

    public boolean isLogEnabled() {
        // Defaults to true when the key was never written.
        return defaultPrefs.getBoolean(StringTable.stringK0, true);
    }

    public void setLogEnabled(boolean enabled) {
        this.defaultEditor.putBoolean(StringTable.stringK0, enabled).apply();
    }

    public String getDecodedProfile() {
        // Decodes, decrypts with the stored key, cleans and normalizes the value under stringR0,
        // which setUserEmail writes. getHostInfo and getProfileSummary build on it.
        return FileUtils.normalize(FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(appPrefs.getString(StringTable.stringR0, "")))));
    }


    public String getServerName() {
        return defaultPrefs.getString(StringTable.stringL0, StringDecoder.decode("",""));

    }

    public void setServerLabel(String label) {
        this.defaultEditor.putString(StringTable.stringL0, label).apply();
    }

    public String getTertiarySuffix() {
        // Chooses one of two decoded texts depending on isTertiaryUnset.
        return isTertiaryUnset() ? StringDecoder.decode("","") : StringDecoder.decode("","");
    }

    /**
     * The result must contain the decoded separator, because resolveSetting splits it and takes
     * index 0 or 1. With root access on, a non-empty stringE0 is placed after the profile and a
     * non-empty stringDD0 before it. In every other case the profile is followed by the raw
     * stringS0.
     */
    public String getHostInfo() {
        if(isRootAccess()){
            if(!FileUtils.clean(appPrefs.getString(StringTable.stringE0, "")).isEmpty()){
                return getDecodedProfile() + StringDecoder.decode("","") +
                        FileUtils.clean(appPrefs.getString(StringTable.stringE0, "")) + StringDecoder.decode("","");
            } else if(!FileUtils.clean(appPrefs.getString(StringTable.stringDD0, "")).isEmpty()){
                return FileUtils.clean(appPrefs.getString(StringTable.stringDD0, "")) + StringDecoder.decode("","") +
                        getDecodedProfile() + StringDecoder.decode("","");
            }
        } return getDecodedProfile() + StringDecoder.decode("","") +
                appPrefs.getString(StringTable.stringS0, StringDecoder.decode("",""));
    }

    public String getPrefixLabel() { return isPrimaryUnset() ? StringDecoder.decode("","") : StringDecoder.decode("",""); }


    public void setSessionKey(String key) {
        // Read back, cleaned, through resolveSetting(stringP0).
        this.appEditor.putString(StringTable.stringP0, key).apply();
    }


    public void setAltAddress(String address) {
        // When root access is on and stringE0 is empty, getHostInfo places this value before the
        // profile.
        this.appEditor.putString(StringTable.stringDD0, address).apply();
    }

    public String getNetworkDescriptor() {
        return getPrimaryProfile() + getTertiaryValue() +
                getSecondaryProfile();
    }

    public void setNotifyText(String notifyText) {
        // stringS0 is the value getHostInfo's last branch appends after the separator.
        this.appEditor.putString(StringTable.stringS0, notifyText).apply();
    }

    public boolean isSecondaryEmpty() {
        return getSecondaryProfile().equals(StringDecoder.decode("",""));
    }

    /**
     * Returns an empty string when the profile summary carries the marker. If the resolved address
     * contains a decoded marker, it builds a formatted line from the resolved hostname and user
     * value, followed by the address. Otherwise it formats the first two parts of getServerHost.
     */
    public String buildStatusMessage() {
        if(getProfileSummary().contains(StringDecoder.decode("","")))
            return "";
        String serverIP = resolveSetting(StringTable.stringAA0);
        String[] hostParts = getServerHost().split(StringDecoder.decode("",""));
        boolean isNormal = serverIP.contains(StringDecoder.decode("",""));
        StringBuilder builder = new StringBuilder();
        String notOk = new String(new byte[] {0x22});
        if (isNormal) {
            builder.append(String.format(StringDecoder.decode("",""), resolveSetting(StringTable.stringT0), resolveSetting(StringTable.stringU0)));
            builder.append("\n").append(serverIP).append("\n");
        } else {
            // Requires getServerHost to split into at least two parts. Fewer throws
            // ArrayIndexOutOfBoundsException.
            builder.append(String.format(StringDecoder.decode("",""), hostParts[0], hostParts[1]));
            builder.append("\n"); }
            return builder.toString();

    }

    /**
     * Maps a StringTable key to its ready-to-use value. Keys with no branch of their own are read
     * raw from the app file, so a key kept in the default file reads as "".
     */
    public String resolveSetting(String key) {

        if (key.equals(StringTable.stringR0)) {
            // Index 0 of getHostInfo is the part before the separator.
            return getHostInfo().split(StringDecoder.decode("",""))[0];

        } else if (key.equals(StringTable.stringV0)) return FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(appPrefs.getString(StringTable.stringV0, ""))));

        else if (key.equals(StringTable.stringW0)) return FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(appPrefs.getString(StringTable.stringW0, ""))));

        else if (key.equals(StringTable.stringAA0)) {
            // Both placeholder tokens in the stored address are replaced, by the decoded hostname
            // when the proxy path is on and by the first part of getHostInfo when it is off.
            if(isProxyEnabledForResolve()){
                return FileUtils.clean(appPrefs.getString(StringTable.stringAA0, ""))
                        .replace(StringDecoder.decode("",""), getDecodedHostname()).replace(StringDecoder.decode("",""), getDecodedHostname());
            } else
                return FileUtils.clean(appPrefs.getString(StringTable.stringAA0, "")).replace(StringDecoder.decode("",""), getHostInfo().split(StringDecoder.decode("",""))[0]).replace(StringDecoder.decode("",""), getHostInfo().split(StringDecoder.decode("",""))[0]);

        } else if (key.equals(StringTable.stringBB0)) {
            // The decoded route's placeholders always take the first part of getHostInfo, whatever
            // the proxy flag says.
            return getDecodedRoute().replace(StringDecoder.decode("",""), getHostInfo().split(StringDecoder.decode("",""))[0]).replace(StringDecoder.decode("",""), getHostInfo().split(StringDecoder.decode("",""))[0]);

        } else if (key.equals(StringTable.stringT0)) {
            // The reverse of the stringAA0 branch: with the proxy path on, the first part of
            // getHostInfo is returned, and with it off, the decoded hostname.
            if(isProxyEnabledForResolve()) return getHostInfo().split(StringDecoder.decode("",""))[0];

            else return getDecodedHostname();
        } else if (key.equals(StringTable.stringP0)) return FileUtils.clean(appPrefs.getString(StringTable.stringP0, ""));
        else if (key.equals(StringTable.stringN0)) return FileUtils.clean(appPrefs.getString(StringTable.stringN0, ""));
        else if (key.equals(StringTable.stringDD0)) return FileUtils.clean(appPrefs.getString(StringTable.stringDD0, ""));
        else if (key.equals(StringTable.stringE0)) return FileUtils.clean(appPrefs.getString(StringTable.stringE0, ""));
        else if (key.equals(StringTable.stringM0)) {
            String certName = FileUtils.clean(appPrefs.getString(StringTable.stringM0, ""));
            // Removes every occurrence of a decoded fragment from the certificate name before
            // returning it.
            if(certName.contains(StringDecoder.decode("",""))){
                return certName.replace(StringDecoder.decode("",""), "");
            } else return certName;
        } else if (key.equals(StringTable.stringS0)) {
            // The int under stringG picks an entry from stringArrayK, defaulting to index 0. A
            // sentinel entry defers to the part of getHostInfo after the separator, and a stored
            // index outside the array throws.
            if(StringTable.stringArrayK[appPrefs.getInt(StringTable.stringG, 0)].equals(StringDecoder.decode("","")))
                return getHostInfo().split(StringDecoder.decode("",""))[1];
            else return StringTable.stringArrayK[appPrefs.getInt(StringTable.stringG, 0)];
        } else if (key.equals(StringTable.stringU0)) {
            // Same scheme with stringH and stringArrayL. A sentinel entry returns the raw value
            // setUserValue stored under stringU0.
            if(StringTable.stringArrayL[appPrefs.getInt(StringTable.stringH, 0)].equals(StringDecoder.decode("","")))
                return appPrefs.getString(StringTable.stringU0, StringDecoder.decode("",""));
            else return StringTable.stringArrayL[appPrefs.getInt(StringTable.stringH, 0)];
        } else {
            return appPrefs.getString(key, "");
        }
    }

    public String getPendingMessage() {
        return appPrefs.getString(StringTable.stringK1, "");
    }

    public void setPendingMessage(String message) {
        this.appEditor.putString(StringTable.stringK1, message).apply();
    }

    public void setOrAdd(Set profiles) {
        // Replaces the whole stored set rather than adding to it.
        this.defaultEditor.putStringSet(StringTable.stringS, profiles).apply();
    }

    public Set getSavedProfiles() {
        // SharedPreferences requires that the returned set not be changed in place. Copy it,
        // change the copy and pass the copy to setOrAdd.
        return defaultPrefs.getStringSet(StringTable.stringS, new HashSet<>());
    }

    /**
     * Defaults to true. getDisplayName then appends a trailing space.
     */
    public boolean isProfileSaved() { return defaultPrefs.getBoolean(StringTable.stringA1, true); }

    public void setProfileSaved(boolean saved) {
        this.defaultEditor.putBoolean(StringTable.stringA1, saved).apply();
    }

    /**
     * Runs the value under stringUU0, with the same computed default as getProfileKey, through the
     * client activity's decryptValue. Failures become RuntimeException.
     */
    public String getDecodedPassword() {
        try {
            return OpenVPNClient.decryptValue(defaultPrefs.getString(StringTable.stringUU0, Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decrypts the value under stringM1, which setTunnelMode writes, with the same computed
     * default. isCertificateMatched compares against it.
     */
    public String getLastKey() {
        try {
            return OpenVPNClient.decryptValue(defaultPrefs.getString(StringTable.stringM1, Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isCertificateValid() {
        try {
            // True when the decrypted stringUU0 value equals the Base64Codec-decoded constant.
            return getDecodedPassword().equals(Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isFirstLaunch() {
        // Defaults to true until setFirstLaunch(false) is stored.
        return defaultPrefs.getBoolean(StringTable.stringN, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.defaultEditor.putBoolean(StringTable.stringN, firstLaunch).apply();
    }

    public boolean isPerAppProxy() {
       return defaultPrefs.getBoolean(StringTable.stringQ, false);
    }

    public boolean isTertiaryUnset() {
        // getTertiarySuffix uses this to pick its text.
        return getTertiaryValue().equals(StringDecoder.decode("",""));
    }


    public void setLogFilePath(String path) {
        // stringT0 is the key getDecodedHostname decodes and decrypts.
        this.appEditor.putString(StringTable.stringT0, path).apply();
    }

    public Boolean getDebugLogFlag() {
        // Reads a flag stored under a decoded key name in the app file.
        return appPrefs.getBoolean(StringDecoder.decode("",""), false);
    }


    public void setDebugMode(boolean debug) {
        this.defaultEditor.putBoolean(StringTable.stringJ, debug).apply();
    }

    public String getDisplayName() {
        // Adds one trailing space when isProfileSaved is true, for example "X" becomes "X ".
        return isProfileSaved() ? appPrefs.getString(StringTable.stringG1, "") + " " : appPrefs.getString(StringTable.stringG1, "");
    }

    public String getLastProfileName() {
        // Written by setExtraParam.
        return defaultPrefs.getString(StringTable.stringJJ0, "");
    }

    public void setUserEmail(String userEmail) {
        // stringR0 is the source of getDecodedProfile and so of every getHostInfo result.
        this.appEditor.putString(StringTable.stringR0, userEmail).apply();
    }

    public void setUserValue(String value) {
        this.appEditor.putString(StringTable.stringU0, value).apply();
    }

    public boolean isSyncEnabled() {
        // Defaults to true, which alone makes needsUpdate true on fresh settings.
        return defaultPrefs.getBoolean(StringTable.stringYY0, true);
    }

    public boolean needsUpdate() {
        // The checks short-circuit left to right, so isCertificateValid, which can throw, only
        // runs when sync is off and the verbose flag is true.
        return isSyncEnabled() || !getVerboseFlag() || isCertificateValid() || isSecondaryUnset();
    }

    public void setDnsFallback(boolean enabled) {
        // Shares stringYY0 with isSyncEnabled.
        this.defaultEditor.putBoolean(StringTable.stringYY0, enabled).apply();
    }

    public boolean isAutoConnect() {
        // Written by setDisconnectFlag.
        return defaultPrefs.getBoolean(StringTable.stringI0, false);
    }

    public String getServerHost() {
        // Written by setDnsServers.
        return defaultPrefs.getString(StringTable.stringOTwo, StringDecoder.decode("",""));
    }

    public void setBypassLan(boolean bypassLan) {
        this.defaultEditor.putBoolean(StringTable.stringR, bypassLan).apply();
    }

    public int getConnectionMode() {
        // The default mode 1 makes isSplitTunnelActive return false.
        return defaultPrefs.getInt(StringTable.stringZ0, 1);
    }

    /**
     * Modes 1 and 8 always give false, and so does a summary carrying the marker. Mode 4 always
     * gives true. Mode 5 and every other mode give true only when the resolved stringAA0 address
     * lacks a decoded marker. The mode checks run before getProfileSummary, so the common modes
     * skip building it.
     */
    public boolean isSplitTunnelActive() {
        if(getConnectionMode() == 1)
            return false;
        else if(getConnectionMode() == 8)
            return false;
        else if(getProfileSummary().contains(StringDecoder.decode("","")))
            return false;
        else if(getConnectionMode() == 4) {
            return true;
        }
        else if(getConnectionMode() == 5){
            return !resolveSetting(StringTable.stringAA0).contains(StringDecoder.decode("",""));
        } else {
            return !resolveSetting(StringTable.stringAA0).contains(StringDecoder.decode("",""));
        }
    }

    public void setPerAppProxy(boolean enabled) {
        this.defaultEditor.putBoolean(StringTable.stringQ, enabled).apply();
    }

    public int getNotificationColor() {
        // Night and day colours come from different resources, chosen by isNightMode.
        if (isNightMode())
            return ContextCompat.getColor(appContext, ColorIds.notificationNight);
        else
            return ContextCompat.getColor(appContext, ColorIds.notificationDay);
    }

    public void setServerRegion(String region) {
        // getDisplayName reads this key.
        this.appEditor.putString(StringTable.stringG1, region).apply();
    }

    /**
     * Builds a text describing the active network and logs it when forced or when it differs from
     * the last text seen. For example, two calls in a row with the same network log only once,
     * unless forceEnabled is set or clearLastStatus ran in between.
     */
    public void logNetworkState(boolean forceEnabled) {
        String formattedConnStats;

        try {
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network == null) {
                // No active network yields a fixed decoded text, which still takes part in the
                // change check.
                formattedConnStats = StringDecoder.decode("","");
            } else {
                String subType = network.getSubtypeName();
                // Null subtype and extra info are replaced with "" so the template shows an empty
                // field.
                if (subType == null)
                    subType = "";

                String extraInfo = network.getExtraInfo();
                if (extraInfo == null)
                    extraInfo = "";

                formattedConnStats = String.format(StringDecoder.decode("",""),
                        network.getTypeName(),
                        network.getDetailedState(),
                        extraInfo,
                        subType);
            }
        } catch (Exception e) {
            // Any exception's message becomes the text that is compared and logged.
            formattedConnStats = e.getMessage();
        }

        if (forceEnabled || !formattedConnStats.equals(lastNetworkState))
            SettingsStore.logInfo(formattedConnStats);

        // Recorded even when nothing was logged, so the next call compares against the latest
        // reading.
        lastNetworkState = formattedConnStats;
    }

    public int getToolbarColor() {
        if (isNightMode())
            return ContextCompat.getColor(appContext, ColorIds.toolbarNight);
        else
            return ContextCompat.getColor(appContext, ColorIds.toolbarDay);
    }

    public int getHighlightColor() {
        if (isNightMode())
            return ContextCompat.getColor(appContext, ColorIds.highlightNight);
        else
            return ContextCompat.getColor(appContext, ColorIds.highlightDay);
    }

    public boolean isRootAccess() {
        // Written by setSslFlag. It decides which branch getHostInfo takes.
        return defaultPrefs.getBoolean(StringTable.stringC0, false);
    }

    /**
     * Unwraps, decodes, then restores the value under stringNN0. getDecodedUserName uses the same
     * chain on stringMM0.
     */
    public String getDecodedSubscription(){ return FileUtils.restore(FileUtils.decode(FileUtils.unwrap(appPrefs.getString(StringTable.stringNN0, "")))); }

    public void setSubscription(String subscription) {
        this.appEditor.putString(StringTable.stringNN0, subscription).apply();
    }

    public void setAutoUpdate(Boolean update) {
        // getSilentFlag reads this same key.
        this.appEditor.putBoolean(StringTable.stringF1, update).apply();
    }

    public void setCertKey(String certKey) {
        this.defaultEditor.putString(StringTable.stringZZ0, certKey).apply();
    }

    public String getDefaultConfigName() {
        // Both the key and its default are decoded strings.
        return defaultPrefs.getString(StringDecoder.decode("",""), StringDecoder.decode("",""));
    }

    public boolean isAutoRetry() {
        // Written by setVisible, and defaults to true.
        return defaultPrefs.getBoolean(StringTable.stringP, true);
    }

    public int getAccentColor() {
        return getThemeColor();
    }

    public void setPrimaryFlag(Boolean keyFlag) {
        // Stored under a decoded key name in the app file.
        this.appEditor.putBoolean(StringDecoder.decode("",""), keyFlag).apply();
    }

    public boolean isPasswordEmpty() {
        // Compares the stored value with a decoded constant, while the key's default is another
        // decoded constant.
        return defaultPrefs.getString(StringTable.stringVV0, StringDecoder.decode("","")).equals(StringDecoder.decode("",""));
    }

    public void setPasswordValue(String value) {
        this.defaultEditor.putString(StringTable.stringVV0, value).apply();
    }

    public Boolean getAdFreeFlag() {
        return appPrefs.getBoolean(StringTable.stringOO0, false);
    }

    public void setAdFreeFlag(Boolean adFree) {
        this.appEditor.putBoolean(StringTable.stringOO0, adFree).apply();
    }

    public int getDialogTheme() {
        // Returns style resource ids, not colours.
        if(isNightMode())
            return AnimationStyles.styleNight;
        else
            return AnimationStyles.styleDay;
    }

    public int getTextColor() {
        // Night maps to textPrimary and day to textInverse, the reverse of getPrimaryColor.
        if(isNightMode())
            return ContextCompat.getColor(appContext, ColorIds.textPrimary);
        else
            return ContextCompat.getColor(appContext, ColorIds.textInverse);
    }
    public boolean isBypassLan() {
        return defaultPrefs.getBoolean(StringTable.stringR, false);
    }

    public String getDecodedToken() {
        // Only FileUtils.decode is applied here, with no decryption. setCachedName writes this
        // key.
        return FileUtils.decode(appPrefs.getString(StringTable.stringLL0, ""));
    }

    public String getDeviceKey() {
        return appPrefs.getString(StringDecoder.decode("",""), StringDecoder.decode("",""));
    }

    public void setDeviceKey(String key) {
        this.appEditor.putString(StringDecoder.decode("",""), key).apply();
    }

    public String getCustomValue() {
        return defaultPrefs.getString(StringDecoder.decode("",""), "");
    }

    public void setCustomValue(String value) {
        this.defaultEditor.putString(StringDecoder.decode("",""), value).apply();
    }

    /**
     * Source text for the hostname placeholders in resolveSetting's stringAA0 and stringT0
     * branches.
     */
    public String getDecodedHostname() { return FileUtils.normalize(FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(appPrefs.getString(StringTable.stringT0, ""))))); }

    /**
     * Decoded and decrypted but not cleaned or normalized.
     */
    public String getDecodedLanguage() { return FileUtils.decryptWithStoredKey(FileUtils.decode(appPrefs.getString(StringTable.stringQQ0, ""))); }

    public void setLanguage(String language) {
        this.appEditor.putString(StringTable.stringQQ0, language).apply();
    }

    /**
     * Reads stringMM0, which setCountry writes.
     */
    public String getDecodedUserName() { return FileUtils.restore(FileUtils.decode(FileUtils.unwrap(appPrefs.getString(StringTable.stringMM0, "")))); }

    public Boolean getTrialFlag() {
        return appPrefs.getBoolean(StringTable.stringHH1, false);
    }

    public void setTrialFlag(Boolean trial) {
        this.appEditor.putBoolean(StringTable.stringHH1, trial).apply();
    }

    /**
     * Reads stringBB0, written by setBackupHost. resolveSetting(stringBB0) fills its placeholders.
     */
    public String getDecodedRoute() { return FileUtils.normalize(FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(appPrefs.getString(StringTable.stringBB0, ""))))); }
    public boolean isNightMode() {
        // Drives every theme and colour getter that branches on night mode.
        return defaultPrefs.getBoolean(StringTable.stringE, false);
    }

    public Boolean getSilentFlag() {
        return appPrefs.getBoolean(StringTable.stringF1, false);
    }

    public int getPrimaryColor() {
        // Night maps to textInverse and day to textPrimary.
        if(isNightMode())
            return ContextCompat.getColor(appContext, ColorIds.textInverse);
        else
            return ContextCompat.getColor(appContext, ColorIds.textPrimary);
    }

    public void setSkipVerify(boolean allowInvalidCertificates) {
        // isVerbose reads this same key.
        this.defaultEditor.putBoolean(StringTable.stringL1, allowInvalidCertificates).apply();
    }

    public void setSocksPort(String port) {
        // getLastProfileKey reads this same key.
        this.defaultEditor.putString(StringTable.stringQ0, port).apply();
    }

    public void setConfigSource(String tag) {
        this.appEditor.putString(StringTable.stringH1, tag).apply();
    }

    public String getConfigSource() {
        return appPrefs.getString(StringTable.stringH1, "");
    }

    public String getLastUpdate() {
        // Written by setReplyTo.
        return defaultPrefs.getString(StringTable.stringMM1, "");
    }

    public void setServerAuthKey(String key) {
        this.defaultEditor.putString(StringTable.stringO0, key).apply();
    }

    public void setVisible(boolean visible) {
        this.defaultEditor.putBoolean(StringTable.stringP, visible).apply();
    }

    public void setStatusCode(int statusCode) {
        // getMaxConnections reads this key, default 5.
        this.defaultEditor.putInt(StringTable.stringL, statusCode).apply();
    }

    public boolean isWakeLockHeld() {
        // Defaults to true until setWakeLock(false) is stored.
        return defaultPrefs.getBoolean(StringTable.stringK, true);
    }

    public void setLastAddress(String lastAddress) {
        // The stored address may hold the placeholder tokens that resolveSetting(stringAA0)
        // replaces.
        this.appEditor.putString(StringTable.stringAA0, lastAddress).apply();
    }

    public void setLastError(String errorMessage) {
        this.defaultEditor.putString(StringTable.stringX0, errorMessage).apply();
    }

    public String getLastError() {
        return defaultPrefs.getString(StringTable.stringX0, StringDecoder.decode("",""));
    }

    public void setConnectionMode(int mode) {
        this.defaultEditor.putInt(StringTable.stringZ0, mode).apply();
    }

    public String getServerMode() {
        // Written by setTrafficQuota. isProxyEnabledForResolve and showStatusWarning compare it
        // against decoded constants.
        return defaultPrefs.getString(StringTable.stringX1, StringDecoder.decode("",""));
    }

    public String getDecodedRegion() { return FileUtils.decryptWithStoredKey(FileUtils.decode(appPrefs.getString(StringTable.stringPP0, ""))); }

    public boolean isCertificateMatched() {
        try {
            // Same comparison as isCertificateValid, but against getLastKey.
            return getLastKey().equals(Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setSslFlag(boolean sslFlag) {
        this.defaultEditor.putBoolean(StringTable.stringC0, sslFlag).apply();
    }

    public boolean isAutoReconnect() {
        // The key name is decoded, and the default is true.
        return defaultPrefs.getBoolean(StringDecoder.decode("",""), true); }

    public void setAutoReconnect(boolean autoReconnect) {
        this.defaultEditor.putBoolean(StringDecoder.decode("",""), autoReconnect).apply();
    }

    /**
     * An empty value stays empty and a value that already starts with the decoded prefix is
     * unchanged, so only other values gain it. Applying the method to its own result changes
     * nothing.
     */
    public String getNormalizedPrefix() {
        String prefix = appPrefs.getString(StringTable.stringAA1, "");
        if (prefix.isEmpty() || prefix.startsWith(StringDecoder.decode("","")))
            return prefix;
        return StringDecoder.decode("","") + prefix;
    }

    /**
     * Returns false whenever the server mode is neither of two decoded values. Only then does the
     * stringG0 flag decide.
     */
    public boolean isProxyEnabledForResolve() {
        if (!getServerMode().equals(StringDecoder.decode("",""))
                && !getServerMode().equals(StringDecoder.decode("","")))
            return false;
        return defaultPrefs.getBoolean(StringTable.stringG0, false);
    }

    public int getConnectTimeout() {
        // Defaults to 2 until setTimeout stores a value.
        return defaultPrefs.getInt(StringTable.stringF0, 2);
    }

    public void setLastOrigin(String lastOrigin) {
        this.defaultEditor.putString(StringTable.stringWW0, lastOrigin).apply();
    }

    public int getRetryLimit() {
        return defaultPrefs.getInt(StringTable.stringY0, 3);
    }

    public void setCacheKey(String cacheKey) {
        this.appEditor.putString(StringTable.stringPP0, cacheKey).apply();
    }

    public void setWakeLock(boolean wakeLockEnabled) {
        this.defaultEditor.putBoolean(StringTable.stringK, wakeLockEnabled).apply();
    }

    public int getActivityTheme() {
        // Alternate style ids, picked the same way as getDialogTheme.
        if(isNightMode())
            return AnimationStyles.altStyleNight;
        else
            return AnimationStyles.altStyleDay;
    }

    public void setThemeColor(int color) {
        // isAccentLight measures the luminance of this colour.
        this.defaultEditor.putInt(StringTable.stringC1, color).apply();
    }

    public void setCachedCert(String lastProfileKey) {
        // Shares stringUU0 with setLastProfileKey.
        this.defaultEditor.putString(StringTable.stringUU0, lastProfileKey).apply();
    }

    public void setCountry(String flagName) {
        this.appEditor.putString(StringTable.stringMM0, flagName).apply();
    }

    public void setCertName(String certName) {
        this.appEditor.putString(StringTable.stringM0, certName).apply();
    }

    public void setNightMode(boolean nightMode) {
        this.defaultEditor.putBoolean(StringTable.stringE, nightMode).apply();
    }

    public void setRoamingFlag(boolean roamingFlag) {
        // Stored under stringH0.
        this.defaultEditor.putBoolean(StringTable.stringH0, roamingFlag).apply();
    }

    public void setDisconnectFlag(boolean disconnectFlag) {
        this.defaultEditor.putBoolean(StringTable.stringI0, disconnectFlag).apply();
    }

    public void setBackupHost(String backupHost) {
        this.appEditor.putString(StringTable.stringBB0, backupHost).apply();
    }

    /**
     * Splits the stored remote on a decoded separator. Fewer than two parts, or an Arrays.toString
     * form of 9 characters or less, gives two decoded defaults. For example, parts "ab" and "cd"
     * render as "[ab, cd]", which is 8 characters, so the defaults come back.
     */
    public String[] getServerParts() {
        String[] mainRemote = defaultPrefs.getString(StringTable.stringJ0, StringDecoder.decode("","")).split(StringDecoder.decode("",""));
        if(mainRemote.length < 2 || Arrays.toString(mainRemote).length() <= 9){
            return new String[]{ StringDecoder.decode("",""), StringDecoder.decode("","")};
        } else {
            return new String[]{mainRemote[0], mainRemote[1]};
        }
    }

    public void setMainRemote(String remote) {
        // A value of 9 characters or less, such as "123456789", is replaced by a decoded default
        // before storing.
        String value = remote.length() <= 9 ? StringDecoder.decode("","") : remote;
        this.defaultEditor.putString(StringTable.stringJ0, value).apply();
    }

    public void setCachedName(String name) {
        this.appEditor.putString(StringTable.stringLL0, name).apply();
    }

    public int getMaxConnections() {
        // Defaults to 5, and setStatusCode writes this same key.
        return defaultPrefs.getInt(StringTable.stringL, 5);
    }

    public void setExtraParam(String reason) {
        this.defaultEditor.putString(StringTable.stringJJ0, reason).apply();
    }

    public String getLastProfileKey() {
        return defaultPrefs.getString(StringTable.stringQ0, StringDecoder.decode("",""));
    }

    public void setLastProfile(String lastProfile) {
        this.appEditor.putString(StringTable.stringE0, lastProfile).apply();
    }

    public boolean isVerbose() {
        return defaultPrefs.getBoolean(StringTable.stringL1, false);
    }

    public void setTrafficQuota(String trafficQuota) {
        this.defaultEditor.putString(StringTable.stringX1, trafficQuota).apply();
    }

    public String getOrCreateDeviceId() {
        // The random UUID is only a default and is not stored. Until setDeviceId runs, each call
        // returns a different id.
        return FileUtils.clean(appPrefs.getString(StringTable.stringRR0, UUID.randomUUID().toString()));
    }

    public void setDeviceId(String deviceId) {
        this.appEditor.putString(StringTable.stringRR0, deviceId).apply();
    }

    public void setTimeout(int timeout) {
        this.defaultEditor.putInt(StringTable.stringF0, timeout).apply();
    }

    /**
     * Compares numeric segments split on a decoded delimiter. The first differing segment decides.
     * If all shared segments match, the version with more segments is newer.
     */
    public boolean isVersionNewer(String newVersion, String oldVersion) {
        final String delimiter = StringDecoder.decode("","");
        final String[] newParts = newVersion.split(delimiter);
        final String[] oldParts = oldVersion.split(delimiter);

        int i = 0;
        while (i < newParts.length && i < oldParts.length && newParts[i].equals(oldParts[i]))
            i++;
        if (i < newParts.length && i < oldParts.length) {
            // Compared as integers, so "10" beats "9". A non-numeric segment at this point throws
            // NumberFormatException.
            final int diff = Integer.valueOf(newParts[i]).compareTo(Integer.valueOf(oldParts[i]));
            return Integer.signum(diff) > 0;
        }

        // For example, 1,2,3 against 1,2 gives 3 - 2 = 1, so true. Equal versions give 0, so
        // false.
        return Integer.signum(newParts.length - oldParts.length) > 0;
    }

    public String getServerAuthKey() {
        return defaultPrefs.getString(StringTable.stringO0, StringDecoder.decode("",""));
    }

    @Override
    public String toString() {
        return super.toString();
    }

    // Keys of the settings below; each is its own identifier
    public static final String KEY_PING = "KEY_PING";
    public static final String KEY_PROFILE = "KEY_PROFILE";
    public static final String KEY_SECRET_KEY = "KEY_SECRET_KEY";
    public static final String KEY_ALWAYS_ON = "KEY_ALWAYS_ON";
    public static final String KEY_AUTO_STOP = "KEY_AUTO_STOP";
    public static final String KEY_CERTIFICATE_CHECK = "KEY_CERTIFICATE_CHECK";
    public static final String KEY_RELOAD = "KEY_RELOAD";
    public static final String KEY_RESET_STATE = "KEY_RESET_STATE";
    public static final String KEY_AUTO_CONNECT = "KEY_AUTO_CONNECT";
    public static final String KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN";
    public static final String KEY_ADS_ENABLED = "KEY_ADS_ENABLED";
    public static final String KEY_CIPHER = "KEY_CIPHER";
    public static final String KEY_CUSTOM_DNS = "KEY_CUSTOM_DNS";
    public static final String KEY_CUSTOM_PORT = "KEY_CUSTOM_PORT";
    public static final String KEY_DEVICE_INFO = "KEY_DEVICE_INFO";
    public static final String KEY_ACCOUNT_STATE = "KEY_ACCOUNT_STATE";
    public static final String KEY_PATH_DETECTED = "KEY_PATH_DETECTED";
    public static final String KEY_SHOW_OPENVPN = "KEY_SHOW_OPENVPN";
    public static final String KEY_SPLIT_TUNNEL = "KEY_SPLIT_TUNNEL";
    public static final String KEY_FIELD0 = "KEY_FIELD0";
    public static final String KEY_FIELD4 = "KEY_FIELD4";
    public static final String KEY_FIELD5 = "KEY_FIELD5";
    public static final String KEY_FIELD6 = "KEY_FIELD6";
    public static final String KEY_FIELD7 = "KEY_FIELD7";
    public static final String KEY_FIELD8 = "KEY_FIELD8";
    /**
     * Used as a prefix with a digit appended, giving the keys KEY_OPTION1 to KEY_OPTION7.
     */
    public static final String KEY_OPTION = "KEY_OPTION";

    // Makes logNetworkState report the network again
    public void clearLastStatus() {
        lastNetworkState = null;
    }

    public boolean isLightTheme() {
        return !isNightMode();
    }

    public boolean isAccentLight() {
        // calculateLuminance returns a value from 0 to 1. White gives 1.0, so true. Mid grey
        // 0x808080 gives about 0.22, so false.
        return ColorUtils.calculateLuminance(getThemeColor()) > 0.5;
    }

    // A server config has been imported (importServers sets its host)
    public boolean hasConfig() {
        // True when the value under stringXX0 differs from the decoded default of
        // getSecondaryProfile.
        return !isSecondaryUnset();
    }

    public String getWebUrl() {
        // Read from the app file, not the default one.
        return appPrefs.getString(StringTable.KEY_CONFIG_LINK, "");
    }

    public String getPing() {
        // Stored as a string, with "0" when unset.
        return defaultPrefs.getString(KEY_PING, "0");
    }

    public void setPing(String ping) {
        this.defaultEditor.putString(KEY_PING, ping).apply();
    }

    public String getProfile() {
        return defaultPrefs.getString(KEY_PROFILE, "");
    }

    public String getSecretKey() {
        return defaultPrefs.getString(KEY_SECRET_KEY, "");
    }

    public boolean isAlwaysOn() {
        return defaultPrefs.getBoolean(KEY_ALWAYS_ON, false);
    }

    public void setAlwaysOn(boolean alwaysOn) {
        this.defaultEditor.putBoolean(KEY_ALWAYS_ON, alwaysOn).apply();
    }

    public boolean isAutoStopEnabled() {
        // Defaults to true.
        return defaultPrefs.getBoolean(KEY_AUTO_STOP, true);
    }

    public boolean isCertificateCheckEnabled() {
        // Defaults to true.
        return defaultPrefs.getBoolean(KEY_CERTIFICATE_CHECK, true);
    }

    public boolean isReloadEnabled() {
        return defaultPrefs.getBoolean(KEY_RELOAD, false);
    }

    public void setResetState(boolean reset) {
        this.defaultEditor.putBoolean(KEY_RESET_STATE, reset).apply();
    }

    public boolean shouldAutoConnect() {
        return defaultPrefs.getBoolean(KEY_AUTO_CONNECT, false);
    }

    public void setAutoConnect(Boolean autoConnect) {
        // A null Boolean throws when unboxed for putBoolean.
        this.defaultEditor.putBoolean(KEY_AUTO_CONNECT, autoConnect).apply();
    }

    public void setAccessToken(String token) {
        this.defaultEditor.putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public void setAdsEnabled(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_ADS_ENABLED, enabled).apply();
    }

    public void setCipher(String cipher) {
        this.defaultEditor.putString(KEY_CIPHER, cipher).apply();
    }

    public void setCustomDns(String dns) {
        this.defaultEditor.putString(KEY_CUSTOM_DNS, dns).apply();
    }

    public void setCustomPort(int port) {
        // Stored as an int under a plain-text key.
        this.defaultEditor.putInt(KEY_CUSTOM_PORT, port).apply();
    }

    public void setDeviceInfo(String info) {
        this.defaultEditor.putString(KEY_DEVICE_INFO, info).apply();
    }

    public void setAccountState(String state) {
        this.defaultEditor.putString(KEY_ACCOUNT_STATE, state).apply();
    }

    public void setPathDetected(boolean detected) {
        this.defaultEditor.putBoolean(KEY_PATH_DETECTED, detected).apply();
    }

    public void setShowOpenVpn(boolean show) {
        this.defaultEditor.putBoolean(KEY_SHOW_OPENVPN, show).apply();
    }

    public void setSplitTunnel(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_SPLIT_TUNNEL, enabled).apply();
    }

    // Advanced settings screen: text fields and options
    public String getField0() {
        // These text fields and options use plain-text KEY_ constants in the default file, so they
        // never collide with StringTable keys unless a StringTable key has the same text.
        return defaultPrefs.getString(KEY_FIELD0, "");
    }

    public void setField0(String value) {
        this.defaultEditor.putString(KEY_FIELD0, value).apply();
    }

    public String getField4() {
        return defaultPrefs.getString(KEY_FIELD4, "");
    }

    public void setField4(String value) {
        this.defaultEditor.putString(KEY_FIELD4, value).apply();
    }

    public int getField5() {
        return defaultPrefs.getInt(KEY_FIELD5, 0);
    }

    public void setField5(int value) {
        this.defaultEditor.putInt(KEY_FIELD5, value).apply();
    }

    public String getField6() {
        return defaultPrefs.getString(KEY_FIELD6, "");
    }

    public void setField6(String value) {
        this.defaultEditor.putString(KEY_FIELD6, value).apply();
    }

    public String getField7() {
        return defaultPrefs.getString(KEY_FIELD7, "");
    }

    public void setField7(String value) {
        this.defaultEditor.putString(KEY_FIELD7, value).apply();
    }

    public int getField8() {
        return defaultPrefs.getInt(KEY_FIELD8, 0);
    }

    public void setField8(int value) {
        this.defaultEditor.putInt(KEY_FIELD8, value).apply();
    }

    public boolean isOption1Enabled() {
        // The key is built by string concatenation, here "KEY_OPTION1".
        return defaultPrefs.getBoolean(KEY_OPTION + 1, false);
    }

    public void setOption1Enabled(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_OPTION + 1, enabled).apply();
    }

    public boolean isOption2Enabled() {
        return defaultPrefs.getBoolean(KEY_OPTION + 2, false);
    }

    public void setOption2Enabled(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_OPTION + 2, enabled).apply();
    }

    public boolean isOption3Enabled() {
        return defaultPrefs.getBoolean(KEY_OPTION + 3, false);
    }

    public void setOption3Enabled(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_OPTION + 3, enabled).apply();
    }

    public boolean isOption4Enabled() {
        return defaultPrefs.getBoolean(KEY_OPTION + 4, false);
    }

    public void setOption4Enabled(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_OPTION + 4, enabled).apply();
    }

    public boolean isOption5Enabled() {
        return defaultPrefs.getBoolean(KEY_OPTION + 5, false);
    }

    public void setOption5Enabled(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_OPTION + 5, enabled).apply();
    }

    public boolean isOption6Enabled() {
        return defaultPrefs.getBoolean(KEY_OPTION + 6, false);
    }

    public void setOption6Enabled(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_OPTION + 6, enabled).apply();
    }

    public boolean isOption7Enabled() {
        return defaultPrefs.getBoolean(KEY_OPTION + 7, false);
    }

    public void setOption7Enabled(boolean enabled) {
        this.defaultEditor.putBoolean(KEY_OPTION + 7, enabled).apply();
    }

}
