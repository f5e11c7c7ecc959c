package com.belvetec.ang.util;

import java.io.IOException;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
}
