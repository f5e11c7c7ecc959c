/*
 * Chooses a private /24 network for the tun that clashes with no IPv4 address already on the
 * device. It also lists the IPv4 DNS servers of the device's non-VPN networks, finds a free local
 * TCP port by trying to bind it, and kills leftover processes whose command line names a given
 * executable. The methods are independent static helpers. They share no state except the constant
 * list of candidate networks, so they can be called in any order.
 */
package app.pridevex.vpncore.orange5gv2ray.core.vpnutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** Helpers of the tun: its private network, the network's DNS servers, free ports, leftover core processes. */
public class VpnUtils {

    /**
     * The tun's address, its network, prefix length and router. selectPrivateAddress builds all
     * four from one /24 base.
     */
    public static class PrivateAddress {
        public final String mIpAddress;
        public final String mSubnet;
        public final int mPrefixLength;
        public final String mRouter;

        public PrivateAddress(String ipAddress, String subnet, int prefixLength, String router) {
            mIpAddress = ipAddress;
            mSubnet = subnet;
            mPrefixLength = prefixLength;
            mRouter = router;
        }
    }

    // Private /24 networks for the tun: the first one that no interface of the device is in is taken
    private static final String[] PRIVATE_NETWORKS = {"10.0.0", "172.16.0", "192.168.0", "169.254.1"};

    public static PrivateAddress selectPrivateAddress() throws SocketException {
        List<String> used = new ArrayList<>();
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        // A null enumeration leaves the used list empty, so the first candidate, 10.0.0, is taken.
        if (interfaces != null) {
            for (NetworkInterface ni : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        used.add(address.getHostAddress());
                    }
                }
            }
        }
        for (String net : PRIVATE_NETWORKS) {
            boolean taken = false;
            for (String address : used) {
                taken |= address.startsWith(net + ".");
            }
            if (!taken) {
                return new PrivateAddress(net + ".1", net + ".0", 24, net + ".2");
            }
        }
        // This is reached only when every candidate network has an address on the device.
        throw new SocketException("no free private network for the tun");
    }

    // The IPv4 DNS servers of the device's networks, VPNs aside
    public static List<String> getNetworkDnsServer(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> servers = new ArrayList<>();
        // Every network the system knows is visited. The result is empty when none qualifies.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            LinkProperties props = cm.getLinkProperties(network);
            // A network whose capabilities or link properties come back null is skipped. So is a
            // network lacking NOT_VPN, which includes a running tun, so its DNS never feeds back
            // into the list.
            if (caps == null || props == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                continue;
            }
            for (InetAddress dns : props.getDnsServers()) {
                if (dns instanceof Inet4Address) {
                    servers.add(dns.getHostAddress());
                }
            }
        }
        return servers;
    }

    /**
     * Tries ports start to start+tries-1 and returns the first one a ServerSocket can bind. The
     * socket is closed before returning, so the caller binds the port itself. For example, start
     * 10808 with tries 3 tests 10808, 10809 and 10810, and on failure reports "10808..10810". With
     * tries 0 nothing is tested and it throws at once.
     */
    public static int findAvailablePort(int start, int tries) {
        for (int port = start; port < start + tries; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return socket.getLocalPort();
            } catch (IOException ignored) {
            }
        }
        throw new IllegalStateException("no free port in " + start + ".." + (start + tries - 1));
    }

    // Kills the processes that still run this executable (found by their command line in /proc)
    public static void killProcess(File binary) {
        // listFiles returns null when /proc can't be listed. The method then returns without
        // killing anything.
        File[] procs = new File("/proc").listFiles();
        if (procs == null) {
            return;
        }
        for (File proc : procs) {
            // Only all-digit entries of /proc are process IDs.
            if (!proc.getName().matches("\\d+")) {
                continue;
            }
            try (FileInputStream in = new FileInputStream(new File(proc, "cmdline"))) {
                byte[] buf = new byte[4096];
                int n = in.read(buf);
                // cmdline holds the arguments separated by NUL bytes, and only the first read of
                // up to 4096 bytes is checked. A process matches when any argument equals the
                // binary's canonical path. It is sent SIGKILL, and the method waits for the kill
                // command to finish. Errors are swallowed per process, so the scan goes on to the
                // rest.
                if (n > 0 && Arrays.asList(new String(buf, 0, n).split("\0")).contains(binary.getCanonicalPath())) {
                    Runtime.getRuntime().exec(new String[]{"kill", "-9", proc.getName()}).waitFor();
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }
    }
}
