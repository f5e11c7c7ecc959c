/*
 * Exposes static String accessors, each of which passes its arguments unchanged to one PrefUtil
 * method and returns that method's result. The class keeps no state and adds no checks, so null
 * input goes straight to PrefUtil and any exception it throws reaches the caller.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;

/**
 * Abstract with no instance members, so callers use it through its static methods alone.
 */
public abstract class PrefAccessor {

    /**
     * Nothing is cached here, so each call repeats the PrefUtil.aX work for the given Context.
     */
    public static String getAppKey(Context context) {
        return PrefUtil.aX(context);
    }

    public static String getSecret(String key, String text) {
        return PrefUtil.sN(key, text);
    }

    public static String getEncryptedSecret(String key, String text) {
        return PrefUtil.sEn(key, text);
    }

    public static String getAppSecret(Context context) {
        return PrefUtil.aBx(context);
    }

    public static String wrapValue(String raw) {
        return PrefUtil.EnEx(raw);
    }

    public static String unwrapValue(String text) {
        return PrefUtil.deS(text);
    }

    public static String getUserSecret(String key, String text) {
        return PrefUtil.Ap(key, text);
    }

    public static String readValue(String text) {
        return PrefUtil.dX(text);
    }

    public static String writeValue(String raw) {
        return PrefUtil.enS(raw);
    }

    public static String wrapSecret(String key, String text) {
        return PrefUtil.PbX(key, text);
    }

    public static String unwrapSecret(String key, String text) {
        return PrefUtil.Nx(key, text);
    }

    public static String getTokenSecret(String key, String text) {
        return PrefUtil.xQ(key, text);
    }

    public static String getAccountSecret(String key, String text) {
        return PrefUtil.xO(key, text);
    }

    public static String decodeValue(String code) {
        return PrefUtil.eX(code);
    }

    /**
     * The argument order matches PrefUtil.DeEx exactly, as in every other forwarder here.
     */
    public static String decryptSecret(String text) {
        return PrefUtil.DeEx(text);
    }

}
