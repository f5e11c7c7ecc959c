package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/** Hysteria 2: share link to profile, profile to the client config of the hysteria2 core. */
public final class ConfigConverter extends ProfileParser {
    public static final ConfigConverter INSTANCE = new ConfigConverter();

    /** hysteria2://auth@host:port/?sni=..&insecure=1&obfs-password=..&pinSHA256=..#remarks */
    public final ProfileItem convert(String link) throws URISyntaxException {
        URI uri = new URI(Utils.INSTANCE.normalizeUrl(link));
        if (uri.getHost() == null || uri.getPort() == -1) {
            return null;
        }
        Map<String, String> query = parseQuery(uri);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.HYSTERIA2);
        String fragment = uri.getFragment();
        config.setRemarks(Utils.INSTANCE.decodeText(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        config.setServerPort(String.valueOf(uri.getPort()));
        config.setPassword(uri.getUserInfo());
        config.setSecurity("tls");
        config.setSni(query.get("sni"));
        // Only the exact text "1" turns insecure on; "true", an empty value or a missing key leave
        // it false.
        config.setInsecure("1".equals(query.get("insecure")));
        config.setObfsPassword(query.get("obfs-password"));
        config.setPinSHA256(query.get("pinSHA256"));
        return config;
    }

    /** The client config that connects to the profile's server and serves SOCKS5 on the local port. */
    public final Hysteria2Bean toHysteria2Bean(ProfileItem profile, int socksPort) {
        String host = profile.getServer();
        if (host == null || profile.getServerPort() == null) {
            return null;
        }
        // An IPv6 literal contains colons, so it is bracketed before the port is added: host ::1
        // with port 443 gives "[::1]:443", while host h gives "h:443".
        String server = (host.indexOf(':') >= 0 ? "[" + host + "]" : host) + ":" + profile.getServerPort();
        String obfsPassword = profile.getObfsPassword();
        Hysteria2Bean.ObfsBean obfs = obfsPassword == null || obfsPassword.isEmpty() ? null
                : new Hysteria2Bean.ObfsBean("salamander", new Hysteria2Bean.ObfsBean.SalamanderBean(obfsPassword));
        return new Hysteria2Bean(server, profile.getPassword(),
                new Hysteria2Bean.TlsBean(profile.getSni(), profile.getInsecure(), profile.getPinSHA256()),
                obfs, new Hysteria2Bean.ListenBean("127.0.0.1:" + socksPort));
    }
}
