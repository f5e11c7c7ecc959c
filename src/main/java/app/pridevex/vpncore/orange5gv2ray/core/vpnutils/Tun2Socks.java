package app.pridevex.vpncore.orange5gv2ray.core.vpnutils;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.SettingsStore;

/**
 * Runs tun2socks, which turns the packets of the tun into connections to the local SOCKS server (and
 * UDP through the udpgw server when one is given). The executable ships in the native library folder;
 * it takes the tun descriptor over a unix socket at its sock path once it has started.
 */
public class Tun2Socks extends Thread {
    public static final String BINARY = "libtun2socks.so";
    public static final String NETMASK = "255.255.255.0";

    public final Context context;
    public final ParcelFileDescriptor tunFd;
    public final int mtu;
    public final String router;
    public final String socksServerAddress;
    public final String udpgwServerAddress;
    public final String remoteDnsAddress;
    public final String localDnsAddress;
    public final boolean useDnsGateway;
    public Process process;

    // useDnsGateway: DNS of the tun goes to the one DNS address given, the local one (pdnsd) or the remote one
    public Tun2Socks(Context context, ParcelFileDescriptor tunFd, int mtu, String router, String socksServerAddress,
                     String udpgwServerAddress, String remoteDnsAddress, String localDnsAddress, boolean useDnsGateway) {
        this.context = context;
        this.tunFd = tunFd;
        this.mtu = mtu;
        this.router = router;
        this.socksServerAddress = socksServerAddress;
        this.udpgwServerAddress = udpgwServerAddress;
        this.remoteDnsAddress = remoteDnsAddress;
        this.localDnsAddress = localDnsAddress;
        this.useDnsGateway = useDnsGateway;
    }

    public final List<String> buildCommand(File binary, File sockPath) {
        List<String> cmd = new ArrayList<>(Arrays.asList(binary.getPath(),
                "--netif-ipaddr", router,
                "--netif-netmask", NETMASK,
                "--socks-server-addr", socksServerAddress,
                "--tunmtu", String.valueOf(mtu),
                "--sock-path", sockPath.getPath(),
                "--loglevel", "warning"));
        if (udpgwServerAddress != null && !udpgwServerAddress.isEmpty()) {
            cmd.addAll(Arrays.asList("--udpgw-remote-server-addr", udpgwServerAddress));
        }
        if (useDnsGateway) {
            cmd.addAll(Arrays.asList("--dnsgw", localDnsAddress != null ? localDnsAddress : remoteDnsAddress));
        }
        return cmd;
    }

    // Hands the tun descriptor to tun2socks; it binds the sock path shortly after it starts
    public final boolean sendFd(File sockPath) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100L << Math.min(i, 3));
            try (LocalSocket socket = new LocalSocket()) {
                socket.connect(new LocalSocketAddress(sockPath.getPath(), LocalSocketAddress.Namespace.FILESYSTEM));
                socket.setFileDescriptorsForSend(new FileDescriptor[]{tunFd.getFileDescriptor()});
                socket.getOutputStream().write(42);
                return true;
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    @Override
    public void run() {
        try {
            File binary = new File(context.getApplicationInfo().nativeLibraryDir, BINARY);
            File sockPath = new File(context.getFilesDir(), "sock_path");
            sockPath.delete();
            CustomNativeLoader.setExecutable(binary);
            process = new ProcessBuilder(buildCommand(binary, sockPath)).redirectErrorStream(true).start();
            new StreamGobbler(process.getInputStream(), SettingsStore::logInfo).start();
            if (!sendFd(sockPath)) {
                SettingsStore.logError("tun2socks took no tun descriptor at " + sockPath);
            }
            process.waitFor();
        } catch (IOException e) {
            SettingsStore.logError(e.toString());
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void interrupt() {
        if (process != null) {
            process.destroy();
        }
        super.interrupt();
    }
}
