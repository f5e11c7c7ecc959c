/*
 * Shared helpers for share-link parsers such as ConfigConverter. parseQuery splits a URI's raw
 * query into a map of decoded values. fillProfile copies known query keys into a ProfileItem's
 * transport and TLS fields. A subclass calls parseQuery first, then passes the map to fillProfile
 * along with its own insecure decision.
 */
package unnamed;

import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/** Base of the share-link parsers: the query of a link and the transport/TLS fields it carries. */
public abstract class ProfileParser {

    /** The URL-decoded query parameters of the link. */
    public final Map<String, String> parseQuery(URI uri) {
        Map<String, String> query = new LinkedHashMap<>();
        // The raw query is split before any decoding, so an encoded & or = inside a value does not
        // split it. Only the values pass through decodeText; the keys are used as they appear.
        String rawQuery = uri.getRawQuery();
        if (rawQuery == null) {
            return query;
        }
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            // A part that starts with '=' is dropped, a bare key maps to "", and a repeated key
            // keeps its last value. For example, "sni=s&flag&=x" gives sni mapped to "s" and flag
            // mapped to "".
            if (eq > 0) {
                query.put(part.substring(0, eq), Utils.INSTANCE.decodeText(part.substring(eq + 1)));
            } else if (!part.isEmpty()) {
                query.put(part, "");
            }
        }
        return query;
    }

    /** Fills the transport and TLS fields from the share-link query. */
    public final void fillProfile(ProfileItem config, Map<String, String> query, boolean allowInsecure) {
        String network = query.get("type");
        // A missing or empty type falls back to NetworkType.TCP.
        config.setNetwork(network == null || network.isEmpty() ? NetworkType.TCP.getType() : network);
        config.setHeaderType(query.get("headerType"));
        config.setHost(query.get("host"));
        config.setPath(query.get("path"));
        config.setSeed(query.get("seed"));
        config.setQuicSecurity(query.get("quicSecurity"));
        config.setQuicKey(query.get("key"));
        config.setMode(query.get("mode"));
        config.setServiceName(query.get("serviceName"));
        config.setAuthority(query.get("authority"));
        // The single query key "mode" fills both mode and xhttpMode.
        config.setXhttpMode(query.get("mode"));
        config.setXhttpExtra(query.get("extra"));
        config.setSecurity(query.get("security"));
        // The insecure flag comes from the caller, not from the query; ConfigConverter sets it
        // again from its own "insecure" key.
        config.setInsecure(allowInsecure);
        config.setSni(query.get("sni"));
        config.setFingerPrint(query.get("fp"));
        config.setAlpn(query.get("alpn"));
        config.setPublicKey(query.get("pbk"));
        config.setShortId(query.get("sid"));
        config.setSpiderX(query.get("spx"));
        config.setFlow(query.get("flow"));
    }
}
