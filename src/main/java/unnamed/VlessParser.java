/*
 * Turns a VLESS share link into a ProfileItem, and builds a V2Ray outbound from a ProfileItem.
 * parseVlessUri takes server, port, user id and remarks from the URI, and the encryption from the
 * query. It passes the remaining query fields, with an allow-insecure flag read from app settings,
 * to the inherited fillProfile. buildOutbound fills the first vnext entry, then the transport
 * settings, the xhttp mode and extra, and finally TLS. In the TLS step, the host returned by the
 * transport step becomes the SNI when the profile has none. A single shared instance is exposed as
 * instance.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/**
 * Parses VLESS share links into profiles and builds the matching outbound.
 */
public final class VlessParser extends ProfileParser {

    public static final VlessParser instance = new VlessParser();

    /**
     * Returns null when the link has no query part.
     */
    public final ProfileItem parseVlessUri(String link) throws URISyntaxException {
        // The settings key is a decoded string; an unset key gives false.
        boolean allowInsecure = AppSettingsHolder.INSTANCE.getSettings().getBoolean(StringDecoder.decode("", ""), false);

        ProfileItem config = ProfileItem.Companion.create(EConfigType.VLESS);

        // The link is normalized before parsing, and a malformed result throws URISyntaxException
        // to the caller.
        URI uri = new URI(Utils.INSTANCE.normalizeUrl(link));

        CharSequence rawQuery = uri.getRawQuery();
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }

        // The inherited parseQuery turns the URI query into a name-to-value map, which is read
        // here and handed to fillProfile.
        Map<String, String> query = this.parseQuery(uri);

        String fragment = uri.getFragment();
        if (fragment == null) {
            fragment = "";
        }
        config.setRemarks(Utils.INSTANCE.decodeText(fragment));

        config.setServer(_ExtKt.getIdnHost(uri));
        // URI.getPort returns -1 when the link has no port, so the profile then holds the string
        // "-1".
        config.setServerPort(String.valueOf(uri.getPort()));
        // The user-info part carries the VLESS user id; it is stored as the password and written
        // as the user id in buildOutbound.
        config.setPassword(uri.getUserInfo());

        String encryption = query.get(StringDecoder.decode("", ""));
        // A missing encryption parameter falls back to a decoded default.
        config.setMethod(encryption != null ? encryption : StringDecoder.decode("", ""));

        this.fillProfile(config, query, allowInsecure);
        return config;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem config) {
        // Every later step checks each level for null and reads getStreamSettings again, so a
        // template without settings still comes back partly filled.
        V2rayConfig.OutboundBean result = V2rayConfig.OutboundBean.Companion.create(EConfigType.VLESS);
        if (result != null) {
            V2rayConfig.OutboundBean.OutSettingsBean outSettingsBean = result.getSettings();
            if (outSettingsBean != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean> vnextBeans = outSettingsBean.getVnext();
                if (vnextBeans != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean =
                            (V2rayConfig.OutboundBean.OutSettingsBean.VnextBean) CollectionsKt.firstOrNull(vnextBeans);
                    if (vnextBean != null) {
                        String server = config.getServer();
                        if (server == null) {
                            server = "";
                        }
                        vnextBean.setAddress(server);
                        String serverPort = config.getServerPort();
                        if (serverPort == null) {
                            serverPort = "";
                        }
                        // A null port becomes "", which makes parseInt throw NumberFormatException
                        // out of this method.
                        vnextBean.setPort(Integer.parseInt(serverPort));
                        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean user =
                                (V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean) vnextBean.getUsers().get(0);
                        String password = config.getPassword();
                        if (password == null) {
                            password = "";
                        }
                        user.setId(password);
                        user.setEncryption(config.getMethod());
                        user.setFlow(config.getFlow());
                    }
                }
            }
        }
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = null;
        String transportHost = null;
        if (result != null) {
            streamSettings = result.getStreamSettings();
        }
        if (streamSettings != null) {
            // A null network is passed as an empty string; populateTransportSettings returns a
            // host that is kept for the SNI fallback.
            String network = config.getNetwork();
            if (network == null) {
                network = "";
            }
            // Returns the host used as SNI fallback
            transportHost = streamSettings.populateTransportSettings(
                    network,
                    config.getHeaderType(),
                    config.getHost(),
                    config.getPath(),
                    config.getSeed(),
                    config.getQuicSecurity(),
                    config.getQuicKey(),
                    config.getMode(),
                    config.getServiceName(),
                    config.getAuthority());
        }

        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings2 =
                (result != null) ? result.getStreamSettings() : null;
        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttpSettings =
                (streamSettings2 != null) ? streamSettings2.getXhttpSettings() : null;
        if (xhttpSettings != null) {
            // The xhttp mode and extra are applied only when the template's stream settings carry
            // an xhttp object.
            xhttpSettings.setMode(config.getXhttpMode());
        }

        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings3 =
                (result != null) ? result.getStreamSettings() : null;
        V2rayConfig.OutboundBean.StreamSettingsBean.XhttpSettingsBean xhttpSettings2 =
                (streamSettings3 != null) ? streamSettings3.getXhttpSettings() : null;
        if (xhttpSettings2 != null) {
            // The extra is stored in the profile as JSON text and parsed into an object here.
            xhttpSettings2.setExtra(JsonSerializer.INSTANCE.parseJson(config.getXhttpExtra()));
        }

        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings4 =
                (result != null) ? result.getStreamSettings() : null;
        if (streamSettings4 != null) {
            String security = config.getSecurity();
            if (security == null) {
                security = "";
            }
            // Boolean.TRUE.equals treats a null insecure flag as false.
            boolean insecure = Boolean.TRUE.equals(config.getInsecure());
            String sni = config.getSni();
            // For example, an empty SNI with a transport host of "h1" sends "h1" as the TLS SNI,
            // while a non-empty SNI is kept.
            if (sni == null || sni.length() == 0) {
                sni = transportHost;
            } else {
                sni = config.getSni();
            }
            // VLESS passes the public key, short id and spiderX, whereas the VMess builder passes
            // null for all three.
            streamSettings4.populateTlsSettings(
                    security,
                    insecure,
                    sni,
                    config.getFingerPrint(),
                    config.getAlpn(),
                    config.getPublicKey(),
                    config.getShortId(),
                    config.getSpiderX());
        }
        return result;
    }
}
