/*
 * Holds the state of a server list: serverIds from AppSettingsHolder, and serversCache, the
 * filtered subset paired with stored profiles. reload refreshes the ids, filters them by
 * subscription and remarks text, and resets the selection LiveData to -1. importConfig parses
 * clipboard text that contains three marker substrings and puts the new profile at the front of
 * both lists. onCleared cancels the coroutine scope's job and all speed tests.
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.util.SpeedtestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;

public final class ServerListViewModel extends AndroidViewModel {
    public String subscriptionId;
    public String remarksFilter;
    public List serverIds;
    public final Lazy cacheHelper;
    public final List serversCache;
    public final Lazy scope;
    public final Lazy selectionManager;

    public ServerListViewModel(@NotNull Application application) {
        super(application);
        this.cacheHelper = LazyKt.lazy(MmkvInitializer.INSTANCE);
        this.serverIds = AppSettingsHolder.INSTANCE.getServerIds();
        this.subscriptionId = "";
        this.remarksFilter = "";
        this.serversCache = new ArrayList();
        this.selectionManager = LazyKt.lazy(SelectionManagerInitializer.INSTANCE);
        this.scope = LazyKt.lazy(ConfigRepositoryInitializer.INSTANCE);
    }

    public final String getSubscriptionId() {
        return this.subscriptionId;
    }

    public final MutableLiveData getSelectionManager() {
        return (MutableLiveData) this.selectionManager.getValue();
    }

    @Override
    public void onCleared() {
        // getScope() builds the lazy scope here even if it was never used, just so its Job can be
        // cancelled.
        Job job = getScope().getCoroutineContext().get(Job.Key);
        if (job != null) {
            job.cancel((CancellationException) null);
        }
        SpeedtestUtil.INSTANCE.cancelAll();
        super.onCleared();
    }

    /**
     * Rebuilds serversCache from serverIds while holding this object's monitor. With both filters
     * empty, every id that has a stored profile is kept. With subscriptionId "a", only profiles
     * whose subscription id equals "a" are kept. Ids with no stored profile are always dropped.
     */
    public final synchronized void filterServers() {
        this.serversCache.clear();
        for (String serverId : (List<String>) this.serverIds) {
            ProfileItem profile = AppSettingsHolder.INSTANCE.getProfile(serverId);
            if (profile != null) {
                if (this.subscriptionId.length() <= 0 || Intrinsics.areEqual(this.subscriptionId, profile.getSubscriptionId())) {
                    // The remarks match is a case-sensitive substring test.
                    if (this.remarksFilter.length() == 0 || StringsKt.contains(profile.getRemarks(), this.remarksFilter, false)) {
                        this.serversCache.add(new ServersCache(serverId, profile));
                    }
                }
            }
        }
    }

    public final void reload() {
        this.serverIds = AppSettingsHolder.INSTANCE.getServerIds();
        filterServers();
        // postValue delivers -1 to observers later on the main thread, not synchronously.
        getSelectionManager().postValue(-1);
    }

    public final void clearAll() {
        // Only the stored profiles are removed. serverIds and serversCache keep their entries
        // until reload runs.
        AppSettingsHolder.INSTANCE.clearAllProfiles();
    }

    public final void clearServers() {
        this.serverIds.clear();
        this.serversCache.clear();
        AppSettingsHolder.INSTANCE.clearAllProfiles();
    }

    public final boolean importConfig(String clipboard, String subid, boolean selectFirst) {
        // All three substrings must be present; otherwise the method returns false without trying
        // to parse.
        if (StringsKt.contains(clipboard, StringDecoder.decode("", ""), false) && 
            StringsKt.contains(clipboard, StringDecoder.decode("", ""), false) && 
            StringsKt.contains(clipboard, StringDecoder.decode("", ""), false)) {
            
            try {
                ProfileItem config = CustomConfigParser.INSTANCE.parseCustomConfig(clipboard);
                if (config == null) {
                    return false;
                }
                
                // The profile takes the view model's current subscriptionId. The subid argument is
                // only passed to setLastSubscription.
                config.setSubscriptionId(this.subscriptionId);
                AppSettingsHolder settings = AppSettingsHolder.INSTANCE;
                // An empty key is passed in, and the key returned by saveProfile is the one used
                // for the raw text, serverIds and the cache entry.
                String key = settings.saveProfile("", config);
                settings.storeConfig(key, clipboard);
                settings.setLastSubscription(subid);
                settings.setAutoSelect(selectFirst);
                
                // The new entry goes to index 0 of both lists without running the filters, so it
                // shows even if it fails the remarks filter until the next filterServers.
                this.serverIds.add(0, key);
                this.serversCache.add(0, new ServersCache(key, config));
                return true;
                
            } catch (Exception e) {
                // Any exception gives false. Steps already done stay done: if storeConfig throws,
                // the profile saved just before it remains stored.
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public final CoroutineScope getScope() {
        return (CoroutineScope) this.scope.getValue();
    }
}
