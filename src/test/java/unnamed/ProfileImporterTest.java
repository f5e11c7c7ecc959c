/*
 * Tests ProfileImporter against the shared AppSettingsHolder store, emptied before each test. A
 * share link, a JSON array of configs and a subscription payload are imported, and the stored
 * profiles are read back through the server id list. importShareLink returns 0 on success and an
 * error code such as StringRes.EMPTY_CONTENT on empty input. importConfig and importSubscription
 * return how many profiles they stored. Profiles of other subscriptions must survive a
 * subscription import.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileImporterTest {
    /**
     * A full JSON config with one trojan outbound. CONFIG_B copies it with remarks B and server
     * b.example.org, and ServerListViewModelTest reuses CONFIG_A.
     */
    static final String CONFIG_A = "{\"remarks\":\"A\",\"outbounds\":[{\"protocol\":\"trojan\",\"settings\":"
            + "{\"servers\":[{\"address\":\"a.example.org\",\"port\":443,\"password\":\"pa\"}]}}]}";
    private static final String CONFIG_B = CONFIG_A.replace("\"A\"", "\"B\"").replace("a.example", "b.example");

    private final AppSettingsHolder store = AppSettingsHolder.INSTANCE;

    /**
     * The store is a singleton, so profiles left from earlier tests would skew the order and the
     * counts.
     */
    @Before
    public void emptyStore() {
        store.clearAllProfiles();
    }

    /**
     * Remarks follow the order of getServerIds, so assertions on this list also check insertion
     * order.
     */
    private List<String> storedRemarks() {
        List<String> remarks = new ArrayList<>();
        for (String key : store.getServerIds()) {
            remarks.add(store.getProfile(key).getRemarks());
        }
        return remarks;
    }

    @Test
    public void shareLinkIsParsedAndStoredUnderItsSubscription() {
        assertEquals(0, ProfileImporter.INSTANCE.importShareLink(
                "vless://uuid-5@vl.example.org:443?security=tls&type=ws#Stored", "sub1", null, null));
        String key = store.getServerIds().get(0);
        ProfileItem stored = store.getProfile(key);
        assertEquals(EConfigType.VLESS, stored.getConfigType());
        assertEquals(List.of("Stored", "sub1", "vl.example.org", "uuid-5"),
                List.of(stored.getRemarks(), stored.getSubscriptionId(), stored.getServer(), stored.getPassword()));
        assertEquals(stored, ProfileHelper.INSTANCE.findProfileByRemarks("Stored"));
        // Empty input is refused with EMPTY_CONTENT rather than the 0 returned on success.
        assertEquals(StringRes.EMPTY_CONTENT, ProfileImporter.INSTANCE.importShareLink("", "sub1", null, null));
    }

    @Test
    public void theSelectedServerStillInTheNewPayloadIsKeptAndSelected() {
        String link = "vless://uuid-6@vl.example.org:443?security=tls&type=ws#Kept";
        ProfileImporter.INSTANCE.importShareLink(link, "sub4", null, null);
        ProfileItem selected = store.getProfile(store.getServerIds().get(0));
        // the update: the subscription's old profiles go, its lines come back
        store.removeSubscriptionProfiles("sub4");
        // The last argument is the profile selected before the update. The selected key must
        // afterwards equal the only stored key, meaning the re-imported profile was selected.
        assertEquals(0, ProfileImporter.INSTANCE.importShareLink(link, "sub4", null, selected));
        assertEquals(List.of("Kept"), storedRemarks());
        assertEquals(store.getServerIds().get(0), store.getSelectedProfileKey());
    }

    @Test
    public void jsonArrayImportsEachConfigWithItsOwnJson() {
        // Each array element is stored as its own profile, with its own JSON kept under its key;
        // so B's stored JSON parses back to b.example.org.
        assertEquals(2, ProfileImporter.INSTANCE.importConfig("[" + CONFIG_A + "," + CONFIG_B + "]", "sub2", false));
        assertEquals(List.of("A", "B"), storedRemarks());
        String keyB = store.getServerIds().get(1);
        assertEquals("b.example.org", store.getProfile(keyB).getServer());
        assertEquals("b.example.org", CustomConfigParser.INSTANCE.parseCustomConfig(store.getConfigJson(keyB)).getServer());
    }

    @Test
    public void subscriptionReplacesItsOldProfilesKeepsEveryLineAndCountsThem() {
        ProfileItem old = ProfileItem.Companion.create(EConfigType.CUSTOM);
        old.setSubscriptionId("sub3");
        old.setRemarks("old");
        // Two profiles in different subscriptions: only the one in sub3 should be replaced by the
        // import.
        store.saveProfile("", old);
        ProfileItem other = ProfileItem.Companion.create(EConfigType.CUSTOM);
        other.setSubscriptionId("other");
        other.setRemarks("other");
        store.saveProfile("", other);

        // The payload is two configs separated by a newline. Both are counted, old is removed, and
        // other keeps its place ahead of them.
        assertEquals(2, ProfileImporter.INSTANCE.importSubscription(CONFIG_A + "\n" + CONFIG_B, "sub3", false, "ua", false));
        assertEquals(List.of("other", "A", "B"), storedRemarks());
        // An unknown key gives null config JSON.
        assertNull(store.getConfigJson("missing"));
    }
}
