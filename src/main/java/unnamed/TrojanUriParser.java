/*
 * Turns a trojan share link into a profile and a profile into a trojan outbound config. parseUri
 * reads the link as a URI: the fragment becomes the remarks, the host becomes the server, and the
 * port and user info become the port and password. With no query, it sets TCP, a default security
 * value and the stored insecure flag; otherwise ProfileParser's parseQuery and fillProfile fill
 * the rest. buildOutbound fills the first server entry of a new trojan outbound, then its
 * transport and TLS stream settings.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TrojanUriParser extends ProfileParser {
    public static final TrojanUriParser INSTANCE = new TrojanUriParser();

    public final ProfileItem parseUri(String link) throws URISyntaxException {
        // A stored setting that defaults to false. It sets the insecure flag directly when there
        // is no query, and is passed to fillProfile otherwise.
        boolean allowInsecure = AppSettingsHolder.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.TROJAN);
        // The link is normalized before parsing; a malformed link throws URISyntaxException to the
        // caller.
        URI uri = new URI(Utils.INSTANCE.normalizeUrl(link));
        String fragment = uri.getFragment();
        config.setRemarks(Utils.INSTANCE.decodeText(fragment == null ? "" : fragment));
        config.setServer(_ExtKt.getIdnHost(uri));
        // URI.getPort returns -1 when the link has no port, so serverPort becomes "-1".
        config.setServerPort(String.valueOf(uri.getPort()));
        // getUserInfo returns the decoded user info, or null when the link has none.
        config.setPassword(uri.getUserInfo());
        CharSequence rawQuery = uri.getRawQuery();
        if (rawQuery == null || rawQuery.length() == 0) {
            config.setNetwork(NetworkType.TCP.getType());
            config.setSecurity(StringDecoder.decode("", ""));
            config.setInsecure(allowInsecure);
        } else {
            Map queryParam = parseQuery(uri);
            fillProfile(config, queryParam, allowInsecure);
            String security = (String) queryParam.get(StringDecoder.decode("", ""));
            // If the query has no security key, the same default as the no-query branch is used.
            config.setSecurity(security == null ? StringDecoder.decode("", "") : security);
        }
        return config;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem profileItem) {
        V2rayConfig.OutboundBean outbound = V2rayConfig.OutboundBean.Companion.create(EConfigType.TROJAN);
        // Each level is checked for null. If create returns null, no fields are set and the method
        // returns null.
        if (outbound != null) {
            V2rayConfig.OutboundBean.OutSettingsBean settings = outbound.getSettings();
            if (settings != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> servers = settings.getServers();
                if (servers != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.ServersBean serverBean = (V2rayConfig.OutboundBean.OutSettingsBean.ServersBean) CollectionsKt.firstOrNull(servers);
                    if (serverBean != null) {
                        String server = profileItem.getServer();
                        serverBean.setAddress(server == null ? "" : server);
                        String serverPort = profileItem.getServerPort();
                        // A null or empty port becomes "", and parseInt("") throws
                        // NumberFormatException. A port of "-1" from parseUri parses to -1.
                        serverBean.setPort(Integer.parseInt(serverPort == null ? "" : serverPort));
                        serverBean.setPassword(profileItem.getPassword());
                        serverBean.setFlow(profileItem.getFlow());
                    }
                }
            }
        }
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings;
        String transportHost;
        if (outbound != null && (streamSettings = outbound.getStreamSettings()) != null) {
            String network = profileItem.getNetwork();
            // The host returned by populateTransportSettings is kept as the SNI fallback below.
            transportHost = streamSettings.populateTransportSettings(network == null ? "" : network, profileItem.getHeaderType(), profileItem.getHost(), profileItem.getPath(), profileItem.getSeed(), profileItem.getQuicSecurity(), profileItem.getQuicKey(), profileItem.getMode(), profileItem.getServiceName(), profileItem.getAuthority());
        } else {
            transportHost = null;
        }
        if (outbound != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean tlsSettings = outbound.getStreamSettings();
            if (tlsSettings != null) {
                String security = profileItem.getSecurity();
                boolean insecure = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);
                CharSequence sni = profileItem.getSni();
                // insecure is true only for Boolean.TRUE, so null counts as false. SNI is the
                // profile's sni when it is non-empty; for example, with sni "" and transport host
                // "h", "h" is used.
                tlsSettings.populateTlsSettings(security == null ? "" : security, insecure, sni != null && sni.length() != 0 ? profileItem.getSni() : transportHost, profileItem.getFingerPrint(), profileItem.getAlpn(), profileItem.getPublicKey(), profileItem.getShortId(), profileItem.getSpiderX());
            }
        }
        return outbound;
    }
}
