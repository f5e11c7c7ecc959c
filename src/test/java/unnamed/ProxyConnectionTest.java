/*
 * Tests ProxyConnection's relaying and line reading over real loopback sockets. In the relay test
 * an echo server reads a request until end of stream, then answers with a 200 reply followed by
 * the request. relayData copies remote to client on one thread while pipe copies client to remote
 * on the calling thread, and the client reads until end of stream. The line test feeds CRLF, LF
 * and CR endings and an empty line to readLine.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyConnectionTest {
    ServerSocket proxy;
    ServerSocket upstream;

    @After
    public void close() throws IOException {
        if (proxy != null) proxy.close();
        if (upstream != null) upstream.close();
    }

    /**
     * Port 0 lets the system pick a free port on the loopback address, with a backlog of 50.
     */
    static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    static Socket connect(ServerSocket server) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        // A five-second read timeout turns a stalled relay into a failure instead of a hung test.
        socket.setSoTimeout(5000);
        return socket;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        // ISO-8859-1 maps each byte to one char, so the texts compare byte for byte.
        return out.toString("ISO-8859-1");
    }

    @Test
    public void relaysARequestToTheServerAndTheReplyBack() throws Exception {
        upstream = listen();
        Thread server = new Thread(() -> {
            try (Socket s = upstream.accept()) {
                s.setSoTimeout(5000);
                // Reading until end of stream means the echo server answers only after the request
                // side has been closed through the relay.
                String request = readAll(s.getInputStream());
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\n\r\necho:" + request).getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException ignored) {
            }
        });
        server.start();
        // After a request is matched, ProxyConnection relays: remote -> client on a thread, client -> remote in place
        proxy = listen();
        Socket client = connect(proxy);
        Socket accepted = proxy.accept();
        Socket remote = connect(upstream);
        Thread back = new Thread(() -> ProxyConnection.relayData(remote, accepted));
        back.start();
        client.getOutputStream().write("GET /x HTTP/1.1\r\nHost: a\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        // Half-closing the client ends the client-to-remote stream so pipe can return; the echo
        // server can reply only once that end reaches it.
        client.shutdownOutput();
        ProxyConnection.pipe(accepted, remote);
        // The client reads until end of stream, so this returns only when the remote-to-client
        // direction has also been finished on the client side.
        assertEquals("HTTP/1.1 200 OK\r\n\r\necho:GET /x HTTP/1.1\r\nHost: a\r\n\r\n", readAll(client.getInputStream()));
        back.join(5000);
        server.join(5000);
        client.close();
        accepted.close();
        remote.close();
    }

    @Test
    public void readsLinesEndedByCrLfOrCrOrLf() throws Exception {
        proxy = listen();
        Socket client = connect(proxy);
        Socket accepted = proxy.accept();
        // The endings in order are CRLF, LF, then a lone CR; the CRLF after it reads as the empty
        // line that ends the headers.
        client.getOutputStream().write("CONNECT a:1 HTTP/1.1\r\nHost: a\nX: 1\r\r\n".getBytes(StandardCharsets.ISO_8859_1));
        ProxyConnection connection = new ProxyConnection(accepted);
        assertEquals("CONNECT a:1 HTTP/1.1", connection.readLine(accepted));
        assertEquals("Host: a", connection.readLine(accepted));
        assertEquals("X: 1", connection.readLine(accepted));
        assertEquals("", connection.readLine(accepted));
        client.close();
        accepted.close();
    }
}
