/*
 * Wraps a SharedPreferences instance with typed get, put and remove helpers. Some of them store
 * values under a key built by passing a prefix and a key through a format pattern. Writes go
 * through apply, so they are committed asynchronously and their results are not reported. Reads
 * catch ClassCastException when a key holds a value of another type, returning the default or null
 * instead. The class also declares native string routines backed by a library loaded in the static
 * initializer, which must succeed before any of them can be called.
 */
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

    /**
     * This and the other native methods are bound to the library loaded in the static block; if
     * that load fails, calling them throws UnsatisfiedLinkError.
     */
    public static native String Ap(String key, String text);

    public static native String DeEx(String text);

    public static native String EnEx(String text);

    public static native String Nx(String key, String text);

    public static native String PbX(String key, String text);

    public static native String aBx(Context context);

    public static native String aX(Context context);

    public static native String dX(String text);

    public static native String deS(String text);

    public static native String eX(String text);

    public static native String enS(String text);

    public static native String sEn(String key, String text);

    public static native String sN(String key, String text);

    public static native String xO(String key, String text);

    public static native String xQ(String key, String text);

    public void remove(String key) {
        // Each helper opens its own editor and applies it, so a remove or put is a separate
        // asynchronous write, not a batch.
        SharedPreferences.Editor editor = this.preferences.edit();
        String.format(StringDecoder.decode("", ""), key);
        editor.remove(key);
        editor.apply();
    }

    public void removeWithPrefix(String key, String prefix) {
        SharedPreferences.Editor editor = this.preferences.edit();
        key = buildKey(key, prefix);
        String.format(StringDecoder.decode("", ""), key);
        editor.remove(key);
        editor.apply();
    }

    /**
     * A key that holds a value of another type makes the getter throw ClassCastException; defValue
     * is returned then, just as it is for a missing key.
     */
    public boolean getBoolean(String key, boolean defValue) {
        try {
            boolean value = this.preferences.getBoolean(key, defValue);
            String.format(StringDecoder.decode("", ""), key, value);
            return value;
        } catch (ClassCastException classCastException) {
            String.format(StringDecoder.decode("", ""), key);
            return defValue;
        }
    }

    /**
     * Returns null both when the key is absent and when it holds a value that is not a String.
     */
    public String getString(String key) {
        try {
            String value = this.preferences.getString(key, null);
            String.format(StringDecoder.decode("", ""), key, value);
            return value;
        } catch (ClassCastException classCastException) {
            String.format(StringDecoder.decode("", ""), key);
            return null;
        }
    }

    public String getPrefixedString(String key, String prefix) {
        try {
            key = buildKey(key, prefix);
            String value = this.preferences.getString(key, null);
            String.format(StringDecoder.decode("", ""), this.cachedValue, value);
            return value;
        } catch (ClassCastException classCastException) {
            StringDecoder.decode("", "");
            return null;
        }
    }

    /**
     * The prefix is the first format argument and the key the second. The same pattern is used for
     * prefixed put, get and remove, so entries written by one are found by the others.
     */
    public final String buildKey(String key, String prefix) {
        return String.format(StringDecoder.decode("", ""), prefix, key);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        String.format(StringDecoder.decode("", ""), key, value);
        editor.apply();
    }

    /**
     * The value is stored as given; SharedPreferences treats a null value here as removing the
     * key.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        String.format(StringDecoder.decode("", ""), key, FileUtils.buildPadding(value));
        editor.apply();
    }

    public void putPrefixedString(String key, String prefix, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        key = buildKey(key, prefix);
        String.format(StringDecoder.decode("", ""), key, value);
        editor.putString(key, value);
        editor.apply();
    }

    static {
        // Runs once, when the class is loaded, before any native method can be reached.
        System.loadLibrary(StringDecoder.decode("", ""));
    }
}
