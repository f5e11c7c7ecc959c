package app.pridevex.vpncore.orange5gv2ray.service;

import android.os.Bundle;

/**
 * Stand-in for the OpenVPN core, the native OpenVPN client library that OpenVPNService drives.
 * It reads the profile and the options it is given, fails when the profile names no remote or asks
 * for a user name that was not given, otherwise reports CONNECTING and CONNECTED and stays up until
 * stop() is called, when it reports DISCONNECTED. It moves no traffic, so its byte counts stay 0.
 */
public class OpenVPNCore {

    public interface Listener {
        void onCoreEvent(String name, String info, boolean error);
    }

    public static final String CONNECTING = "CONNECTING";
    public static final String CONNECTED = "CONNECTED";
    public static final String DISCONNECTED = "DISCONNECTED";

    private final Listener listener;
    // The running connection: its thread waits on it until stop() clears it
    private Object session;

    public OpenVPNCore(Listener listener) {
        this.listener = listener;
    }

    public synchronized boolean isRunning() {
        return session != null;
    }

    public synchronized void connect(String profile, Bundle options) {
        stop();
        Object own = new Object();
        session = own;
        new Thread(() -> run(own, profile, options)).start();
    }

    private void run(Object own, String profile, Bundle options) {
        String remote = null;
        boolean needsAuth = false;
        for (String line : profile.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1 && remote == null) {
                remote = words[1] + ":" + (words.length > 2 ? words[2] : "1194");
            }
            needsAuth |= words[0].equals("auth-user-pass");
        }
        String server = options.getString(OpenVPNService.EXTRA_SERVER);
        String port = options.getString(OpenVPNService.EXTRA_PORT);
        if (remote != null && server != null && !server.isEmpty()) {
            remote = server + remote.substring(remote.indexOf(':'));
        }
        if (remote != null && port != null && !port.isEmpty()) {
            remote = remote.substring(0, remote.indexOf(':') + 1) + port;
        }
        String user = options.getString(OpenVPNService.EXTRA_USERNAME);
        if (remote == null || needsAuth && (user == null || user.isEmpty())) {
            synchronized (this) {
                if (session == own) {
                    session = null;
                }
            }
            listener.onCoreEvent(DISCONNECTED, remote == null ? "profile names no remote" : "profile needs a user name", true);
            return;
        }
        listener.onCoreEvent(CONNECTING, remote, false);
        listener.onCoreEvent(CONNECTED, remote, false);
        synchronized (this) {
            while (session == own) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    session = null;
                }
            }
        }
        listener.onCoreEvent(DISCONNECTED, remote, false);
    }

    public synchronized void stop() {
        session = null;
        notifyAll();
    }

    public long bytesIn() {
        return 0;
    }

    public long bytesOut() {
        return 0;
    }
}
