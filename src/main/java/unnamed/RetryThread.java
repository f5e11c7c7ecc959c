package unnamed;

import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;

import java.io.IOException;
import java.net.Socket;

/**
 * The tunnel worker with retries: a connection to the server that fails is tried again, up to the
 * retry limit, with the connect timeout between tries; when no try succeeds the worker gives up
 * (onFail). retryNow (a reconnect after a network change) ends the current connections and cuts a
 * wait short.
 */
public class RetryThread extends ProxyTunnelThread {

    public RetryThread(PrideVexService service, Runnable onFail) {
        super(service, onFail);
    }

    @Override
    public Socket openRemote() throws IOException {
        int tries = Math.max(1, settings.getRetryLimit());
        for (int i = 1; ; i++) {
            try {
                return super.openRemote();
            } catch (IOException e) {
                if (isInterrupted()) {
                    throw e;
                }
                if (i >= tries) {
                    onFail.run();
                    throw e;
                }
                SettingsStore.logInfo(e + " (" + i + "/" + tries + ")");
                try {
                    synchronized (this) {
                        wait(settings.getConnectTimeout() * 1000L);
                    }
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    public synchronized void retryNow() {
        closeConnections();
        notifyAll();
    }

    @Override
    public void interrupt() {
        super.interrupt();
        synchronized (this) {
            notifyAll();
        }
    }
}
