package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

    public final SSLContext sslContext;


    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        sslContext = SSLContext.getInstance(StringDecoder.decode("", ""));
        sslContext.init(null, null, new SecureRandom());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose)
            throws IOException {
        connectTls(host, port, autoClose);
        return ProxyTunnelThread.sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        connectTls(host, port, true);
        return ProxyTunnelThread.sslSocket;
    }

    public final void connectTls(String host, int port, boolean autoClose) throws IOException {
        ProxyTunnelThread.sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(ProxyTunnelThread.plainSocket, host, port, autoClose);
        // Use the configured protocol, or the socket's enabled protocols
        String protocol = StringDecoder.decode("", "");
        Set<String> protocols = new LinkedHashSet<>();
        if (protocol.equals(StringDecoder.decode("", ""))
                || protocol.equals(StringDecoder.decode("", "")))
            Collections.addAll(protocols, ProxyTunnelThread.sslSocket.getEnabledProtocols());
        else
            protocols.add(protocol);
        ProxyTunnelThread.sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        // Log SSL stuff
        ProxyTunnelThread.sslSocket.addHandshakeCompletedListener(new HandshakeLogger(host, port, ProxyTunnelThread.sslSocket));
    }


    @Override
    public Socket createSocket(InetAddress address, int port) {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientAddress, int clientPort) {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) {
        return null;
    }

    public class TrustAllManager implements X509TrustManager {
        @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        @Override public X509Certificate[] getAcceptedIssuers() { return null; }
    }

    public class HandshakeLogger implements HandshakeCompletedListener {
        public final String host;
        public final int port;
        public final SSLSocket socket;

        public HandshakeLogger(String host, int port, SSLSocket socket) {
            this.host = host;
            this.port = port;
            this.socket = socket;
        }

        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            SettingsStore.logInfo(StringDecoder.decode("", ""));
            SettingsStore.logInfo(StringDecoder.decode("",
                    "") +  event.getSession().getProtocol() + StringDecoder.decode("",
                    "") + FileUtils.buildPadding(host) + StringDecoder.decode("",
                    "") + port + StringDecoder.decode("", "") + event.getCipherSuite() + StringDecoder.decode("", ""));
            SettingsStore.logInfo(StringDecoder.decode("", "") + event.getSession().getCipherSuite());
            SettingsStore.logInfo(StringDecoder.decode("", "") + event.getSession().getProtocol());
            SettingsStore.logInfo(StringDecoder.decode("", ""));
        }
    }
}
