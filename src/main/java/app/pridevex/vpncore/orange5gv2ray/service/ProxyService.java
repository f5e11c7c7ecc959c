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

import app.pridevex.vpncore.orange5gv2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.ChannelFactory;
import unnamed.ChannelSetup;
import unnamed.DrawableIds;
import unnamed.NotificationHelper;
import unnamed.ProxyConnection;
import unnamed.StringDecoder;

public class ProxyService extends Service {
    public static boolean isRunning;
    public final String key = StringDecoder.decode("", "");
    public int port;
    public ServerThread serverThread;

    public final void startServer() {
        serverThread = new ServerThread(port);
        serverThread.setDaemon(true);
        serverThread.start();
        isRunning = true;
    }

    public final void stopServer() {
        serverThread.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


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
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelSetup.prepare();
            NotificationChannel channel = ChannelFactory.create(getPackageName(), StringDecoder.decode("", ""), NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationHelper.NotificationBuilder(this, getPackageName())
                .setOngoing(true)
                .setSmallIcon(DrawableIds.notificationIcon)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(StringDecoder.decode("", ""))
                .setContentIntent(pendingIntent)
                .build();
        startForeground(1, notification);
        new Thread(this::startServer).start();
        return super.onStartCommand(intent, flags, startId);
    }

    public class ServerThread extends Thread {
        public final int port;

        public ServerThread(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            try {
                ServerSocket serverSocket = new ServerSocket(port);
                while (!Thread.interrupted()) {
                    Socket socket = serverSocket.accept();
                    System.out.println(StringDecoder.decode("", ""));
                    new ProxyConnection(socket).start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
