package com.belvetec.ang.util;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.SettingsStore;
import unnamed.StringTable;
import unnamed.VpnSettings;

/** Server speed tests; the connections of running tests are kept so that they can all be stopped. */
public final class SpeedtestUtil {
    public static final SpeedtestUtil INSTANCE = new SpeedtestUtil();

    private final Set<Socket> running = ConcurrentHashMap.newKeySet();

    /** Stops every running test by closing its connection. */
    public final void cancelAll() {
        for (Socket socket : running) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        running.clear();
    }

    /** Milliseconds to open a TCP connection to the target (host, host:port or URL), or -1; the timeout in seconds. */
    public static long getPing(String target, String timeoutSeconds) {
        Socket socket = new Socket();
        INSTANCE.running.add(socket);
        try {
            URI uri = URI.create(target.contains("://") ? target : "tcp://" + target);
            int port = uri.getPort() != -1 ? uri.getPort() : "http".equals(uri.getScheme()) ? 80 : 443;
            long start = System.currentTimeMillis();
            socket.connect(new InetSocketAddress(uri.getHost(), port), Integer.parseInt(timeoutSeconds) * 1000);
            return System.currentTimeMillis() - start;
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            INSTANCE.running.remove(socket);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** When connected, times a connection to the configured server in the background and keeps it as the ping. */
    public static void testConnection(Context context, boolean connected) {
        if (!connected) {
            return;
        }
        VpnSettings settings = VpnSettings.getInstance(context);
        new Thread(() -> {
            Socket socket = new Socket();
            INSTANCE.running.add(socket);
            try {
                long start = System.currentTimeMillis();
                socket.connect(new InetSocketAddress(settings.resolveSetting(StringTable.KEY_SERVER_HOST),
                        Integer.parseInt(settings.resolveSetting(StringTable.KEY_SERVER_PORT))), 10000);
                settings.setPing(String.valueOf(System.currentTimeMillis() - start));
            } catch (IOException | RuntimeException e) {
                SettingsStore.logError(e.toString());
            } finally {
                INSTANCE.running.remove(socket);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }).start();
    }
}
