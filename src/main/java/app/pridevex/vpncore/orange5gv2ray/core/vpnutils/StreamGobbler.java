package app.pridevex.vpncore.orange5gv2ray.core.vpnutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads a process's output line by line and hands each line to a listener; ends with the stream. */
public class StreamGobbler extends Thread {

    public interface OnLineListener {
        void onLine(String line);
    }

    public final InputStream stream;
    public final OnLineListener listener;

    public StreamGobbler(InputStream stream, OnLineListener listener) {
        this.stream = stream;
        this.listener = listener;
        setDaemon(true);
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                listener.onLine(line);
            }
        } catch (IOException ignored) {
            // the process ended and its stream closed
        }
    }
}
