package unnamed;

import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;
import app.pridevex.vpncore.orange5gv2ray.service.VPNTunnelService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocket;

/**
 * Worker of the proxy and TLS tunnel modes. It serves the local proxy that tun2socks is given
 * (VPNTunnelService.PROXY_ADDRESS). Each local connection gets its own connection to the server or
 * proxy, wrapped in TLS with the chosen SNI when one is set; the payload goes first, then TcpRelay
 * relays both ways.
 */
public class ProxyTunnelThread extends Thread implements StringTable {
    public static final int BUFFER_SIZE = 16384;

    // The connection being opened, for TlsSocketFactory
    public static Socket plainSocket;
    public static SSLSocket sslSocket;

    public final PrideVexService service;
    public final Runnable onFail;
    public final VpnSettings settings;
    public ServerSocket serverSocket;
    public final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    public ProxyTunnelThread(PrideVexService service, Runnable onFail) {
        this.service = service;
        this.onFail = onFail;
        this.settings = VpnSettings.getInstance(service);
    }

    // host:port; an address that names no port gets a free one (as a bind to no address does)
    public static InetSocketAddress parseAddress(String address) {
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(colon > 0 ? address.substring(0, colon) : "127.0.0.1",
                colon + 1 < address.length() ? Integer.parseInt(address.substring(colon + 1)) : 0);
    }

    // Connects to the server or proxy, adds TLS with the SNI when one is set, sends the payload
    public Socket openRemote() throws IOException {
        synchronized (ProxyTunnelThread.class) {
            String host = settings.resolveSetting(stringT0);
            int port = Integer.parseInt(settings.resolveSetting(stringU0));
            plainSocket = new Socket();
            plainSocket.connect(new InetSocketAddress(host, port), settings.getConnectTimeout() * 1000);
            Socket remote = plainSocket;
            String sni = settings.resolveSetting(stringBB0);
            if (!sni.isEmpty()) {
                try {
                    remote = new TlsSocketFactory().createSocket(plainSocket, sni, port, true);
                } catch (GeneralSecurityException e) {
                    plainSocket.close();
                    throw new IOException(e);
                }
                ((SSLSocket) remote).startHandshake();
            }
            String payload = settings.resolveSetting(stringAA0);
            if (!payload.isEmpty()) {
                OutputStream out = remote.getOutputStream();
                out.write(payload.getBytes());
                out.flush();
            }
            return remote;
        }
    }

    public final void serve(Socket client) {
        try {
            Socket remote = openRemote();
            connections.add(remote);
            if (!SettingsStore.isConnected()) {
                SettingsStore.updateState(ConnectState.CONNECTED.name(), service.getString(StringRes.CONNECTED));
            }
            TcpRelay.startPair(client, remote, String.valueOf(BUFFER_SIZE), String.valueOf(BUFFER_SIZE), service);
        } catch (IOException | RuntimeException e) {
            SettingsStore.logError(e.toString());
            closeQuietly(client);
        }
    }

    // Ends the relayed connections: TcpRelay stops when its sockets close
    public final void closeConnections() {
        for (Socket socket : connections) {
            closeQuietly(socket);
        }
        connections.clear();
    }

    public static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.bind(parseAddress(VPNTunnelService.PROXY_ADDRESS));
            service.startTunnel(true);
            while (!isInterrupted()) {
                Socket client = serverSocket.accept();
                for (Socket socket : connections) {
                    if (socket.isClosed()) {
                        connections.remove(socket);
                    }
                }
                connections.add(client);
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException | RuntimeException e) {
            if (!isInterrupted()) {
                SettingsStore.logError(e.toString());
                onFail.run();
            }
        }
    }

    // A blocked accept() ignores interrupts: closing the server socket ends it
    @Override
    public void interrupt() {
        super.interrupt();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        closeConnections();
    }
}
