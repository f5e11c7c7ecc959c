/*
 * Keeps profiles in MMKV. Each profile's JSON goes in the ID_PROFILES store under its key, and its
 * raw config text goes in ID_CONFIGS under the same key. The display order is kept as a JSON
 * string array under KEY_SERVER_IDS in the settings store. saveProfile and removeProfile keep that
 * key list in step with the profile store, and readers take getServerIds and then call getProfile
 * for each key. Every store is opened in multi-process mode, so separate processes of the app see
 * the same data.
 */
package unnamed;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.SubscriptionItem;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The profile store and the settings of the v2ray side, kept in MMKV: profiles as JSON by key,
 * raw configs beside them, the ordered key list in the settings store.
 */
public final class AppSettingsHolder {
    public static final AppSettingsHolder INSTANCE = new AppSettingsHolder();

    public static final String ID_PROFILES = "ID_PROFILES";
    public static final String ID_CONFIGS = "ID_CONFIGS";
    public static final String ID_SUBSCRIPTIONS = "ID_SUBSCRIPTIONS";
    public static final String KEY_SERVER_IDS = "KEY_SERVER_IDS";
    public static final String KEY_SELECTED_PROFILE = "KEY_SELECTED_PROFILE";
    public static final String KEY_RULESETS = "KEY_RULESETS";
    public static final String KEY_USER_AGENT = "KEY_USER_AGENT";
    public static final String KEY_ALLOW_INSECURE = "KEY_ALLOW_INSECURE";
    public static final String KEY_LAST_SUBSCRIPTION = "KEY_LAST_SUBSCRIPTION";
    public static final String KEY_AUTO_SELECT = "KEY_AUTO_SELECT";

    /**
     * Opened by id on every call rather than held in a field.
     */
    private MMKV profiles() {
        return MMKV.mmkvWithID(ID_PROFILES, MMKV.MULTI_PROCESS_MODE);
    }

    private MMKV configs() {
        return MMKV.mmkvWithID(ID_CONFIGS, MMKV.MULTI_PROCESS_MODE);
    }

    /** The settings store, the one {@link MmkvFactory} opens. */
    public final MMKV getSettings() {
        return MmkvFactory.INSTANCE.invoke();
    }

    /** A copy of the ordered profile keys. */
    public final List<String> getServerIds() {
        String json = getSettings().decodeString(KEY_SERVER_IDS);
        if (json == null) {
            return new ArrayList<>();
        }
        // The stored array is copied into an ArrayList that callers can change. Changes reach
        // storage only through setServerIds, which is private.
        return new ArrayList<>(Arrays.asList((String[]) JsonSerializer.INSTANCE.fromJson(json, String[].class)));
    }

    private void setServerIds(List<String> ids) {
        getSettings().encode(KEY_SERVER_IDS, JsonSerializer.INSTANCE.toJson(ids));
    }

    public final ProfileItem getProfile(String key) {
        String json = profiles().decodeString(key);
        return json == null ? null : (ProfileItem) JsonSerializer.INSTANCE.fromJson(json, ProfileItem.class);
    }

    public final String getSelectedProfileKey() {
        return getSettings().decodeString(KEY_SELECTED_PROFILE);
    }

    /** Saves the profile under the key, or under a new key when it is empty; returns the key. */
    public final String saveProfile(String key, ProfileItem profile) {
        // A new key is a random UUID with its dashes removed, giving 32 hex characters.
        if (key.isEmpty()) {
            key = UUID.randomUUID().toString().replace("-", "");
        }
        profiles().encode(key, JsonSerializer.INSTANCE.toJson(profile));
        // Only a key not yet listed is appended, so re-saving an existing profile keeps its place
        // in the order.
        List<String> ids = getServerIds();
        if (!ids.contains(key)) {
            ids.add(key);
            setServerIds(ids);
        }
        return key;
    }

    /** Keeps the raw config text of a profile. */
    public final void storeConfig(String key, String json) {
        configs().encode(key, json);
    }

    public final String getConfigJson(String key) {
        return configs().decodeString(key);
    }

    /**
     * Removes the key from both stores and from the order list. A key that is absent in any of
     * them leaves that part unchanged.
     */
    public final void removeProfile(String key) {
        profiles().removeValueForKey(key);
        configs().removeValueForKey(key);
        List<String> ids = getServerIds();
        ids.remove(key);
        setServerIds(ids);
    }

    public final void removeSubscriptionProfiles(String subscriptionId) {
        // Loops over the copy returned by getServerIds, so removeProfile rewriting the stored list
        // does not disturb the loop. Each removal reads and writes the whole list again.
        for (String key : getServerIds()) {
            ProfileItem profile = getProfile(key);
            if (profile != null && subscriptionId.equals(profile.getSubscriptionId())) {
                removeProfile(key);
            }
        }
    }

    public final void clearAllProfiles() {
        profiles().clearAll();
        configs().clearAll();
        setServerIds(new ArrayList<>());
    }

    public final SubscriptionItem getSubscription(String subscriptionId) {
        // Subscriptions live in their own store. The method returns null when the id has no entry.
        String json = MMKV.mmkvWithID(ID_SUBSCRIPTIONS, MMKV.MULTI_PROCESS_MODE).decodeString(subscriptionId);
        return json == null ? null : (SubscriptionItem) JsonSerializer.INSTANCE.fromJson(json, SubscriptionItem.class);
    }

    public final List<RulesetItem> getRulesets() {
        String json = getSettings().decodeString(KEY_RULESETS);
        // Unlike getServerIds, this returns null when nothing is stored. The list it returns is
        // fixed-size, so callers cannot add or remove items.
        return json == null ? null : Arrays.asList((RulesetItem[]) JsonSerializer.INSTANCE.fromJson(json, RulesetItem[].class));
    }

    /**
     * This and the setters below write straight into the settings store; no getter in this class
     * reads them back.
     */
    public final void setUserAgent(String userAgent) {
        getSettings().encode(KEY_USER_AGENT, userAgent);
    }

    public final void setAllowInsecure(boolean allowInsecure) {
        getSettings().encode(KEY_ALLOW_INSECURE, allowInsecure);
    }

    public final void setLastSubscription(String subscriptionId) {
        getSettings().encode(KEY_LAST_SUBSCRIPTION, subscriptionId);
    }

    public final void setAutoSelect(boolean autoSelect) {
        getSettings().encode(KEY_AUTO_SELECT, autoSelect);
    }
}
