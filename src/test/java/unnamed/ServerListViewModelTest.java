/*
 * Tests ServerListViewModel over the shared AppSettingsHolder store. reload keeps only profiles of
 * the chosen subscription whose remarks contain the filter text. importConfig stores a JSON config
 * and puts it first in both lists. onCleared cancels the job of the model's coroutine scope.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.ServersCache;

import kotlinx.coroutines.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerListViewModelTest {

    /**
     * Saves a VLESS profile under an empty key.
     */
    private static void save(String subscriptionId, String remarks) {
        ProfileItem profile = ProfileItem.Companion.create(EConfigType.VLESS);
        profile.setSubscriptionId(subscriptionId);
        profile.setRemarks(remarks);
        AppSettingsHolder.INSTANCE.saveProfile("", profile);
    }

    @Test
    public void listFiltersImportsAConfigFirstAndStopsItsJobWhenCleared() {
        AppSettingsHolder.INSTANCE.clearAllProfiles();
        // Of the three profiles only alpha passes both filters: beta lacks "alp" and alpha 2 is in
        // another subscription.
        save("sub", "alpha");
        save("sub", "beta");
        save("other", "alpha 2");
        ServerListViewModel model = new ServerListViewModel(RuntimeEnvironment.getApplication());
        model.subscriptionId = "sub";
        model.remarksFilter = "alp";
        model.reload();
        // Idling the main looper lets any work that reload posted there run before the cache is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(-1), model.getSelectionManager().getValue());
        assertEquals(1, model.serversCache.size());
        assertEquals("alpha", ((ServersCache) model.serversCache.get(0)).getProfile().getRemarks());

        // The imported config lands at index 0 of both serverIds and serversCache, and its raw
        // JSON is kept unchanged under its key.
        assertTrue(model.importConfig(ProfileImporterTest.CONFIG_A, "sub", true));
        String key = (String) model.serverIds.get(0);
        assertEquals("A", ((ServersCache) model.serversCache.get(0)).getProfile().getRemarks());
        assertEquals(ProfileImporterTest.CONFIG_A, AppSettingsHolder.INSTANCE.getConfigJson(key));
        assertEquals("a.example.org", AppSettingsHolder.INSTANCE.getProfile(key).getServer());

        // The job is fetched before onCleared so that its cancelled state can be checked
        // afterwards.
        Job job = (Job) model.getScope().getCoroutineContext().get(Job.Key);
        model.onCleared();
        assertTrue(job.isCancelled());
    }
}
