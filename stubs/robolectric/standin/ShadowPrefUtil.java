package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the maker's JNI library behind PrefUtil's natives xQ and xO, which encrypt and decrypt a field of a
 * server record with the stored key (FileUtils.encryptWithStoredKey / decryptWithStoredKey). The library is
 * missing; this stand-in hands the field through as it is, so a record keeps its values through the list's dialogs.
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
}
