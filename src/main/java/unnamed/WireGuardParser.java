/*
 * Builds a WIREGUARD profile in one of two ways: from a URI whose user info is the private key and
 * whose query holds the rest, or from the text of a config file. Each way returns null when a
 * required part is missing, and both pass 1420 as the default to the MTU parse.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/** Parses WireGuard share links and WireGuard config files into profiles. */
public final class WireGuardParser extends ProfileParser {
    public static final WireGuardParser INSTANCE = new WireGuardParser();

    /** wireguard://secretKey@host:port?publickey=..&address=..&reserved=..&mtu=..#remarks */
    public final ProfileItem parseWireGuardUri(String link) throws URISyntaxException {
        URI uri = new URI(Utils.INSTANCE.normalizeUrl(link));
        // The private key and the port are required. A query value that is absent is stored as
        // null.
        if (uri.getUserInfo() == null || uri.getPort() == -1) {
            return null;
        }
        Map<String, String> query = parseQuery(uri);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.WIREGUARD);
        String fragment = uri.getFragment();
        config.setRemarks(Utils.INSTANCE.decodeText(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort()));
        config.setSecretKey(uri.getUserInfo());
        config.setPublicKey(query.get("publickey"));
        config.setPreSharedKey(query.get("presharedkey"));
        config.setLocalAddress(query.get("address"));
        config.setReserved(query.get("reserved"));
        config.setMtu(Utils.INSTANCE.parseInt(query.get("mtu"), 1420));
        return config;
    }

    /** A config file: "Key = Value" lines under [Interface] and [Peer]; null without key or endpoint. */
    public final ProfileItem parseWireGuardConfig(String text) {
        Map<String, String> values = new HashMap<>();
        // Splits on LF or CRLF. Section headers contain no '=' and are skipped, so the keys of
        // both sections land in one map, and a key repeated later overwrites the earlier value.
        for (String line : text.split("\\r?\\n")) {
            int eq = line.indexOf('=');
            // eq > 0 drops lines with no '=' and lines that start with one. Only the first '='
            // splits, so a base64 key keeps its '=' padding. Keys are lower-cased, so PrivateKey
            // matches privatekey.
            if (eq > 0 && !line.trim().startsWith("#")) {
                values.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            }
        }
        String endpoint = values.get("endpoint");
        // The last colon separates host from port, so "[2001:db8::1]:51820" gives the host
        // 2001:db8::1 once the brackets are removed, and the port 51820.
        int colon = endpoint == null ? -1 : endpoint.lastIndexOf(':');
        if (values.get("privatekey") == null || colon < 0) {
            return null;
        }
        ProfileItem config = ProfileItem.Companion.create(EConfigType.WIREGUARD);
        // The config text carries no name, so the current time in milliseconds becomes the
        // remarks.
        config.setRemarks(String.valueOf(System.currentTimeMillis()));
        config.setServer(endpoint.substring(0, colon).replace("[", "").replace("]", ""));
        config.setServerPort(endpoint.substring(colon + 1));
        config.setSecretKey(values.get("privatekey"));
        config.setPublicKey(values.get("publickey"));
        config.setPreSharedKey(values.get("presharedkey"));
        config.setLocalAddress(values.get("address"));
        config.setMtu(Utils.INSTANCE.parseInt(values.get("mtu"), 1420));
        return config;
    }
}
