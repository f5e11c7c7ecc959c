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

    public final ProfileItem parseUri(String str) throws URISyntaxException {
        boolean allowInsecure = AppSettingsHolder.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem create = ProfileItem.Companion.create(EConfigType.TROJAN);
        URI uri = new URI(Utils.INSTANCE.normalizeUrl(str));
        String fragment = uri.getFragment();
        create.setRemarks(Utils.INSTANCE.decodeText(fragment == null ? "" : fragment));
        create.setServer(_ExtKt.getIdnHost(uri));
        create.setServerPort(String.valueOf(uri.getPort()));
        create.setPassword(uri.getUserInfo());
        CharSequence rawQuery = uri.getRawQuery();
        if (rawQuery == null || rawQuery.length() == 0) {
            create.setNetwork(NetworkType.TCP.getType());
            create.setSecurity(StringDecoder.decode("", ""));
            create.setInsecure(allowInsecure);
        } else {
            Map queryParam = parseQuery(uri);
            fillProfile(create, queryParam, allowInsecure);
            String security = (String) queryParam.get(StringDecoder.decode("", ""));
            create.setSecurity(security == null ? StringDecoder.decode("", "") : security);
        }
        return create;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem profileItem) {
        V2rayConfig.OutboundBean outbound = V2rayConfig.OutboundBean.Companion.create(EConfigType.TROJAN);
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
                        serverBean.setPort(Integer.parseInt(serverPort == null ? "" : serverPort));
                        serverBean.setPassword(profileItem.getPassword());
                        serverBean.setFlow(profileItem.getFlow());
                    }
                }
            }
        }
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings;
        String populateTransportSettings;
        if (outbound != null && (streamSettings = outbound.getStreamSettings()) != null) {
            String network = profileItem.getNetwork();
            populateTransportSettings = streamSettings.populateTransportSettings(network == null ? "" : network, profileItem.getHeaderType(), profileItem.getHost(), profileItem.getPath(), profileItem.getSeed(), profileItem.getQuicSecurity(), profileItem.getQuicKey(), profileItem.getMode(), profileItem.getServiceName(), profileItem.getAuthority());
        } else {
            populateTransportSettings = null;
        }
        if (outbound != null) {
            V2rayConfig.OutboundBean.StreamSettingsBean tlsSettings = outbound.getStreamSettings();
            if (tlsSettings != null) {
                String security = profileItem.getSecurity();
                boolean insecure = Intrinsics.areEqual(profileItem.getInsecure(), Boolean.TRUE);
                CharSequence sni = profileItem.getSni();
                tlsSettings.populateTlsSettings(security == null ? "" : security, insecure, sni != null && sni.length() != 0 ? profileItem.getSni() : populateTransportSettings, profileItem.getFingerPrint(), profileItem.getAlpn(), profileItem.getPublicKey(), profileItem.getShortId(), profileItem.getSpiderX());
            }
        }
        return outbound;
    }
}
