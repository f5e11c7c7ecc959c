package app.pridevex.vpncore.orange5gv2ray.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The routes of the tun as a set of IPv4 networks, each included or excluded. Where entries overlap,
 * the more specific one decides; getPositiveIPList gives the included space as a list of networks.
 */
public class NetworkSpace {

    public static class ipAddress {
        public final long address;
        public final int networkMask;
        public final boolean included;

        public ipAddress(CIDRIP ip, boolean include) {
            this(ip.address, ip.len, include);
        }

        ipAddress(long address, int networkMask, boolean include) {
            this.address = address;
            this.networkMask = networkMask;
            this.included = include;
        }

        public boolean containsNet(ipAddress other) {
            return other.networkMask >= networkMask && (other.address & CIDRIP.mask(networkMask)) == address;
        }

        public String getIPv4Address() {
            return CIDRIP.toText(address);
        }

        @Override
        public String toString() {
            return getIPv4Address() + "/" + networkMask;
        }
    }

    private final List<ipAddress> ips = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean include) {
        ips.add(new ipAddress(ip, include));
    }

    public void clear() {
        ips.clear();
    }

    // The entries as they were added, included or excluded ones
    public Collection<ipAddress> getNetworks(boolean included) {
        List<ipAddress> list = new ArrayList<>();
        for (ipAddress ip : ips) {
            if (ip.included == included) {
                list.add(ip);
            }
        }
        return list;
    }

    public Collection<ipAddress> getPositiveIPList() {
        List<ipAddress> list = new ArrayList<>();
        collect(0, 0, false, list);
        return list;
    }

    // Halves a network until no entry lies inside a half; an entry equal to the network sets its state (the last one added wins)
    private void collect(long address, int len, boolean included, List<ipAddress> out) {
        ipAddress net = new ipAddress(address, len, included);
        boolean inner = false;
        for (ipAddress ip : ips) {
            if (ip.networkMask == len && ip.address == address) {
                included = ip.included;
            } else if (net.containsNet(ip)) {
                inner = true;
            }
        }
        if (!inner) {
            if (included) {
                out.add(new ipAddress(address, len, true));
            }
            return;
        }
        collect(address, len + 1, included, out);
        collect(address | 1L << (31 - len), len + 1, included, out);
    }
}
