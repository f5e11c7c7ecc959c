/*
 * Turns a raw V2Ray JSON configuration into a ProfileItem of the CUSTOM type. The JSON is
 * deserialized into V2rayConfig, and its remarks plus the server address, port and password of its
 * proxy outbound are copied onto the new profile.
 */
package unnamed;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import kotlin.jvm.internal.Intrinsics;

/**
 * Custom configuration parser for handling V2Ray JSON config.
 */
public final class CustomConfigParser extends ProfileParser {
    /**
     * Shared instance; the parser keeps no fields of its own.
     */
    public static final CustomConfigParser INSTANCE = new CustomConfigParser();
    /**
     * Parses custom V2Ray JSON configuration.
     *
     * @param json Raw JSON configuration string.
     * @return A configured ProfileItem.
     */
    public final ProfileItem parseCustomConfig(String json) {
        // Throws before any parsing when json is null.
        Intrinsics.checkNotNullParameter(json,
                StringDecoder.decode("","")
        );

        ProfileItem profile = ProfileItem.Companion.create(EConfigType.CUSTOM);

        V2rayConfig v2rayConfig = (V2rayConfig) JsonSerializer.INSTANCE.fromJson(json, V2rayConfig.class);

        V2rayConfig.OutboundBean proxyOutbound = v2rayConfig.getProxyOutbound();
        String remarks = v2rayConfig.getRemarks();
        // Without remarks the profile is named after the current time in milliseconds, e.g.
        // 1234567890123 becomes the text "1234567890123".
        if (remarks == null) {
            remarks = String.valueOf(System.currentTimeMillis());
        }

        profile.setRemarks(remarks);
        // Each field stays null when the config has no proxy outbound; the port is also null when
        // the outbound gives none, otherwise it is stored as text, e.g. 443 becomes "443".
        profile.setServer(proxyOutbound != null ? proxyOutbound.getServerAddress() : null);
        profile.setServerPort(proxyOutbound != null && proxyOutbound.getServerPort() != null ? String.valueOf(proxyOutbound.getServerPort()) : null);
        profile.setPassword(proxyOutbound != null ? proxyOutbound.getPassword() : null);

        return profile;
    }
}
