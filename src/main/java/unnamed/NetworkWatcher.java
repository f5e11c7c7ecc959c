/*
 * Listens for networks that have internet and are not VPNs, and passes each network that appears
 * or disappears to onNetworkAvailable or onNetworkLost. Those hooks do nothing here and are meant
 * to be overridden. start registers the single callback object, and stop unregisters that same
 * object.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/** Watches the device's networks with internet (VPNs aside) and reports each one that comes or goes. */
public class NetworkWatcher {
    public final Context context;

    /**
     * The callback is kept in a field so that stop can unregister exactly the object that start
     * registered.
     */
    public final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            onNetworkAvailable(network);
        }

        @Override
        public void onLost(Network network) {
            onNetworkLost(network);
        }
    };

    public NetworkWatcher(Context context) {
        this.context = context;
    }

    public final ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Hooks for the subclass
    public void onNetworkAvailable(Object network) {
    }

    public void onNetworkLost(Object network) {
    }

    public final void start() {
        getConnectivityManager().registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build(), callback);
    }

    public final void stop() {
        try {
            getConnectivityManager().unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
    }
}
