package unnamed;

import android.content.Context;

import app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil;

public abstract class PrefAccessor {

    public static String getAppKey(Context context) {
        return PrefUtil.aX(context);
    }

    public static String getSecret(String sq, String schema) {
        return PrefUtil.sN(sq, schema);
    }

    public static String getEncryptedSecret(String sq, String schema) {
        return PrefUtil.sEn(sq, schema);
    }

    public static String getAppSecret(Context context) {
        return PrefUtil.aBx(context);
    }

    public static String wrapValue(String raw) {
        return PrefUtil.EnEx(raw);
    }

    public static String unwrapValue(String pen) {
        return PrefUtil.deS(pen);
    }

    public static String getUserSecret(String sq, String email) {
        return PrefUtil.Ap(sq, email);
    }

    public static String readValue(String sd) {
        return PrefUtil.dX(sd);
    }

    public static String writeValue(String raw) {
        return PrefUtil.enS(raw);
    }

    public static String wrapSecret(String sq, String schema) {
        return PrefUtil.PbX(sq, schema);
    }

    public static String unwrapSecret(String raw, String schema) {
        return PrefUtil.Nx(raw, schema);
    }

    public static String getTokenSecret(String image, String schema) {
        return PrefUtil.xQ(image, schema);
    }

    public static String getAccountSecret(String text, String img) {
        return PrefUtil.xO(text, img);
    }

    public static String decodeValue(String code) {
        return PrefUtil.eX(code);
    }

    public static String decryptSecret(String pen) {
        return PrefUtil.DeEx(pen);
    }

}
