/*
 * Turns a VMess share link into a ProfileItem, and builds a V2Ray outbound from one. parseVmessQr
 * sends links containing both '?' and '&' after the first character to parseVmessUri. Other links
 * have the scheme removed, the rest decoded by Utils.decode and read as a VmessQRCode JSON object,
 * whose fields map onto the profile; some transports reuse path, host and type. parseVmessUri
 * follows the URI steps of the VLESS parser but sets a fixed decoded method. buildOutbound fills
 * the first vnext entry and the user security, then the transport and TLS settings, using the
 * transport host as the SNI fallback.
 */
package unnamed;

import android.text.TextUtils;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.NetworkType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.dto.VmessQRCode;
import com.belvetec.ang.extension._ExtKt;
import com.belvetec.ang.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Parses VMess share links (base64 JSON or URI form) into profiles and builds
 * the matching outbound.
 */
public final class VmessParser extends ProfileParser {

    public static final VmessParser instance = new VmessParser();

    /**
     * Links with both '?' and '&' are handled as URIs; otherwise the payload
     * after the scheme is decoded as JSON. Returns null when required fields
     * are missing.
     */
    public final ProfileItem parseVmessQr(String link) throws URISyntaxException {
        int questionIdx = StringsKt.indexOf(link, '?', 0, false);
        if (questionIdx > 0) {
            int ampIdx = StringsKt.indexOf(link, '&', 0, false);
            if (ampIdx > 0) {
                return parseVmessUri(link);
            }
        }

        boolean allowInsecure = AppSettingsHolder.INSTANCE.getSettings()
                .getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.VMESS);

        // Every occurrence of the scheme string is removed, not only the leading one.
        String payload = StringsKt.replace(link,
                EConfigType.VMESS.getProtocolScheme(), "", false);
        String json = Utils.INSTANCE.decode(payload);
        // An empty decoding result ends parsing with null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        VmessQRCode vmessQRCode = (VmessQRCode) JsonSerializer.INSTANCE.fromJson(json, VmessQRCode.class);
        // Address, port, id and network must all be non-empty; a payload with no network value
        // returns null.
        if (TextUtils.isEmpty(vmessQRCode.getAdd()) ||
                TextUtils.isEmpty(vmessQRCode.getPort()) ||
                TextUtils.isEmpty(vmessQRCode.getId()) ||
                TextUtils.isEmpty(vmessQRCode.getNet())) {
            return null;
        }

        config.setRemarks(vmessQRCode.getPs());
        config.setServer(vmessQRCode.getAdd());
        config.setServerPort(vmessQRCode.getPort());
        config.setPassword(vmessQRCode.getId());
        // An empty cipher field falls back to a decoded default.
        config.setMethod(TextUtils.isEmpty(vmessQRCode.getScy())
                ? StringDecoder.decode("", "") : vmessQRCode.getScy());

        String net = vmessQRCode.getNet();
        if (net == null) {
            net = NetworkType.TCP.getType();
        }
        config.setNetwork(net);
        config.setHeaderType(vmessQRCode.getType());
        config.setHost(vmessQRCode.getHost());
        config.setPath(vmessQRCode.getPath());

        // Some transports reuse the path/host/type fields for their own settings
        NetworkType network = NetworkType.Companion.fromString(config.getNetwork());
        // KCP takes its seed from path. QUIC takes its security from host and its key from path.
        // gRPC takes its mode from type, its service name from path and its authority from host.
        // Other networks keep only the header type, host and path set above.
        switch (network) {
            case KCP:
                config.setSeed(vmessQRCode.getPath());
                break;
            case QUIC:
                config.setQuicSecurity(vmessQRCode.getHost());
                config.setQuicKey(vmessQRCode.getPath());
                break;
            case GRPC:
                config.setMode(vmessQRCode.getType());
                config.setServiceName(vmessQRCode.getPath());
                config.setAuthority(vmessQRCode.getHost());
                break;
            default:
                break;
        }

        config.setSecurity(vmessQRCode.getTls());
        // The insecure flag comes from app settings, not from the link.
        config.setInsecure(allowInsecure);
        config.setSni(vmessQRCode.getSni());
        config.setFingerPrint(vmessQRCode.getFp());
        config.setAlpn(vmessQRCode.getAlpn());

        return config;
    }

    /**
     * Returns null when the link has no query part.
     */
    public final ProfileItem parseVmessUri(String link) throws URISyntaxException {
        // The URI form is checked for a query, then has its fragment, host, port and user info
        // read, with the remaining fields filled by the inherited fillProfile.
        boolean allowInsecure = AppSettingsHolder.INSTANCE.getSettings()
                .getBoolean(StringDecoder.decode("", ""), false);
        ProfileItem config = ProfileItem.Companion.create(EConfigType.VMESS);

        URI uri = new URI(Utils.INSTANCE.normalizeUrl(link));

        CharSequence rawQuery = uri.getRawQuery();
        if (rawQuery == null || rawQuery.length() == 0) {
            return null;
        }

        Map<String, String> query = this.parseQuery(uri);

        String fragment = uri.getFragment();
        if (fragment == null) {
            fragment = "";
        }
        config.setRemarks(Utils.INSTANCE.decodeText(fragment));

        config.setServer(_ExtKt.getIdnHost(uri));
        // A link without a port stores "-1", because URI.getPort returns -1.
        config.setServerPort(String.valueOf(uri.getPort()));
        config.setPassword(uri.getUserInfo());
        // The method is always a decoded constant; no link value is read for it.
        config.setMethod(StringDecoder.decode("", ""));

        this.fillProfile(config, query, allowInsecure);

        return config;
    }

    public final V2rayConfig.OutboundBean buildOutbound(ProfileItem config) {
        // The same null check at each level as in the VLESS builder, so a partial template still
        // yields a partly filled bean.
        V2rayConfig.OutboundBean result = V2rayConfig.OutboundBean.Companion.create(EConfigType.VMESS);
        if (result != null) {
            V2rayConfig.OutboundBean.OutSettingsBean outSettingsBean = result.getSettings();
            if (outSettingsBean != null) {
                List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean> vnextBeans = outSettingsBean.getVnext();
                if (vnextBeans != null) {
                    V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean =
                            (V2rayConfig.OutboundBean.OutSettingsBean.VnextBean) CollectionsKt.firstOrNull(vnextBeans);
                    if (vnextBean != null) {
                        vnextBean.setAddress(config.getServer() != null ? config.getServer() : "");
                        // A null port becomes "", which makes parseInt throw
                        // NumberFormatException.
                        vnextBean.setPort(Integer.parseInt(config.getServerPort() != null ? config.getServerPort() : ""));
                        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean user =
                                (V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean) vnextBean.getUsers().get(0);
                        user.setId(config.getPassword() != null ? config.getPassword() : "");
                        // VMess writes the profile method as the user security, whereas the VLESS
                        // builder writes it as encryption and also sets the flow.
                        user.setSecurity(config.getMethod());
                    }
                }
            }
        }

        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings =
                result != null ? result.getStreamSettings() : null;
        // Returns the host used as SNI fallback
        String transportHost = streamSettings != null
                ? streamSettings.populateTransportSettings(
                    config.getNetwork() != null ? config.getNetwork() : "",
                    config.getHeaderType(),
                    config.getHost(),
                    config.getPath(),
                    config.getSeed(),
                    config.getQuicSecurity(),
                    config.getQuicKey(),
                    config.getMode(),
                    config.getServiceName(),
                    config.getAuthority())
                : null;

        streamSettings = result != null ? result.getStreamSettings() : null;
        if (streamSettings != null) {
            // An empty or null SNI falls back to the transport host returned above; the last three
            // TLS arguments are null for VMess.
            streamSettings.populateTlsSettings(
                    config.getSecurity() != null ? config.getSecurity() : "",
                    Boolean.TRUE.equals(config.getInsecure()),
                    (config.getSni() == null || config.getSni().length() == 0)
                            ? transportHost
                            : config.getSni(),
                    config.getFingerPrint(),
                    config.getAlpn(),
                    null,
                    null,
                    null);
        }

        return result;
    }
}
