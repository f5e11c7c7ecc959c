/*
 * Builds a SOCKS profile from one link. Only the port is required, and the credentials are set
 * only when the link carries user info.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;

/** Parses socks share links: socks://[base64(user:pass)@]host:port#remarks. */
public final class SocksProfileParser extends ProfileParser {
    public static final SocksProfileParser INSTANCE = new SocksProfileParser();

    public final ProfileItem parseUri(String link) throws URISyntaxException {
        URI uri = new URI(Utils.INSTANCE.normalizeUrl(link));
        if (uri.getPort() == -1) {
            return null;
        }
        ProfileItem config = ProfileItem.Companion.create(EConfigType.SOCKS);
        String fragment = uri.getFragment();
        config.setRemarks(Utils.INSTANCE.decodeText(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort()));
        String userInfo = uri.getUserInfo();
        if (userInfo != null && !userInfo.isEmpty()) {
            // Credentials without a colon are taken as base64 and decoded first.
            if (userInfo.indexOf(':') < 0) {
                userInfo = Utils.INSTANCE.decode(userInfo);
            }
            int colon = userInfo.indexOf(':');
            // If the decoded text still has no colon, all of it becomes the username and the
            // password is empty. Otherwise it splits at the first colon, so "user:p:w" gives the
            // user "user" and the password "p:w".
            config.setUsername(colon < 0 ? userInfo : userInfo.substring(0, colon));
            config.setPassword(colon < 0 ? "" : userInfo.substring(colon + 1));
        }
        return config;
    }
}
