package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.util.Objects;

/** The device's network at one moment: the network with internet (VPNs aside) that is up, or none. */
public final class ServiceState {
    public final String network;

    public ServiceState(String network) {
        this.network = network;
    }

    // The active network when it is not a VPN, otherwise the first other network with internet
    public static ServiceState of(ConnectivityManager cm) {
        Network active = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? cm.getActiveNetwork() : null;
        if (isUsable(cm, active)) {
            return new ServiceState(active.toString());
        }
        for (Network network : cm.getAllNetworks()) {
            if (isUsable(cm, network)) {
                return new ServiceState(network.toString());
            }
        }
        return new ServiceState(null);
    }

    private static boolean isUsable(ConnectivityManager cm, Network network) {
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
    }

    public boolean isConnected() {
        return network != null;
    }

    public boolean isDisconnected() {
        return network == null;
    }

    public boolean differsFrom(ServiceState other) {
        return !Objects.equals(network, other.network);
    }
}
