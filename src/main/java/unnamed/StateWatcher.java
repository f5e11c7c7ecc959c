package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs while the app is up and reports to its callback, on the main thread: 1 at every account
 * re-check interval, 2 at every server-list re-sync interval. Only one runs at a time ({@link #running}).
 */
public final class StateWatcher extends Thread {
    public static final int STATE_RECHECK = 1;
    public static final int STATE_RESYNC = 2;
    public static final long RECHECK_INTERVAL = 5 * 60 * 1000L;
    public static final int RESYNC_EVERY = 6;

    public static boolean running;

    public interface IntCallback {
        void onState(int state);
    }

    public final IntCallback callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StateWatcher(IntCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

    @Override
    public void run() {
        try {
            for (int tick = 1; ; tick++) {
                Thread.sleep(RECHECK_INTERVAL);
                mainHandler.post(() -> callback.onState(STATE_RECHECK));
                if (tick % RESYNC_EVERY == 0) {
                    mainHandler.post(() -> callback.onState(STATE_RESYNC));
                }
            }
        } catch (InterruptedException e) {
            running = false;
        }
    }
}
