/*
 * Turns one link into a SHADOWSOCKS profile. It returns null when the host, the port or
 * method:password cannot be found, and a malformed URI throws URISyntaxException.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;

/** Parses shadowsocks share links: ss://userinfo@host:port#remarks, or the older all-base64 form. */
public final class ShadowsocksParser extends ProfileParser {
    public static final ShadowsocksParser INSTANCE = new ShadowsocksParser();

    public final ProfileItem parseUri(String link) throws URISyntaxException {
        String scheme = EConfigType.SHADOWSOCKS.getProtocolScheme();
        URI uri = new URI(Utils.INSTANCE.normalizeUrl(link));
        // No port means the older form: the text between the scheme and '#' is base64 of
        // method:password@host:port, so it is decoded and the URI is rebuilt with the fragment
        // kept. The link must start with the scheme for this cut to be right.
        if (uri.getPort() == -1) {
            int hash = link.indexOf('#');
            String body = Utils.INSTANCE.decode(link.substring(scheme.length(), hash < 0 ? link.length() : hash));
            uri = new URI(Utils.INSTANCE.normalizeUrl(scheme + body + (hash < 0 ? "" : link.substring(hash))));
        }
        String userInfo = uri.getUserInfo();
        if (userInfo == null || uri.getPort() == -1) {
            return null;
        }
        // User info without a colon is the newer form's base64.
        if (userInfo.indexOf(':') < 0) {
            userInfo = Utils.INSTANCE.decode(userInfo);
        }
        int colon = userInfo.indexOf(':');
        if (colon < 0) {
            return null;
        }
        ProfileItem config = ProfileItem.Companion.create(EConfigType.SHADOWSOCKS);
        String fragment = uri.getFragment();
        config.setRemarks(Utils.INSTANCE.decodeText(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort()));
        // The split is at the first colon, so the password may itself contain colons.
        config.setMethod(userInfo.substring(0, colon));
        config.setPassword(userInfo.substring(colon + 1));
        return config;
    }
}
