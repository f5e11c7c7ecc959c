package app.pridevex.vpncore.orange5gv2ray.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.FileUtils;
import unnamed.StringDecoder;

public class PrefUtil {
    public static final String logTag = StringDecoder.decode("", "");
    public final SharedPreferences preferences;
    public Object cachedValue;

    public PrefUtil(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static native String Ap(String paramString1, String paramString2);

    public static native String DeEx(String paramString);

    public static native String EnEx(String paramString);

    public static native String Nx(String paramString1, String paramString2);

    public static native String PbX(String paramString1, String paramString2);

    public static native String aBx(Context paramContext);

    public static native String aX(Context paramContext);

    public static native String dX(String paramString);

    public static native String deS(String paramString);

    public static native String eX(String paramString);

    public static native String enS(String paramString);

    public static native String sEn(String paramString1, String paramString2);

    public static native String sN(String paramString1, String paramString2);

    public static native String xO(String paramString1, String paramString2);

    public static native String xQ(String paramString1, String paramString2);

    public void remove(String paramString) {
        SharedPreferences.Editor editor = this.preferences.edit();
        String.format(StringDecoder.decode("", ""), paramString);
        editor.remove(paramString);
        editor.apply();
    }

    public void removeWithPrefix(String paramString1, String paramString2) {
        SharedPreferences.Editor editor = this.preferences.edit();
        paramString1 = buildKey(paramString1, paramString2);
        String.format(StringDecoder.decode("", ""), paramString1);
        editor.remove(paramString1);
        editor.apply();
    }

    public boolean getBoolean(String paramString, boolean paramBoolean) {
        try {
            boolean bl2 = this.preferences.getBoolean(paramString, paramBoolean);
            String.format(StringDecoder.decode("", ""), paramString, bl2);
            return bl2;
        } catch (ClassCastException classCastException) {
            String.format(StringDecoder.decode("", ""), paramString);
            return paramBoolean;
        }
    }

    public String getString(String paramString) {
        try {
            String object = this.preferences.getString(paramString, null);
            String.format(StringDecoder.decode("", ""), paramString, object);
            return object;
        } catch (ClassCastException classCastException) {
            String.format(StringDecoder.decode("", ""), paramString);
            return null;
        }
    }

    public String getPrefixedString(String paramString1, String paramString2) {
        try {
            paramString1 = buildKey(paramString1, paramString2);
            paramString2 = this.preferences.getString(paramString1, null);
            String.format(StringDecoder.decode("", ""), this.cachedValue, paramString2);
            return paramString2;
        } catch (ClassCastException classCastException) {
            StringDecoder.decode("", "");
            return null;
        }
    }

    public final String buildKey(String paramString1, String paramString2) {
        return String.format(StringDecoder.decode("", ""), paramString2, paramString1);
    }

    public void putBoolean(String paramString, boolean paramBoolean) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(paramString, paramBoolean);
        String.format(StringDecoder.decode("", ""), paramString, paramBoolean);
        editor.apply();
    }

    public void putString(String paramString1, String paramString2) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(paramString1, paramString2);
        String.format(StringDecoder.decode("", ""), paramString1, FileUtils.buildPadding(paramString2));
        editor.apply();
    }

    public void putPrefixedString(String paramString1, String paramString2, String paramString3) {
        SharedPreferences.Editor editor = this.preferences.edit();
        paramString1 = buildKey(paramString1, paramString2);
        String.format(StringDecoder.decode("", ""), paramString1, paramString3);
        editor.putString(paramString1, paramString3);
        editor.apply();
    }

    static {
        System.loadLibrary(StringDecoder.decode("", ""));
    }
}
