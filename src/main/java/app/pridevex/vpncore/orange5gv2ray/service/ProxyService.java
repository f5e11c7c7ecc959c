/*
 * Runs a foreground service that listens on a TCP port and hands each accepted connection to its
 * own ProxyConnection thread. onStartCommand reads the port from the intent, with 8080 as the
 * default, and posts an ongoing notification that opens wifiTethering. It then calls startServer,
 * which stops any earlier ServerThread before starting a new one. The static isRunning flag is set
 * when a server starts and cleared on destroy, or when the accept loop fails without having been
 * interrupted. Stopping goes through ServerThread.interrupt, which also closes the listening
 * socket so a blocked accept returns.
 */
package app.pridevex.vpncore.orange5gv2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.orange5gv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.DrawableIds;
import unnamed.ProxyConnection;
import unnamed.StringDecoder;

public class ProxyService extends Service {
    /**
     * Static, so it holds process-wide state: whichever server was last started or stopped, not
     * the state of one service instance.
     */
    public static boolean isRunning;
    public final String key = StringDecoder.decode("", "");
    /**
     * Copied into each ServerThread when it is constructed, so changing it later does not move a
     * server that is already running.
     */
    public int port;
    public ServerThread serverThread;

    public final void startServer() {
        // An earlier thread is interrupted first, which closes its socket in this thread, so its
        // port is free before the new thread binds.
        if (serverThread != null) {
            stopServer();
        }
        serverThread = new ServerThread(port);
        // As a daemon, the accept thread does not keep the process's JVM alive on its own.
        serverThread.setDaemon(true);
        // Set before the thread starts, so it reads true even if binding then fails; the catch in
        // run clears it again in that case.
        isRunning = true;
        serverThread.start();
    }

    /**
     * Relies on startServer having created serverThread; the thread object is only interrupted
     * here, not cleared.
     */
    public final void stopServer() {
        serverThread.interrupt();
    }

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * The stop runs on a separate thread so the socket close happens off the main thread, while
     * isRunning is cleared at once.
     */
    @Override
    public void onDestroy() {
        new Thread(this::stopServer).start();
        isRunning = false;
        super.onDestroy();
        StringDecoder.decode("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent
        port = intent != null ? intent.getIntExtra(StringDecoder.decode("", ""), 8080) : 8080;


        Intent notificationIntent = new Intent(this, wifiTethering.class);
        // Android 12 (S) and later require a mutability flag on a PendingIntent, so FLAG_IMMUTABLE
        // is passed there and 0 on older versions.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Notification channels exist only from API 26; the channel id is the package name, which
        // must match the id given to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, getPackageName())
                .setOngoing(true)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(StringDecoder.decode("", ""))
                .setContentIntent(pendingIntent)
                .build();
        // The service goes to the foreground with notification id 1 before the server starts.
        startForeground(1, notification);
        startServer();
        // The default result from super lets the system restart the service with a null intent,
        // which is why the port lookup above checks for null.
        return super.onStartCommand(intent, flags, startId);
    }

    public class ServerThread extends Thread {
        public final int port;
        /**
         * Volatile because run writes it on the server thread while interrupt may read it from
         * another thread.
         */
        public volatile ServerSocket serverSocket;

        public ServerThread(int port) {
            this.port = port;
        }

        // A blocked accept() ignores interrupts: closing the socket ends it and frees the port
        @Override
        public void interrupt() {
            super.interrupt();
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                // A bind failure, such as the port already being in use, throws IOException and
                // goes straight to the catch.
                serverSocket = new ServerSocket(port);
                // Thread.interrupted clears the flag as it checks it; the loop tests it once
                // between accepts.
                while (!Thread.interrupted()) {
                    Socket socket = serverSocket.accept();
                    System.out.println(StringDecoder.decode("", ""));
                    // Each client runs on its own thread, so the accept loop can take the next
                    // connection at once.
                    new ProxyConnection(socket).start();
                }
            } catch (IOException e) {
                // After a deliberate stop, accept fails on the closed socket with the interrupt
                // flag still set, so isRunning is left as it is; only a real failure clears it.
                if (!isInterrupted()) {
                    isRunning = false;
                }
                e.printStackTrace();
            } finally {
                // However the loop ends, its socket is closed and the port freed
                interrupt();
            }
        }
    }
}
