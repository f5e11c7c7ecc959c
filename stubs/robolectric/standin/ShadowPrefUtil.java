package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the maker's JNI library behind PrefUtil's natives that jobs call: xQ and xO, which encrypt and decrypt
 * a field of a server record with the stored key (FileUtils.encryptWithStoredKey / decryptWithStoredKey), deS and dX
 * (FileUtils.decryptAlternate / decryptDirect, a typed password or user) and PbX (FileUtils.encryptQuinary, behind
 * decryptSetting). The library is missing; this stand-in hands the text through as it is, so a record keeps its
 * values through the list's dialogs. Listed in robolectric.properties: the start command and every test meet it.
 */
@Implements(className = "app.pridevex.vpncore.orange5gv2ray.utils.PrefUtil", isInAndroidSdk = false)
public class ShadowPrefUtil {

    @Implementation
    public static String xQ(String key, String text) {
        return text;
    }

    @Implementation
    public static String xO(String key, String text) {
        return text;
    }

    @Implementation
    public static String deS(String text) {
        return text;
    }

    @Implementation
    public static String dX(String text) {
        return text;
    }

    @Implementation
    public static String PbX(String key, String text) {
        return text;
    }
}
