/*
 * Starts LoopbackServer as a thread and waits for its socket to bind. Two clients then connect in
 * turn; each sends an HTTP request line and expects the server's fixed reply followed by end of
 * stream. Interrupting and joining the thread stops it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.Test;

public class LoopbackServerTest {
    @Test
    public void answersEachClientLineWithItsReplyAndClosesIt() throws Exception {
        LoopbackServer server = new LoopbackServer();
        server.start();
        try {
            // start returns before the thread has created and bound its socket, so this waits up
            // to 500 times 10 ms for that.
            for (int i = 0; i < 500 && (server.serverSocket == null || !server.serverSocket.isBound()); i++) Thread.sleep(10);
            int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
            for (int client = 0; client < 2; client++) {
                try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    socket.setSoTimeout(5000);
                    socket.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
                    // the reply is a hidden text (empty): the client gets it, then the end of the stream
                    byte[] reply = StringDecoder.decode("", "").getBytes();
                    byte[] got = new byte[reply.length];
                    // A single read may return fewer bytes than asked, so reads repeat until the
                    // reply's length is filled.
                    for (int n = 0; n < got.length; ) n += socket.getInputStream().read(got, n, got.length - n);
                    assertEquals(new String(reply), new String(got));
                    assertEquals(-1, socket.getInputStream().read());
                }
            }
        } finally {
            server.interrupt();
            server.join(5000);
        }
    }
}
