/*
 * Sets up process-wide state when the application starts. onCreate stores the instance and two
 * SharedPreferences in static fields, which the static getters hand to other code, so those
 * getters return null until it has run. It then flags a first run when the stored version number
 * is not 31. Finally it prepares VpnSettings, starts the service, loads embedded configs in the
 * background, overrides the typeface, initializes MMKV and passes the settings to the client base
 * class.
 */
package app.pridevex.vpncore.orange5gv2ray;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClientBase;

import com.tencent.mmkv.MMKV;

import unnamed.Bootstrap;
import unnamed.EmbeddedConfigLoader;
import unnamed.FileUtils;
import unnamed.LaunchHelper;
import unnamed.NetworkUtils;
import unnamed.StringDecoder;
import unnamed.VpnSettings;

/**
 * Android application init
 */
public class PrideVexApplication extends Application {
    /**
     * Assigned in onCreate; getResString dereferences it, so calling that earlier throws a
     * NullPointerException.
     */
    public static PrideVexApplication instance;    // application instance
    public static SharedPreferences defaultPrefs; // default prefs
    public static SharedPreferences appPrefs; // app prefs

    public static final String versionKey = StringDecoder.decode("", "");
    public static final String prefsFileName = StringDecoder.decode("", "");

    /**
     * Set true in onCreate when the stored version number is not 31, for example on a fresh
     * install where the key is missing.
     */
    public static boolean firstRun = false; // first run flag

    public static PrideVexApplication getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultPrefs() {
        return defaultPrefs;
    }

    public static SharedPreferences getAppPrefs() {
        return appPrefs;
    }

    public static String getResString(int id) {
        return instance.getResources().getString(id);
    }

    // возвращает информацию пакета
    public PackageInfo findPackageInfo(String pkg) {
        try {
            // API 28 introduced GET_SIGNING_CERTIFICATES; older releases only offer
            // GET_SIGNATURES. If the package is not installed, the exception is printed and null
            // is returned.
            if (Build.VERSION.SDK_INT >= 28) {
                return getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                return getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // assign instance
        instance = this;

        Bootstrap.init(this);

        // read app prefs
        appPrefs = getSharedPreferences(prefsFileName, MODE_PRIVATE);

        // read default prefs
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as 0, which differs from 31, so a first launch always counts as a
        // first run; later launches read 31 and skip it.
        boolean init = defaultPrefs.getInt(versionKey, 0) != 31;

        if (init) {
            firstRun = true;
            // apply() updates the in-memory value at once and writes to disk in the background.
            defaultPrefs.edit().putInt(versionKey, 31).apply();
        }

        new FileUtils(this);
        VpnSettings.getInstance(this);

        // The activity class is set before the settings object is handed to the service and
        // loaders below.
        VpnSettings.setActivityClass(OpenVPNClient.class);
        VpnSettings initSettings = VpnSettings.getInstance(this);

        LaunchHelper.startService(this, initSettings);
        // Loads asynchronously, so onCreate returns before the embedded configs are in place.
        EmbeddedConfigLoader.loadEmbeddedConfigsAsync(this, initSettings);
        NetworkUtils networkUtils = new NetworkUtils(this);

        networkUtils.overrideTypeface(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        MMKV.initialize(this);
        OpenVPNClientBase.initSettings(this, initSettings);

    }
}
