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

public class VpnSettings implements StringTable2 {

    public static Context appContext;


    public static Class activityClass;

    public final ConnectivityManager connectivityManager;



    public static VpnSettings instance;

    public static void setActivityClass(Class activityClass) {
        VpnSettings.activityClass = activityClass;
    }

    public static PendingIntent getLaunchPendingIntent(Context context) {
        PendingIntent pi = getActivityPendingIntent(context);
        if (pi != null)
            return pi;

        return buildPackageIntent(context);
    }

    public static PendingIntent buildPackageIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, context.getPackageName() + StringDecoder.decode("","")));
        intent.putExtra(StringDecoder.decode("",""), StringDecoder.decode("",""));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return pi;
    }

    public static PendingIntent getActivityPendingIntent(Context context) {
        try {
            if (activityClass == null)
                return null;

            Intent intent = new Intent(context, activityClass);
            try {
                String action_row = activityClass.getField(StringDecoder.decode("","")).get(null).toString();
                intent.putExtra(action_row, Integer.parseInt(activityClass.getField(StringDecoder.decode("","")).get(null).toString()));
            } catch (Exception ignored) {
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            SettingsStore.logError(context.getClass().getCanonicalName() + StringDecoder.decode("","") +  e.getMessage());
        }

        return null;
    }

    public static VpnSettings getInstance(Context context) {
        if (instance == null) {
            instance = new VpnSettings(context);
        }
        appContext = context;
        return instance;
    }

    // With si the value is counted in bits and scaled by 1000 instead of 1024.
    public static String formatByteSize(long bytes, boolean si) {
        if (si)
            bytes *= 8;

        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            if (si)
                return bytes + StringDecoder.decode("","");
            return bytes + StringDecoder.decode("","");
        }

        int exp = (int) (Math.log(bytes) / Math.log(unit));

        String pre;

        if (si)
            pre = StringDecoder.decode("","").charAt(exp - 1) + "";

        else
            pre = StringDecoder.decode("","").charAt(exp - 1) + "";

        if (si)
            return String.format(Locale.getDefault(), StringDecoder.decode("",""), bytes / Math.pow(unit, exp), pre);

        return String.format(Locale.getDefault(), StringDecoder.decode("",""), bytes / Math.pow(unit, exp), pre);

    }

    public static SharedPreferences appPrefs;
    public static SharedPreferences.Editor appEditor;
    

    public static SharedPreferences defaultPrefs;
    public static SharedPreferences.Editor defaultEditor;


    public static String lastNetworkState;


    public VpnSettings(Context ctx) {
        appContext = ctx;

        defaultPrefs = PrideVexApplication.getAppPrefs();


        appPrefs = PrideVexApplication.getDefaultPrefs();

        defaultEditor = defaultPrefs.edit();
        
        appEditor = appPrefs.edit();

        connectivityManager = (ConnectivityManager) ctx.getSystemService(StringDecoder.decode("",""));

    }


    public void setDefaultProfile(String profile) {
        defaultEditor.putString(StringTable2.stringI0Alt, profile).apply();
    }

    public String getProfileSummary() {
        if(FileUtils.clean(defaultPrefs.getString(StringTable2.stringI0Alt, "")).contains(StringDecoder.decode("","")))
            return FileUtils.clean(defaultPrefs.getString(StringTable2.stringI0Alt, ""));
        return FileUtils.clean(defaultPrefs.getString(StringTable2.stringI0Alt, "")) + StringDecoder.decode("","")
                + getDecodedProfile() +
                " " + resolveSetting(StringTable2.stringS0) + "\n";
    }

    public void setLocalIp(String ip) {
        this.defaultEditor.putString(StringTable2.stringV0, ip).apply();
    }

    public void setRemoteIp(String ip) {
        this.defaultEditor.putString(StringTable2.stringW0, ip).apply();
    }

    public void setPortNumber(int port) {
        this.appEditor.putInt(StringTable2.stringY0, port).apply();
    }

    public void setServerName(String server) {
        this.appEditor.putString(StringTable2.stringKK0, server).apply();
    }

    public void setLastProfileKey(String key) {
        this.appEditor.putString(StringTable2.stringUU0, key).apply();
    }

    public void setDnsServers(String servers) {
        this.appEditor.putString(StringTable2.stringOTwo, servers).apply();
    }

    public void setHostname(String hostname) {
        this.appEditor.putString(StringTable2.stringXX0, hostname).apply();
    }

    public void setTunnelMode(String tunnelMode) {
        this.appEditor.putString(StringTable2.stringM1, tunnelMode).apply();
    }

    public boolean isPrimaryUnset() {
        return getPrimaryProfile().equals(StringDecoder.decode("",""));
    }

    public void setProxyEnabled(boolean ok) {
        this.appEditor.putBoolean(StringTable2.stringM, ok).apply();
    }

    public boolean isProxyEnabled() {
        return appPrefs.getBoolean(StringTable2.stringM, false);
    }

    public void setTunEnabled(boolean ok) {
        this.appEditor.putBoolean(StringTable2.stringG0, ok).apply();
    }


    public void setRegistryKey(String lastKey) {
        this.defaultEditor.putString(StringTable2.stringN0, lastKey).apply();
    }

    public void setReplyTo(String replyTo) {
        this.appEditor.putString(StringTable2.stringMM1, replyTo).apply();
    }


    public void showStatusWarning() {
        SettingsStore.updateState(StringDecoder.decode("",""), appContext.getResources().getString(StringRes.statusMessage));
        if (!getServerMode().equals(StringDecoder.decode("","")))
            SettingsStore.logInfo(String.format(StringDecoder.decode("",""), getServerMode(), appContext.getResources().getString(StringRes.statusMessage)));
    }

    public int getDefaultPort() {
        return appPrefs.getInt(StringTable2.stringC1, ContextCompat.getColor(appContext, ColorIds.defaultAccent));
    }

    public String getProfileName() {
        return appPrefs.getString(StringTable2.stringKK0, "");
    }

    public String getCertKey() {
        try {
            return appPrefs.getString(StringTable2.stringZZ0, "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getProfileKey() {
        try {
            return appPrefs.getString(StringTable2.stringUU0, Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getPrimaryProfile() { return appPrefs.getString(StringTable2.stringB1, StringDecoder.decode("","")); }

    public void setPrimaryProfile(String profile) {
        this.appEditor.putString(StringTable2.stringB1, profile).apply();
    }

    public String getSecondaryProfile() { return appPrefs.getString(StringTable2.stringXX0, StringDecoder.decode("","")); }

    public boolean isSecondaryUnset() {
        return getSecondaryProfile().equals(StringDecoder.decode("",""));
    }

    public String getTertiaryValue() { return appPrefs.getString(StringTable2.stringWW0, StringDecoder.decode("","")); }

    public String getTertiaryProfile() {
        String tertiary = FileUtils.clean(FileUtils.decode(defaultPrefs.getString(StringTable2.stringU, "")));
        String defJsonBase64 = FileUtils.unescape(FileUtils.unpack(FileUtils.clean(FileUtils.decryptWithStoredKey(defaultPrefs.getString(StringTable2.stringV, "")))));
        try {
            JSONObject test = new JSONObject(tertiary);
            if(defJsonBase64.isEmpty())
                defJsonBase64 = test.getString(StringDecoder.decode("",""));
            String hostName = test.getString(StringDecoder.decode("",""));
            String hostNameGet;
            if(test.getString(StringDecoder.decode("","")).equals(StringDecoder.decode("",""))){
                hostNameGet = resolveSetting(StringTable2.stringV0) + StringDecoder.decode("","") + resolveSetting(StringTable2.stringW0);
            } else {
                hostNameGet = test.getString(StringDecoder.decode("",""));
            }
            int port = test.getInt(StringDecoder.decode("",""));
            int type = test.getInt(StringDecoder.decode("",""));
            int ttl = test.getInt(StringDecoder.decode("",""));
            int mtu = test.getInt(StringDecoder.decode("",""));
            String networkInterface = test.getJSONObject(StringDecoder.decode("","")).getString(StringDecoder.decode("",""));
            String networkInterface2 = test.getJSONObject(StringDecoder.decode("","")).getString(StringDecoder.decode("",""));
            boolean sslVerify = test.getBoolean(StringDecoder.decode("",""));
            boolean verify = test.getBoolean(StringDecoder.decode("",""));
            String dnsStrategy = test.getString(StringDecoder.decode("",""));
            int dnsTimes = test.getInt(StringDecoder.decode("",""));
            int dnsInterval = test.getInt(StringDecoder.decode("",""));
            return String.format(StringDecoder.decode("",""), hostName, defJsonBase64, hostNameGet,
                    port, type, ttl, mtu, networkInterface, networkInterface2, sslVerify, verify, dnsStrategy, dnsTimes, dnsInterval);
        } catch (Exception ex) {
            return tertiary;
        }
    }

    public void setTertiaryJson(String json) {
        this.defaultEditor.putString(StringTable2.stringU, json).apply();
    }

    public void setTertiaryOverride(String value) {
        this.defaultEditor.putString(StringTable2.stringV, value).apply();
    }

    public String buildProfileSummary() {
        String p = getPrimaryProfile() + getSecondaryProfile() + getTertiaryValue();
        return p;
    }

    public boolean getDebugFlag() {
        return appPrefs.getBoolean(StringTable2.stringJ, false);
    }

    public void setVerbose(Boolean verbose) {
        defaultEditor.putBoolean(StringTable2.stringGG1, verbose).apply();
    }

    public Boolean getVerboseFlag() {
        return defaultPrefs.getBoolean(StringTable2.stringGG1, false);
    }

    public String getCurrentTag() {
        return defaultPrefs.getString(StringTable2.stringJ1, "");
    }

    public void setCurrentTag(String tag) {
        this.defaultEditor.putString(StringTable2.stringJ1, tag).apply();
    }

    public boolean isLogEnabled() {
        return appPrefs.getBoolean(StringTable2.stringK0, true);
    }

    public void setLogEnabled(boolean enabled) {
        this.appEditor.putBoolean(StringTable2.stringK0, enabled).apply();
    }

    public String getDecodedProfile() {
        return FileUtils.normalize(FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(defaultPrefs.getString(StringTable2.stringR0, "")))));
    }


    public String getServerName() {
        return appPrefs.getString(StringTable2.stringL0, StringDecoder.decode("",""));

    }

    public void setServerLabel(String label) {
        this.appEditor.putString(StringTable2.stringL0, label).apply();
    }

    public String getTertiarySuffix() {
        return isTertiaryUnset() ? StringDecoder.decode("","") : StringDecoder.decode("","");
    }

    public String getHostInfo() {
        if(isRootAccess()){
            if(!FileUtils.clean(defaultPrefs.getString(StringTable2.stringE0, "")).isEmpty()){
                return getDecodedProfile() + StringDecoder.decode("","") +
                        FileUtils.clean(defaultPrefs.getString(StringTable2.stringE0, "")) + StringDecoder.decode("","");
            } else if(!FileUtils.clean(defaultPrefs.getString(StringTable2.stringDD0, "")).isEmpty()){
                return FileUtils.clean(defaultPrefs.getString(StringTable2.stringDD0, "")) + StringDecoder.decode("","") +
                        getDecodedProfile() + StringDecoder.decode("","");
            }
        } return getDecodedProfile() + StringDecoder.decode("","") +
                defaultPrefs.getString(StringTable2.stringS0, StringDecoder.decode("",""));
    }

    public String getPrefixLabel() { return isPrimaryUnset() ? StringDecoder.decode("","") : StringDecoder.decode("",""); }


    public void setSessionKey(String key) {
        this.defaultEditor.putString(StringTable2.stringP0, key).apply();
    }


    public void setAltAddress(String address) {
        this.defaultEditor.putString(StringTable2.stringDD0, address).apply();
    }

    public String getNetworkDescriptor() {
        return getPrimaryProfile() + getTertiaryValue() +
                getSecondaryProfile();
    }

    public void setNotifyText(String notifyText) {
        this.defaultEditor.putString(StringTable2.stringS0, notifyText).apply();
    }

    public boolean isSecondaryEmpty() {
        return getSecondaryProfile().equals(StringDecoder.decode("",""));
    }

    public String buildStatusMessage() {
        if(getProfileSummary().contains(StringDecoder.decode("","")))
            return "";
        String serverIP = resolveSetting(StringTable2.stringAA0);
        String[] defJson = getServerHost().split(StringDecoder.decode("",""));
        boolean isNormal = serverIP.contains(StringDecoder.decode("",""));
        StringBuilder builder = new StringBuilder();
        String notOk = new String(new byte[] {0x22});
        if (isNormal) {
            builder.append(String.format(StringDecoder.decode("",""), resolveSetting(StringTable2.stringT0), resolveSetting(StringTable2.stringU0)));
            builder.append("\n").append(serverIP).append("\n");
        } else {
            builder.append(String.format(StringDecoder.decode("",""), defJson[0], defJson[1]));
            builder.append("\n"); }
            return builder.toString();

    }

    public String resolveSetting(String key) {

        if (key.equals(StringTable2.stringR0)) {
            return getHostInfo().split(StringDecoder.decode("",""))[0];

        } else if (key.equals((StringTable2.stringV0))) return FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(defaultPrefs.getString(StringTable2.stringV0, ""))));

        else if (key.equals((StringTable2.stringW0))) return FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(defaultPrefs.getString(StringTable2.stringW0, ""))));

        else if (key.equals(StringTable2.stringAA0)) {
            if(isProxyEnabledForResolve()){
                return FileUtils.clean(defaultPrefs.getString(StringTable2.stringAA0, ""))
                        .replace(StringDecoder.decode("",""), getDecodedHostname()).replace(StringDecoder.decode("",""), getDecodedHostname());
            } else
                return FileUtils.clean(defaultPrefs.getString(StringTable2.stringAA0, "")).replace(StringDecoder.decode("",""), getHostInfo().split(StringDecoder.decode("",""))[0]).replace(StringDecoder.decode("",""), getHostInfo().split(StringDecoder.decode("",""))[0]);

        } else if (key.equals(StringTable2.stringBB0)) {
            return getDecodedRoute().replace(StringDecoder.decode("",""), getHostInfo().split(StringDecoder.decode("",""))[0]).replace(StringDecoder.decode("",""), getHostInfo().split(StringDecoder.decode("",""))[0]);

        } else if (key.equals(StringTable2.stringT0)) {
            if(isProxyEnabledForResolve()) return getHostInfo().split(StringDecoder.decode("",""))[0];

            else return getDecodedHostname();
        } else if (key.equals(StringTable2.stringP0)) return FileUtils.clean(defaultPrefs.getString(StringTable2.stringP0, ""));
        else if (key.equals(StringTable2.stringN0)) return FileUtils.clean(defaultPrefs.getString(StringTable2.stringN0, ""));
        else if (key.equals(StringTable2.stringDD0)) return FileUtils.clean(defaultPrefs.getString(StringTable2.stringDD0, ""));
        else if (key.equals(StringTable2.stringE0)) return FileUtils.clean(defaultPrefs.getString(StringTable2.stringE0, ""));
        else if (key.equals(StringTable2.stringM0)) {
            String certName = FileUtils.clean(defaultPrefs.getString(StringTable2.stringM0, ""));
            if(certName.contains(StringDecoder.decode("",""))){
                return certName.replace(StringDecoder.decode("",""), "");
            } else return certName;
        } else if (key.equals(StringTable2.stringS0)) {
            if(StringTable2.stringArrayK[defaultPrefs.getInt(StringTable2.stringG, 0)].equals(StringDecoder.decode("","")))
                return getHostInfo().split(StringDecoder.decode("",""))[1];
            else return StringTable2.stringArrayK[defaultPrefs.getInt(StringTable2.stringG, 0)];
        } else if (key.equals(StringTable2.stringU0)) {
            if(StringTable2.stringArrayL[defaultPrefs.getInt(StringTable2.stringH, 0)].equals(StringDecoder.decode("","")))
                return defaultPrefs.getString(StringTable2.stringU0, StringDecoder.decode("",""));
            else return StringTable2.stringArrayL[defaultPrefs.getInt(StringTable2.stringH, 0)];
        } else {
            return defaultPrefs.getString(key, "");
        }
    }

    public String getPendingMessage() {
        return defaultPrefs.getString(StringTable2.stringK1, "");
    }

    public void setPendingMessage(String message) {
        this.defaultEditor.putString(StringTable2.stringK1, message).apply();
    }

    public void setOrAdd(Set profiles) {
        this.appEditor.putStringSet(StringTable2.stringS, profiles).apply();
    }

    public Set getSavedProfiles() {
        return appPrefs.getStringSet(StringTable2.stringS, new HashSet<>());
    }

    public boolean isProfileSaved() { return appPrefs.getBoolean(StringTable2.stringA1, true); }

    public void setProfileSaved(boolean saved) {
        this.appEditor.putBoolean(StringTable2.stringA1, saved).apply();
    }

    public String getDecodedPassword() {
        try {
            return OpenVPNClient.decryptValue(appPrefs.getString(StringTable2.stringUU0, Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getLastKey() {
        try {
            return OpenVPNClient.decryptValue(appPrefs.getString(StringTable2.stringM1, Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET))));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isCertificateValid() {
        try {
            return getDecodedPassword().equals(Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isFirstLaunch() {
        return appPrefs.getBoolean(StringTable2.stringN, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.appEditor.putBoolean(StringTable2.stringN, firstLaunch).apply();
    }

    public boolean isKillSwitchOn() {
       return appPrefs.getBoolean(StringTable2.stringQ, false);
    }

    public boolean isTertiaryUnset() {
        return getTertiaryValue().equals(StringDecoder.decode("",""));
    }


    public void setLogFilePath(String path) {
        this.defaultEditor.putString(StringTable2.stringT0, path).apply();
    }

    public Boolean getDebugLogFlag() {
        return defaultPrefs.getBoolean(StringDecoder.decode("",""), false);
    }


    public void setDebugMode(boolean b) {
        this.appEditor.putBoolean(StringTable2.stringJ, b).apply();
    }

    public String getDisplayName() {
        return isProfileSaved() ? defaultPrefs.getString(StringTable2.stringG1, "") + " " : defaultPrefs.getString(StringTable2.stringG1, "");
    }

    public String getLastProfileName() {
        return appPrefs.getString(StringTable2.stringJJ0, "");
    }

    public void setUserEmail(String userEmail) {
        this.defaultEditor.putString(StringTable2.stringR0, userEmail).apply();
    }

    public void setUserValue(String value) {
        this.defaultEditor.putString(StringTable2.stringU0, value).apply();
    }

    public boolean isSyncEnabled() {
        return appPrefs.getBoolean(StringTable2.stringYY0, true);
    }

    public boolean needsUpdate() {
        return isSyncEnabled() || !getVerboseFlag() || isCertificateValid() || isSecondaryUnset();
    }

    public void setDnsFallback(boolean ok) {
        this.appEditor.putBoolean(StringTable2.stringYY0, ok).apply();
    }

    public boolean isAutoConnect() {
        return appPrefs.getBoolean(StringTable2.stringI0, false);
    }

    public String getServerHost() {
        return appPrefs.getString(StringTable2.stringOTwo, StringDecoder.decode("",""));
    }

    public void setServerFlag(boolean messageFlag) {
        this.appEditor.putBoolean(StringTable2.stringR, messageFlag).apply();
    }

    public int getConnectionMode() {
        return appPrefs.getInt(StringTable2.stringZ0, 1);
    }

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
            return !resolveSetting(StringTable2.stringAA0).contains(StringDecoder.decode("",""));
        } else {
            return !resolveSetting(StringTable2.stringAA0).contains(StringDecoder.decode("",""));
        }
    }

    public void setCompression(boolean b) {
        this.appEditor.putBoolean(StringTable2.stringQ, b).apply();
    }

    public int getNotificationSize() {
        if (isNightMode())
            return ContextCompat.getColor(appContext, ColorIds.notificationNight);
        else
            return ContextCompat.getColor(appContext, ColorIds.notificationDay);
    }

    public void setServerRegion(String region) {
        this.defaultEditor.putString(StringTable2.stringG1, region).apply();
    }

    public void logNetworkState(boolean forceEnabled) {
        String formattedConnStats;

        try {
            NetworkInfo network = connectivityManager.getActiveNetworkInfo();
            if (network == null) {
                formattedConnStats = StringDecoder.decode("","");
            } else {
                String subType = network.getSubtypeName();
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
            formattedConnStats = e.getMessage();
        }

        if (forceEnabled || !formattedConnStats.equals(lastNetworkState))
            SettingsStore.logInfo(formattedConnStats);

        lastNetworkState = formattedConnStats;
    }

    public int getToolbarSize() {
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
        return appPrefs.getBoolean(StringTable2.stringC0, false);
    }

    public String getDecodedSubscription(){ return FileUtils.restore(FileUtils.decode(FileUtils.unwrap(defaultPrefs.getString(StringTable2.stringNN0, "")))); }

    public void setSubscription(String subscription) {
        this.defaultEditor.putString(StringTable2.stringNN0, subscription).apply();
    }

    public void setAutoUpdate(Boolean update) {
        this.defaultEditor.putBoolean(StringTable2.stringF1, update).apply();
    }

    public void setCertKey(String certKey) {
        this.appEditor.putString(StringTable2.stringZZ0, certKey).apply();
    }

    public String getDefaultConfigName() {
        return appPrefs.getString(StringDecoder.decode("",""), StringDecoder.decode("",""));
    }

    public boolean isAutoRetry() {
        return appPrefs.getBoolean(StringTable2.stringP, true);
    }

    public int getAccentColor() {
        return getDefaultPort();
    }

    public void setPrimaryFlag(Boolean keyFlag) {
        this.defaultEditor.putBoolean(StringDecoder.decode("",""), keyFlag).apply();
    }

    public boolean isPasswordEmpty() {
        return appPrefs.getString(StringTable2.stringVV0, StringDecoder.decode("","")).equals(StringDecoder.decode("",""));
    }

    public void setPasswordValue(String value) {
        this.appEditor.putString(StringTable2.stringVV0, value).apply();
    }

    public Boolean getAdFreeFlag() {
        return defaultPrefs.getBoolean(StringTable2.stringOO0, false);
    }

    public void setAdFreeFlag(Boolean adFree) {
        this.defaultEditor.putBoolean(StringTable2.stringOO0, adFree).apply();
    }

    public int getStatusIconRes() {
        if(isNightMode())
            return AnimationStyles.styleNight;
        else
            return AnimationStyles.styleDay;
    }

    public int getBaseTextSize() {
        if(isNightMode())
            return ContextCompat.getColor(appContext, ColorIds.textPrimary);
        else
            return ContextCompat.getColor(appContext, ColorIds.textInverse);
    }
    public boolean isCompressionEnabled() {
        return appPrefs.getBoolean(StringTable2.stringR, false);
    }

    public String getDecodedToken() {
        return FileUtils.decode(defaultPrefs.getString(StringTable2.stringLL0, ""));
    }

    public String getDeviceKey() {
        return defaultPrefs.getString(StringDecoder.decode("",""), StringDecoder.decode("",""));
    }

    public void setDeviceKey(String key) {
        this.defaultEditor.putString(StringDecoder.decode("",""), key).apply();
    }

    public String getCustomValue() {
        return appPrefs.getString(StringDecoder.decode("",""), "");
    }

    public void setCustomValue(String value) {
        this.appEditor.putString(StringDecoder.decode("",""), value).apply();
    }

    public String getDecodedHostname() { return FileUtils.normalize(FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(defaultPrefs.getString(StringTable2.stringT0, ""))))); }

    public String getDecodedLanguage() { return FileUtils.decryptWithStoredKey(FileUtils.decode(defaultPrefs.getString(StringTable2.stringQQ0, ""))); }

    public void setLanguage(String language) {
        this.defaultEditor.putString(StringTable2.stringQQ0, language).apply();
    }

    public String getDecodedUserName() { return FileUtils.restore(FileUtils.decode(FileUtils.unwrap(defaultPrefs.getString(StringTable2.stringMM0, "")))); }

    public Boolean getTrialFlag() {
        return defaultPrefs.getBoolean(StringTable2.stringHH1, false);
    }

    public void setTrialFlag(Boolean trial) {
        this.defaultEditor.putBoolean(StringTable2.stringHH1, trial).apply();
    }

    public String getDecodedRoute() { return FileUtils.normalize(FileUtils.clean(FileUtils.decryptWithStoredKey(FileUtils.decode(defaultPrefs.getString(StringTable2.stringBB0, ""))))); }
    public boolean isNightMode() {
        return appPrefs.getBoolean(StringTable2.stringE, false);
    }

    public Boolean getSilentFlag() {
        return defaultPrefs.getBoolean(StringTable2.stringF1, false);
    }

    public int getPrimaryColor() {
        if(isNightMode())
            return ContextCompat.getColor(appContext, ColorIds.textInverse);
        else
            return ContextCompat.getColor(appContext, ColorIds.textPrimary);
    }

    public void setSkipVerify(boolean allowInvalidCertificates) {
        this.appEditor.putBoolean(StringTable2.stringL1, allowInvalidCertificates).apply();
    }

    public void setSocksPort(String port) {
        this.appEditor.putString(StringTable2.stringQ0, port).apply();
    }

    public void setConfigSource(String tag) {
        this.defaultEditor.putString(StringTable2.stringH1, tag).apply();
    }

    public String getConfigSource() {
        return defaultPrefs.getString(StringTable2.stringH1, "");
    }

    public String getLastUpdate() {
        return appPrefs.getString(StringTable2.stringMM1, "");
    }

    public void setServerAuthKey(String key) {
        this.appEditor.putString(StringTable2.stringO0, key).apply();
    }

    public void setVisible(boolean visable) {
        this.appEditor.putBoolean(StringTable2.stringP, visable).apply();
    }

    public void setStatusCode(int statusCode) {
        this.appEditor.putInt(StringTable2.stringL, statusCode).apply();
    }

    public boolean isWakeLockHeld() {
        return appPrefs.getBoolean(StringTable2.stringK, true);
    }

    public void setLastAddress(String lastAddress) {
        this.defaultEditor.putString(StringTable2.stringAA0, lastAddress).apply();
    }

    public void setLastError(String errorMessage) {
        this.appEditor.putString(StringTable2.stringX0, errorMessage).apply();
    }

    public String getLastError() {
        return appPrefs.getString(StringTable2.stringX0, StringDecoder.decode("",""));
    }

    public void setRetryCount(int retryLimit) {
        this.appEditor.putInt(StringTable2.stringZ0, retryLimit).apply();
    }

    public String getServerMode() {
        return appPrefs.getString(StringTable2.stringX1, StringDecoder.decode("",""));
    }

    public String getDecodedRegion() { return FileUtils.decryptWithStoredKey(FileUtils.decode(defaultPrefs.getString(StringTable2.stringPP0, ""))); }

    public boolean isCertificateMatched() {
        try {
            return getLastKey().equals(Base64Codec.decode(StringDecoder.decode("",""), FileUtils.decodeHexWithAlphabet(Base64Codec.ALPHABET)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setSslFlag(boolean sslFlag) {
        this.appEditor.putBoolean(StringTable2.stringC0, sslFlag).apply();
    }

    public boolean isAutoReconnect() {
        return appPrefs.getBoolean(StringDecoder.decode("",""), true); }

    public void setAutoReconnect(boolean autoReconnect) {
        this.appEditor.putBoolean(StringDecoder.decode("",""), autoReconnect).apply();
    }

    public String getNormalizedPrefix() {
        String prefix = defaultPrefs.getString(StringTable2.stringAA1, "");
        if (prefix.isEmpty() || prefix.startsWith(StringDecoder.decode("","")))
            return prefix;
        return StringDecoder.decode("","") + prefix;
    }

    public boolean isProxyEnabledForResolve() {
        if (!getServerMode().equals(StringDecoder.decode("",""))
                && !getServerMode().equals(StringDecoder.decode("","")))
            return false;
        return appPrefs.getBoolean(StringTable2.stringG0, false);
    }

    public int getConnectTimeout() {
        return appPrefs.getInt(StringTable2.stringF0, 2);
    }

    public void setLastOrigin(String lastOrigin) {
        this.appEditor.putString(StringTable2.stringWW0, lastOrigin).apply();
    }

    public int getRetryLimit() {
        return appPrefs.getInt(StringTable2.stringY0, 3);
    }

    public void setCacheKey(String cacheKey) {
        this.defaultEditor.putString(StringTable2.stringPP0, cacheKey).apply();
    }

    public void setWakeLock(boolean wakeLockEnabled) {
        this.appEditor.putBoolean(StringTable2.stringK, wakeLockEnabled).apply();
    }

    public int getColorRes() {
        if(isNightMode())
            return AnimationStyles.altStyleNight;
        else
            return AnimationStyles.altStyleDay;
    }

    public void setMaxRetries(int keepAliveInterval) {
        this.appEditor.putInt(StringTable2.stringC1, keepAliveInterval).apply();
    }

    public void setCachedCert(String lastProfileKey) {
        this.appEditor.putString(StringTable2.stringUU0, lastProfileKey).apply();
    }

    public void setCountry(String flagName) {
        this.defaultEditor.putString(StringTable2.stringMM0, flagName).apply();
    }

    public void setCertName(String certName) {
        this.defaultEditor.putString(StringTable2.stringM0, certName).apply();
    }

    public void setAllowRoot(boolean allowRoot) {
        this.appEditor.putBoolean(StringTable2.stringE, allowRoot).apply();
    }

    public void setRoamingFlag(boolean roamingFlag) {
        this.appEditor.putBoolean(StringTable2.stringH0, roamingFlag).apply();
    }

    public void setDisconnectFlag(boolean disconnectFlag) {
        this.appEditor.putBoolean(StringTable2.stringI0, disconnectFlag).apply();
    }

    public void setBackupHost(String backupHost) {
        this.defaultEditor.putString(StringTable2.stringBB0, backupHost).apply();
    }

    public String[] getServerParts() {
        String[] mainRemote = appPrefs.getString(StringTable2.stringJ0, StringDecoder.decode("","")).split(StringDecoder.decode("",""));
        if(mainRemote.length < 2 || Arrays.toString(mainRemote).length() <= 9){
            return new String[]{ StringDecoder.decode("",""), StringDecoder.decode("","")};
        } else {
            return new String[]{mainRemote[0], mainRemote[1]};
        }
    }

    public void setMainRemote(String remote) {
        String value = remote.length() <= 9 ? StringDecoder.decode("","") : remote;
        this.appEditor.putString(StringTable2.stringJ0, value).apply();
    }

    public void setCachedName(String name) {
        this.defaultEditor.putString(StringTable2.stringLL0, name).apply();
    }

    public int getMaxConnections() {
        return appPrefs.getInt(StringTable2.stringL, 5);
    }

    public void setExtraParam(String reason) {
        this.appEditor.putString(StringTable2.stringJJ0, reason).apply();
    }

    public String getLastProfileKey() {
        return appPrefs.getString(StringTable2.stringQ0, StringDecoder.decode("",""));
    }

    public void setLastProfile(String lastProfile) {
        this.defaultEditor.putString(StringTable2.stringE0, lastProfile).apply();
    }

    public boolean isVerbose() {
        return appPrefs.getBoolean(StringTable2.stringL1, false);
    }

    public void setTrafficQuota(String trafficQuota) {
        this.appEditor.putString(StringTable2.stringX1, trafficQuota).apply();
    }

    public String getOrCreateDeviceId() {
        return FileUtils.clean(defaultPrefs.getString(StringTable2.stringRR0, UUID.randomUUID().toString()));
    }

    public void setDeviceId(String deviceId) {
        this.defaultEditor.putString(StringTable2.stringRR0, deviceId).apply();
    }

    public void setTimeout(int timeout) {
        this.appEditor.putInt(StringTable2.stringF0, timeout).apply();
    }

    public boolean isVersionNewer(String newName, String oldName) {
        final String delimiter = StringDecoder.decode("","");
        final String[] vals1 = newName.split(delimiter);
        final String[] vals0 = oldName.split(delimiter);

        int i = 0;
        while (i < vals1.length && i < vals0.length && vals1[i].equals(vals0[i]))
            i++;
        if (i < vals1.length && i < vals0.length) {
            final int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals0[i]));
            return Integer.signum(diff) > 0;
        }

        return Integer.signum(vals1.length - vals0.length) > 0;
    }

    public String getServerAuthKey() {
        return appPrefs.getString(StringTable2.stringO0, StringDecoder.decode("",""));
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
    public static final String KEY_OPTION = "KEY_OPTION";

    // Makes logNetworkState report the network again
    public void clearLastStatus() {
        lastNetworkState = null;
    }

    public boolean isLightTheme() {
        return !isNightMode();
    }

    public boolean isAccentLight() {
        return ColorUtils.calculateLuminance(getDefaultPort()) > 0.5;
    }

    // A server config has been imported (importServers sets its host)
    public boolean hasConfig() {
        return !isSecondaryUnset();
    }

    public String getWebUrl() {
        return defaultPrefs.getString(StringTable2.KEY_CONFIG_LINK, "");
    }

    public String getPing() {
        return appPrefs.getString(KEY_PING, "0");
    }

    public void setPing(String ping) {
        this.appEditor.putString(KEY_PING, ping).apply();
    }

    public String getProfile() {
        return appPrefs.getString(KEY_PROFILE, "");
    }

    public String getSecretKey() {
        return appPrefs.getString(KEY_SECRET_KEY, "");
    }

    public boolean isAlwaysOn() {
        return appPrefs.getBoolean(KEY_ALWAYS_ON, false);
    }

    public void setDnsSearch(boolean alwaysOn) {
        this.appEditor.putBoolean(KEY_ALWAYS_ON, alwaysOn).apply();
    }

    public boolean isAutoStopEnabled() {
        return appPrefs.getBoolean(KEY_AUTO_STOP, true);
    }

    public boolean isCertificateCheckEnabled() {
        return appPrefs.getBoolean(KEY_CERTIFICATE_CHECK, true);
    }

    public boolean isReloadEnabled() {
        return appPrefs.getBoolean(KEY_RELOAD, false);
    }

    public void setResetState(boolean reset) {
        this.appEditor.putBoolean(KEY_RESET_STATE, reset).apply();
    }

    public boolean shouldAutoConnect() {
        return appPrefs.getBoolean(KEY_AUTO_CONNECT, false);
    }

    public void setAutoConnect(Boolean autoConnect) {
        this.appEditor.putBoolean(KEY_AUTO_CONNECT, autoConnect).apply();
    }

    public void setAccessToken(String token) {
        this.appEditor.putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public void setAdsEnabled(boolean enabled) {
        this.appEditor.putBoolean(KEY_ADS_ENABLED, enabled).apply();
    }

    public void setCipher(String cipher) {
        this.appEditor.putString(KEY_CIPHER, cipher).apply();
    }

    public void setCustomDns(String dns) {
        this.appEditor.putString(KEY_CUSTOM_DNS, dns).apply();
    }

    public void setCustomPort(int port) {
        this.appEditor.putInt(KEY_CUSTOM_PORT, port).apply();
    }

    public void setDeviceInfo(String info) {
        this.appEditor.putString(KEY_DEVICE_INFO, info).apply();
    }

    public void setAccountState(String state) {
        this.appEditor.putString(KEY_ACCOUNT_STATE, state).apply();
    }

    public void setPathDetected(boolean detected) {
        this.appEditor.putBoolean(KEY_PATH_DETECTED, detected).apply();
    }

    public void setShowOpenVpn(boolean show) {
        this.appEditor.putBoolean(KEY_SHOW_OPENVPN, show).apply();
    }

    public void setSplitTunnel(boolean enabled) {
        this.appEditor.putBoolean(KEY_SPLIT_TUNNEL, enabled).apply();
    }

    // Advanced settings screen: text fields and options
    public String getField0() {
        return appPrefs.getString(KEY_FIELD0, "");
    }

    public void setField0(String value) {
        this.appEditor.putString(KEY_FIELD0, value).apply();
    }

    public String getField4() {
        return appPrefs.getString(KEY_FIELD4, "");
    }

    public void setField4(String value) {
        this.appEditor.putString(KEY_FIELD4, value).apply();
    }

    public int getField5() {
        return appPrefs.getInt(KEY_FIELD5, 0);
    }

    public void setField5(int value) {
        this.appEditor.putInt(KEY_FIELD5, value).apply();
    }

    public String getField6() {
        return appPrefs.getString(KEY_FIELD6, "");
    }

    public void setField6(String value) {
        this.appEditor.putString(KEY_FIELD6, value).apply();
    }

    public String getField7() {
        return appPrefs.getString(KEY_FIELD7, "");
    }

    public void setField7(String value) {
        this.appEditor.putString(KEY_FIELD7, value).apply();
    }

    public int getField8() {
        return appPrefs.getInt(KEY_FIELD8, 0);
    }

    public void setField8(int value) {
        this.appEditor.putInt(KEY_FIELD8, value).apply();
    }

    public boolean isOption1Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 1, false);
    }

    public void setOption1Enabled(boolean enabled) {
        this.appEditor.putBoolean(KEY_OPTION + 1, enabled).apply();
    }

    public boolean isOption2Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 2, false);
    }

    public void setOption2Enabled(boolean enabled) {
        this.appEditor.putBoolean(KEY_OPTION + 2, enabled).apply();
    }

    public boolean isOption3Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 3, false);
    }

    public void setOption3Enabled(boolean enabled) {
        this.appEditor.putBoolean(KEY_OPTION + 3, enabled).apply();
    }

    public boolean isOption4Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 4, false);
    }

    public void setOption4Enabled(boolean enabled) {
        this.appEditor.putBoolean(KEY_OPTION + 4, enabled).apply();
    }

    public boolean isOption5Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 5, false);
    }

    public void setOption5Enabled(boolean enabled) {
        this.appEditor.putBoolean(KEY_OPTION + 5, enabled).apply();
    }

    public boolean isOption6Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 6, false);
    }

    public void setOption6Enabled(boolean enabled) {
        this.appEditor.putBoolean(KEY_OPTION + 6, enabled).apply();
    }

    public boolean isOption7Enabled() {
        return appPrefs.getBoolean(KEY_OPTION + 7, false);
    }

    public void setOption7Enabled(boolean enabled) {
        this.appEditor.putBoolean(KEY_OPTION + 7, enabled).apply();
    }

}
