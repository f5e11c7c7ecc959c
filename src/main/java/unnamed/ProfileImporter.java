package unnamed;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;

import java.util.List;

/**
 * Parses single or mass-import strings (subscription payloads, share links, custom configs)
 * and persists the result into {@link AppSettingsHolder}.
 */
public final class ProfileImporter {

    public static final ProfileImporter INSTANCE = new ProfileImporter();
    public static final LazyValue mmkvLazy = Lazy.of(MmkvFactory.INSTANCE);

    public final MMKV getMmkv() {
        return (MMKV) mmkvLazy.getValue();
    }

    /**
     * Imports a subscription payload line by line through {@link #importConfig}.
     *
     * @return number of lines for which {@link #importConfig} returned 0
     */
    public final int importSubscription(String text, String subscriptionId, boolean removeOld, String userAgent, boolean allowInsecure) {
        Checks.checkParam(subscriptionId, StringDecoder.decode("", ""));
        Checks.checkParam(userAgent, StringDecoder.decode("", ""));
        if (text == null) {
            return 0;
        }
        try {
            AppSettingsHolder appSettingsHolder = AppSettingsHolder.INSTANCE;
            appSettingsHolder.setUserAgent(userAgent);
            appSettingsHolder.setAllowInsecure(allowInsecure);
            if (!TextUtils.isEmpty(subscriptionId) && !removeOld) {
                MMKV mmkv = this.getMmkv();
                String selectedKey = mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null;
                if (selectedKey == null) {
                    selectedKey = "";
                }
                ProfileItem previouslySelected = appSettingsHolder.findProfile(selectedKey);
                if (previouslySelected != null) {
                    Checks.areEqual(previouslySelected.getSubscriptionId(), subscriptionId);
                }
            }
            if (!removeOld) {
                appSettingsHolder.removeSubscriptionProfiles(subscriptionId);
            }
            List lines = ListUtils.nonBlank(StringUtils.lines(text));
            int savedCount = 0;
            for (Object line : lines) {
                int response = ProfileImporter.INSTANCE.importConfig((String) line, subscriptionId, false);
                if (response == 0) {
                    savedCount++;
                }
            }
            return savedCount;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Imports a payload line by line as share links, or hands it to {@link #importConfigs}
     * when it contains all three markers.
     *
     * @return number of imported profiles
     */
    public final int importConfig(String text, String subscriptionId, boolean removeOld) {
        Checks.checkParam(subscriptionId, StringDecoder.decode("", ""));
        if (text == null) {
            return 0;
        }
        try {
            if (StringUtils.contains(text, StringDecoder.decode("", ""), false, 2, null)
                    && StringUtils.contains(text, StringDecoder.decode("", ""), false, 2, null)
                    && StringUtils.contains(text, StringDecoder.decode("", ""), false, 2, null)) {
                return this.importConfigs(text, subscriptionId);
            }
            ProfileItem prevSelected = null;
            if (!TextUtils.isEmpty(subscriptionId) && !removeOld) {
                AppSettingsHolder appSettingsHolder = AppSettingsHolder.INSTANCE;
                String executionTag = appSettingsHolder.getSelectedProfileKey();
                ProfileItem profileItem = appSettingsHolder.findProfile(executionTag != null ? executionTag : "");
                if (profileItem != null && Checks.areEqual(profileItem.getSubscriptionId(), subscriptionId)) {
                    prevSelected = profileItem;
                }
            }
            if (!removeOld) {
                AppSettingsHolder.INSTANCE.removeSubscriptionProfiles(subscriptionId);
            }
            AppSettingsHolder appSettingsHolder2 = AppSettingsHolder.INSTANCE;
            SubscriptionItem subItem = appSettingsHolder2.getSubscription(subscriptionId);
            List lines = ListUtils.nonBlank(StringUtils.lines(text));
            int importedCount = 0;
            for (Object line : lines) {
                int imported = ProfileImporter.INSTANCE.importShareLink((String) line, subscriptionId, subItem, prevSelected);
                if (imported == 0) {
                    importedCount++;
                }
            }
            return importedCount;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Parses one share link and saves it. Returns 0 when saved, -1 when filtered out or on error,
     * otherwise a {@link StringRes} code.
     */
    public final int importShareLink(String uri, String subscriptionId, SubscriptionItem subItem, ProfileItem prevSelected) {
        try {
            if (uri == null || TextUtils.isEmpty(uri)) {
                return StringRes.EMPTY_CONTENT;
            }
            ProfileItem profileItem = null;
            if (StringPrefixUtils.startsWith(uri, EConfigType.VMESS.getProtocolScheme(), false, 2, null)) {
                profileItem = VmessParser.INSTANCE.parseVmessQr(uri);
            } else if (StringPrefixUtils.startsWith(uri, EConfigType.SHADOWSOCKS.getProtocolScheme(), false, 2, null)) {
                profileItem = ShadowsocksParser.INSTANCE.parseUri(uri);
            } else if (StringPrefixUtils.startsWith(uri, EConfigType.SOCKS.getProtocolScheme(), false, 2, null)) {
                profileItem = SocksProfileParser.INSTANCE.parseUri(uri);
            } else if (StringPrefixUtils.startsWith(uri, EConfigType.TROJAN.getProtocolScheme(), false, 2, null)) {
                profileItem = TrojanUriParser.INSTANCE.parseUri(uri);
            } else if (StringPrefixUtils.startsWith(uri, EConfigType.VLESS.getProtocolScheme(), false, 2, null)) {
                profileItem = VlessParser.instance.parseVlessUri(uri);
            } else if (StringPrefixUtils.startsWith(uri, EConfigType.WIREGUARD.getProtocolScheme(), false, 2, null)) {
                profileItem = WireGuardParser.INSTANCE.parseWireGuardUri(uri);
            } else if (StringPrefixUtils.startsWith(uri, EConfigType.HYSTERIA2.getProtocolScheme(), false, 2, null)
                    || StringPrefixUtils.startsWith(uri, StringDecoder.decode("", ""), false, 2, null)) {
                profileItem = ConfigConverter.INSTANCE.convert(uri);
            }
            if (profileItem == null) {
                return StringRes.UNSUPPORTED_FORMAT;
            }
            if ((subItem != null ? subItem.getFilter() : null) != null) {
                CharSequence filter = subItem.getFilter();
                String filterPattern;
                if (filter != null && filter.length() > 0 && profileItem.getRemarks().length() > 0
                        && !new RegexFilter((filterPattern = subItem.getFilter()) == null ? "" : filterPattern).matches(profileItem.getRemarks())) {
                    return -1;
                }
            }
            profileItem.setSubscriptionId(subscriptionId);
            String token = AppSettingsHolder.INSTANCE.saveProfile("", profileItem);
            if (prevSelected != null) {
                if (Checks.areEqual(profileItem.getServer(), prevSelected.getServer())) {
                    if (Checks.areEqual(profileItem.getServerPort(), prevSelected.getServerPort())) {
                        AppSettingsHolder.INSTANCE.removeProfile(token);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Imports custom configs (a JSON array or a single config) or a WireGuard config.
     *
     * @return number of saved profiles, or a {@link StringRes} code for an unparsable WireGuard config
     */
    public final int importConfigs(String text, String subscriptionId) {
        Checks.checkParam(subscriptionId, StringDecoder.decode("", ""));
        if (text == null) {
            return 0;
        }
        if (StringUtils.contains(text, StringDecoder.decode("", ""), false, 2, null)
                && StringUtils.contains(text, StringDecoder.decode("", ""), false, 2, null)
                && StringUtils.contains(text, StringDecoder.decode("", ""), false, 2, null)) {
            try {
                Object[] jsonObject = (Object[]) JsonParser.INSTANCE.fromJson(text, Object[].class);
                boolean isEmpty = jsonObject.length == 0;
                if (!isEmpty) {
                    List configs = ArrayUtils.asList(jsonObject);
                    int size = configs.size();
                    int importedCount = 0;
                    for (int step = 0; step < size; step++) {
                        Object entry = configs.get(step);
                        ProfileItem profileItem = CustomConfigParser.INSTANCE.parseCustomConfig(text);
                        if (profileItem != null) {
                            profileItem.setSubscriptionId(subscriptionId);
                            String token = AppSettingsHolder.INSTANCE.saveProfile("", profileItem);
                            String configJson = JsonParser.INSTANCE.toJson(entry);
                            AppSettingsHolder.INSTANCE.storeConfig(token, configJson != null ? configJson : "");
                            importedCount++;
                        }
                    }
                    return importedCount;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ProfileItem profileItem = CustomConfigParser.INSTANCE.parseCustomConfig(text);
                if (profileItem == null) {
                    return 0;
                }
                profileItem.setSubscriptionId(subscriptionId);
                String token = AppSettingsHolder.INSTANCE.saveProfile("", profileItem);
                AppSettingsHolder.INSTANCE.storeConfig(token, text);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        if (StringPrefixUtils.startsWith(text, StringDecoder.decode("", ""), false, 2, null)
                && StringUtils.contains(text, StringDecoder.decode("", ""), false, 2, null)) {
            try {
                ProfileItem profileItem = WireGuardParser.INSTANCE.parseWireGuardConfig(text);
                if (profileItem == null) {
                    return StringRes.UNSUPPORTED_FORMAT;
                }
                String token = AppSettingsHolder.INSTANCE.saveProfile("", profileItem);
                AppSettingsHolder.INSTANCE.storeConfig(token, text);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return 0;
    }
}
