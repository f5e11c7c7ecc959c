/*
 * Writes a pdnsd config and runs the bundled binary on this thread until the process exits or the
 * thread is interrupted. run marks the binary executable, writes the config to the files folder,
 * starts the process with its error output merged, logs each output line and waits. interrupt
 * destroys the process so the wait in run ends.
 */
package app.pridevex.vpncore.orange5gv2ray.core.vpnutils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import unnamed.SettingsStore;

/**
 * Runs pdnsd, the local DNS proxy of the tun: it listens on listenIp:listenPort and asks the upstream
 * servers over TCP (which tun2socks carries). The executable ships in the native library folder.
 */
public class Pdnsd extends Thread {
    public static final String BINARY = "libpdnsd.so";

    public final Context context;
    public final String[] upstream;
    public final int upstreamPort;
    public final String listenIp;
    public final int listenPort;
    /**
     * Null until run starts the process.
     */
    public Process process;

    public Pdnsd(Context context, String[] upstream, int upstreamPort, String listenIp, int listenPort) {
        this.context = context;
        this.upstream = upstream;
        this.upstreamPort = upstreamPort;
        this.listenIp = listenIp;
        this.listenPort = listenPort;
    }

    public final File writeConfig() throws IOException {
        File cacheDir = new File(context.getCacheDir(), "pdnsd");
        cacheDir.mkdirs();
        File conf = new File(context.getFilesDir(), "pdnsd.conf");
        try (FileWriter writer = new FileWriter(conf, false)) {
            writer.write("global {\n"
                    + "  perm_cache = 0;\n"
                    + "  cache_dir = \"" + cacheDir.getPath() + "\";\n"
                    + "  server_ip = " + listenIp + ";\n"
                    + "  server_port = " + listenPort + ";\n"
                    + "  query_method = tcp_only;\n"
                    + "  daemon = off;\n"
                    + "}\n"
                    + "server {\n"
                    + "  label = \"upstream\";\n"
                    + "  ip = " + TextUtils.join(", ", upstream) + ";\n"
                    + "  port = " + upstreamPort + ";\n"
                    + "  uptest = none;\n"
                    + "  proxy_only = on;\n"
                    + "}\n");
        }
        return conf;
    }

    @Override
    public void run() {
        try {
            File binary = new File(context.getApplicationInfo().nativeLibraryDir, BINARY);
            // The result is not checked; if the binary cannot be made executable, start throws
            // IOException, which is logged.
            CustomNativeLoader.setExecutable(binary);
            process = new ProcessBuilder(binary.getPath(), "-c", writeConfig().getPath())
                    .redirectErrorStream(true).start();
            // The merged output is read on a daemon thread so the pipe cannot fill up and block
            // pdnsd.
            new StreamGobbler(process.getInputStream(), SettingsStore::logInfo).start();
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
