package unnamed;

import android.app.Application;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.util.SpeedtestUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ServerListViewModel extends BaseViewModel {
    public String subscriptionId;
    public String remarksFilter;
    public List serverIds;
    public final LazyValue cacheHelper;
    public final List serversCache;
    public final LazyValue configRepository;
    public final LazyValue cacheHelper2;

    public ServerListViewModel(@NotNull Application application) {
        super(application);
        this.cacheHelper = Dc.a(MmkvInitializer.INSTANCE);
        this.serverIds = AppSettingsHolder.INSTANCE.getServerIds();
        this.subscriptionId = "";
        this.remarksFilter = "";
        this.serversCache = new ArrayList();
        this.cacheHelper2 = Dc.a(SelectionManagerInitializer.INSTANCE);
        this.configRepository = Dc.a(ConfigRepositoryInitializer.INSTANCE);
    }

    public final String getSubscriptionId() {
        return this.subscriptionId;
    }

    public final SelectionState getSelectionManager() {
        return (SelectionState) this.cacheHelper2.getValue();
    }

    @Override
    public void onCleared() {
        BackgroundJob job = (BackgroundJob) getRepository().getContext().get(BackgroundJob.KEY);
        if (job != null) {
            JobCancellation.cancel(job, null, 1, null);
        }
        SpeedtestUtil.INSTANCE.cancelAll();
        super.onCleared();
    }

    public final synchronized void filterServers() {
        this.serversCache.clear();
        for (String serverId : (List<String>) this.serverIds) {
            ProfileItem profile = AppSettingsHolder.INSTANCE.getProfile(serverId);
            if (profile != null) {
                if (this.subscriptionId.length() <= 0 || Checks.areEqual(this.subscriptionId, profile.getSubscriptionId())) {
                    if (this.remarksFilter.length() == 0 || StringUtils.contains(profile.getRemarks(), this.remarksFilter, false, 2, null)) {
                        this.serversCache.add(new ServersCache(serverId, profile));
                    }
                }
            }
        }
    }

    public final void reload() {
        this.serverIds = AppSettingsHolder.INSTANCE.getServerIds();
        filterServers();
        getSelectionManager().select(-1);
    }

    public final void clearAll() {
        AppSettingsHolder.INSTANCE.clearAllProfiles();
    }

    public final void clearServers() {
        this.serverIds.clear();
        this.serversCache.clear();
        AppSettingsHolder.INSTANCE.removeAll();
    }

    public final boolean importConfig(String clipboard, String subid, boolean selectFirst) {
        if (StringUtils.contains(clipboard, StringDecoder.decode("", ""), false, 2, null) && 
            StringUtils.contains(clipboard, StringDecoder.decode("", ""), false, 2, null) && 
            StringUtils.contains(clipboard, StringDecoder.decode("", ""), false, 2, null)) {
            
            try {
                ProfileItem config = CustomConfigParser.INSTANCE.parseCustomConfig(clipboard);
                if (config == null) {
                    return false;
                }
                
                config.setSubscriptionId(this.subscriptionId);
                AppSettingsHolder settings = AppSettingsHolder.INSTANCE;
                String key = settings.addProfile("", config);
                settings.saveProfile(key, clipboard);
                settings.setLastSubscription(subid);
                settings.setAutoSelect(selectFirst);
                
                this.serverIds.add(0, key);
                this.serversCache.add(0, new ServersCache(key, config));
                return true;
                
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public final ApiScope getRepository() {
        return (ApiScope) this.configRepository.getValue();
    }
}
