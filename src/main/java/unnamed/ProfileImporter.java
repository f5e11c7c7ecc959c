/*
 * Turns pasted or downloaded text into saved profiles in AppSettingsHolder. importSubscription
 * stores the user agent and insecure flag, then feeds each distinct line to importConfig.
 * importConfig sends text that carries three markers to importConfigs for JSON or WireGuard
 * configs, and passes every other line to importShareLink, which picks a parser by URI scheme,
 * applies the subscription's remarks filter and saves the profile. Before it clears a
 * subscription, importConfig remembers the selected profile, so a re-imported profile with the
 * same server and port takes over the selection. Results are counts of saved profiles, or
 * StringRes codes or -1 from the lower levels.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Parses single or mass-import strings (subscription payloads, share links, custom configs)
 * and persists the result into {@link AppSettingsHolder}.
 */
public final class ProfileImporter {

    public static final ProfileImporter INSTANCE = new ProfileImporter();
    /**
     * Opened on the first getMmkv call through MmkvFactory; Kotlin's default lazy is synchronized,
     * so concurrent first calls still build one store.
     */
    public static final Lazy mmkvLazy = LazyKt.lazy(MmkvFactory.INSTANCE);

    public final MMKV getMmkv() {
        // The cast is needed because the Lazy is raw; later calls return the same store.
        return (MMKV) mmkvLazy.getValue();
    }

    /**
     * Imports a subscription payload line by line through {@link #importConfig}.
     *
     * @return number of imported profiles
     */
    public final int importSubscription(String text, String subscriptionId, boolean removeOld, String userAgent, boolean allowInsecure) {
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(userAgent, StringDecoder.decode("", ""));
        // Null text returns 0 before any setting is touched.
        if (text == null) {
            return 0;
        }
        try {
            // The user agent and insecure flag go into the shared holder before any line is
            // parsed, and they stay set after this method returns.
            AppSettingsHolder appSettingsHolder = AppSettingsHolder.INSTANCE;
            appSettingsHolder.setUserAgent(userAgent);
            appSettingsHolder.setAllowInsecure(allowInsecure);
            if (!TextUtils.isEmpty(subscriptionId) && !removeOld) {
                MMKV mmkv = this.getMmkv();
                // A null store or a missing key falls back to the empty key for the lookup below.
                String selectedKey = mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null;
                if (selectedKey == null) {
                    selectedKey = "";
                }
                ProfileItem previouslySelected = appSettingsHolder.getProfile(selectedKey);
                if (previouslySelected != null) {
                    Intrinsics.areEqual(previouslySelected.getSubscriptionId(), subscriptionId);
                }
            }
            // The subscription's old profiles are cleared here when removeOld is false, once for
            // the whole text and before any line is saved.
            if (!removeOld) {
                appSettingsHolder.removeSubscriptionProfiles(subscriptionId);
            }
            // Lines are split on any line break and deduplicated in first-seen order, so "a\nb\na"
            // becomes two lines, a then b.
            List lines = CollectionsKt.distinct(StringsKt.lines(text));
            int savedCount = 0;
            for (Object line : lines) {
                // Passing true makes importConfig skip its own selection lookup and removal, so
                // clearing happens only once, above.
                int imported = ProfileImporter.INSTANCE.importConfig((String) line, subscriptionId, true);
                // Only positive results are added; a line that returns zero or a negative code
                // adds nothing.
                if (imported > 0) {
                    savedCount += imported;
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
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        if (text == null) {
            return 0;
        }
        try {
            // Text holding all three markers goes whole to importConfigs, which skips the line
            // split, the removal and the selected-profile capture below.
            if (StringsKt.contains(text, StringDecoder.decode("", ""), false)
                    && StringsKt.contains(text, StringDecoder.decode("", ""), false)
                    && StringsKt.contains(text, StringDecoder.decode("", ""), false)) {
                return this.importConfigs(text, subscriptionId);
            }
            ProfileItem prevSelected = null;
            // The selected profile is captured only for a non-empty subscription id with removeOld
            // false, and only when it belongs to this subscription; it is read before the removal
            // below runs, and its server and port are later compared in importShareLink.
            if (!TextUtils.isEmpty(subscriptionId) && !removeOld) {
                AppSettingsHolder appSettingsHolder = AppSettingsHolder.INSTANCE;
                String selectedKey = appSettingsHolder.getSelectedProfileKey();
                ProfileItem profileItem = appSettingsHolder.getProfile(selectedKey != null ? selectedKey : "");
                if (profileItem != null && Intrinsics.areEqual(profileItem.getSubscriptionId(), subscriptionId)) {
                    prevSelected = profileItem;
                }
            }
            if (!removeOld) {
                AppSettingsHolder.INSTANCE.removeSubscriptionProfiles(subscriptionId);
            }
            AppSettingsHolder appSettingsHolder = AppSettingsHolder.INSTANCE;
            // Read once and shared by every line, which uses its remarks filter.
            SubscriptionItem subItem = appSettingsHolder.getSubscription(subscriptionId);
            List lines = CollectionsKt.distinct(StringsKt.lines(text));
            int importedCount = 0;
            for (Object line : lines) {
                int imported = ProfileImporter.INSTANCE.importShareLink((String) line, subscriptionId, subItem, prevSelected);
                // Only a return of 0 means a saved profile; -1 for filtered lines and StringRes
                // codes are not counted. For example, three lines with one saved and two filtered
                // return 1.
                if (imported == 0) {
                    importedCount++;
                }
            }
            return importedCount;
        } catch (Exception e) {
            // A failure prints the stack trace and returns 0, while profiles already saved stay
            // saved.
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
            // Null or empty input yields EMPTY_CONTENT before any parser runs.
            if (uri == null || TextUtils.isEmpty(uri)) {
                return StringRes.EMPTY_CONTENT;
            }
            ProfileItem profileItem = null;
            // Prefixes are compared case-sensitively in this order, and the first matching scheme
            // picks the parser.
            if (StringsKt.startsWith(uri, EConfigType.VMESS.getProtocolScheme(), false)) {
                profileItem = VmessParser.instance.parseVmessQr(uri);
            } else if (StringsKt.startsWith(uri, EConfigType.SHADOWSOCKS.getProtocolScheme(), false)) {
                profileItem = ShadowsocksParser.INSTANCE.parseUri(uri);
            } else if (StringsKt.startsWith(uri, EConfigType.SOCKS.getProtocolScheme(), false)) {
                profileItem = SocksProfileParser.INSTANCE.parseUri(uri);
            } else if (StringsKt.startsWith(uri, EConfigType.TROJAN.getProtocolScheme(), false)) {
                profileItem = TrojanUriParser.INSTANCE.parseUri(uri);
            } else if (StringsKt.startsWith(uri, EConfigType.VLESS.getProtocolScheme(), false)) {
                profileItem = VlessParser.instance.parseVlessUri(uri);
            } else if (StringsKt.startsWith(uri, EConfigType.WIREGUARD.getProtocolScheme(), false)) {
                profileItem = WireGuardParser.INSTANCE.parseWireGuardUri(uri);
            } else if (StringsKt.startsWith(uri, EConfigType.HYSTERIA2.getProtocolScheme(), false)
                    || StringsKt.startsWith(uri, StringDecoder.decode("", ""), false)) {
                // Hysteria2 links and one further prefix both go through ConfigConverter.
                profileItem = ConfigConverter.INSTANCE.convert(uri);
            }
            // An unknown scheme and a parser that returns null both yield UNSUPPORTED_FORMAT.
            if (profileItem == null) {
                return StringRes.UNSUPPORTED_FORMAT;
            }
            if ((subItem != null ? subItem.getFilter() : null) != null) {
                CharSequence filter = subItem.getFilter();
                String filterPattern;
                // The filter applies only when both the filter and the remarks are non-empty, and
                // Regex.matches needs the whole remarks to match. Filter "HK.*" keeps "HK 01" but
                // drops "US HK", and a profile with empty remarks always passes.
                if (filter != null && filter.length() > 0 && profileItem.getRemarks().length() > 0
                        && !new Regex((filterPattern = subItem.getFilter()) == null ? "" : filterPattern).matches(profileItem.getRemarks())) {
                    return -1;
                }
            }
            // The subscription id is set before saving, so the stored profile is tied to its
            // subscription.
            profileItem.setSubscriptionId(subscriptionId);
            // The key returned by saveProfile is the one written as the selection below.
            String key = AppSettingsHolder.INSTANCE.saveProfile("", profileItem);
            if (prevSelected != null) {
                // When the previous selection had the same server and port, the selection key is
                // pointed at the new profile; if several lines match, the last one saved wins.
                if (Intrinsics.areEqual(profileItem.getServer(), prevSelected.getServer())) {
                    if (Intrinsics.areEqual(profileItem.getServerPort(), prevSelected.getServerPort())) {
                        AppSettingsHolder.INSTANCE.getSettings().encode(AppSettingsHolder.KEY_SELECTED_PROFILE, key);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            // Any exception prints its trace and falls through to -1.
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
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        if (text == null) {
            return 0;
        }
        // Text holding all three markers is treated as custom config JSON, first as an array and
        // then as one config.
        if (StringsKt.contains(text, StringDecoder.decode("", ""), false)
                && StringsKt.contains(text, StringDecoder.decode("", ""), false)
                && StringsKt.contains(text, StringDecoder.decode("", ""), false)) {
            try {
                // A single object instead of an array throws here, and the catch below falls
                // through to the single-config attempt.
                Object[] jsonArray = (Object[]) JsonSerializer.INSTANCE.fromJson(text, Object[].class);
                boolean isEmpty = jsonArray.length == 0;
                // An empty array also falls through to the single-config attempt rather than
                // returning 0.
                if (!isEmpty) {
                    List configs = ArraysKt.asList(jsonArray);
                    int size = configs.size();
                    int importedCount = 0;
                    for (int step = 0; step < size; step++) {
                        Object entry = configs.get(step);
                        // Each element is serialized back to JSON and parsed on its own; elements
                        // that parse to null are skipped and not counted.
                        ProfileItem profileItem = CustomConfigParser.INSTANCE.parseCustomConfig(JsonSerializer.INSTANCE.toJson(entry));
                        if (profileItem != null) {
                            profileItem.setSubscriptionId(subscriptionId);
                            String key = AppSettingsHolder.INSTANCE.saveProfile("", profileItem);
                            String configJson = JsonSerializer.INSTANCE.toJson(entry);
                            // The element's own JSON is stored under the new key, or an empty
                            // string if serialization gives null.
                            AppSettingsHolder.INSTANCE.storeConfig(key, configJson != null ? configJson : "");
                            importedCount++;
                        }
                    }
                    return importedCount;
                }
            } catch (Exception e) {
                // If an element throws, profiles saved before it stay, and the whole text is then
                // tried once more as a single config.
                e.printStackTrace();
            }
            try {
                // The whole text is parsed as one config and stored verbatim under the new key; a
                // null result from the parser returns 0.
                ProfileItem profileItem = CustomConfigParser.INSTANCE.parseCustomConfig(text);
                if (profileItem == null) {
                    return 0;
                }
                profileItem.setSubscriptionId(subscriptionId);
                String key = AppSettingsHolder.INSTANCE.saveProfile("", profileItem);
                AppSettingsHolder.INSTANCE.storeConfig(key, text);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        // Otherwise, text that starts with one marker and contains another is read as a WireGuard
        // config file.
        if (StringsKt.startsWith(text, StringDecoder.decode("", ""), false)
                && StringsKt.contains(text, StringDecoder.decode("", ""), false)) {
            try {
                ProfileItem profileItem = WireGuardParser.INSTANCE.parseWireGuardConfig(text);
                if (profileItem == null) {
                    // An unparsable WireGuard config returns UNSUPPORTED_FORMAT instead of 0.
                    return StringRes.UNSUPPORTED_FORMAT;
                }
                String key = AppSettingsHolder.INSTANCE.saveProfile("", profileItem);
                AppSettingsHolder.INSTANCE.storeConfig(key, text);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        // Text that matches neither shape imports nothing.
        return 0;
    }
}
