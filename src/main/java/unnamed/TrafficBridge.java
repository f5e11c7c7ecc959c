package unnamed;

import android.content.Context;

import app.pridevex.vpncore.orange5gv2ray.activities.OpenVPNClient;

/**
 * Fetches one remote value from the address the native library hands out (kept in the settings by
 * {@link #start}) and reports it to a {@link ConfigListener}; like the other fetchers it goes
 * through the local proxy of the given mode when asked to.
 */
public final class TrafficBridge {

    public interface ConfigListener {
        void onError(String message);

        void onConfig(boolean success, String value);
    }

    public final Context context;
    public final RemoteFetcher fetcher;
    public ConfigListener listener;

    public TrafficBridge(Context context, String mode, boolean useProxy, VpnSettings settings) {
        this.context = context;
        this.fetcher = new RemoteFetcher(settings.getConfigSource(), mode, useProxy, new RemoteFetcher.FetchCallback() {
            @Override
            public void onFailure(String message) {
                listener.onError(message);
            }

            @Override
            public void onSuccess(String value) {
                listener.onConfig(true, value);
            }
        });
    }

    // Stores the address of the value, as SubscriptionFetcher.start does for its own
    public static void start(VpnSettings settings) {
        new Thread(() -> settings.setConfigSource(OpenVPNClient.aKiUrl())).start();
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public void requestWhenOnline() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            fetcher.startLoading();
        } else {
            listener.onError(context.getString(StringRes.NO_NETWORK));
        }
    }

    public void cancelJob() {
        fetcher.cancelLoading();
    }
}
