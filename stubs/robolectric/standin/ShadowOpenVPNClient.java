package standin;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the maker's JNI library behind OpenVPNClient's native methods (the library is missing; with the
 * app's packages in robolectric.properties instrumentedPackages its load passes and the other natives return
 * their type's default). aUrl hands back the bootstrap address in the form the app stores it (Base64, which
 * SubscriptionFetcher decodes): the address of the backend stand-in, taken from the system property
 * standin.bootstrap that the start command and the tests set from the port the stand-in bound. decryptValue (the
 * stored key and password that VpnSettings reads for the time limits) hands the stored text through as it is.
 * It extends ShadowActivity because OpenVPNClient is an activity: its instances keep the activity shadow.
 */
@Implements(className = "app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient", isInAndroidSdk = false)
public class ShadowOpenVPNClient extends ShadowActivity {
    public static final String BOOTSTRAP = "standin.bootstrap";

    @Implementation
    public static String aUrl(Context context) {
        String url = System.getProperty(BOOTSTRAP);
        return url == null ? null : Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    public static String decryptValue(String value) {
        return value;
    }
}
