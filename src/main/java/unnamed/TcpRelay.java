/*
 * Copies bytes from one socket to another on its own thread, and startPair starts two such threads
 * so traffic flows both ways between a client socket and a remote socket. The client-side thread
 * forwards every chunk unchanged. The remote-side thread checks whether each chunk starts with a
 * decoded status-line prefix. If it does, the thread stores the three-digit status in the shared
 * static lastStatusCode, forwards the chunk on 200, and otherwise sends one of two decoded
 * replies. When either thread closes both sockets, the other thread's blocking read or write fails
 * and it ends too.
 */
package unnamed;

import app.pridevex.vpncore.orange5gv2ray.service.PrideVexService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One direction of a TCP relay between two sockets. The thread that reads
 * from the remote side inspects HTTP status lines and answers non-200
 * responses with its own reply.
 */
public class TcpRelay extends Thread {

    /**
     * Looked up from the service in the constructor; run does not use it.
     */
    public VpnSettings store;
    public Socket inSocket;
    public Socket outSocket;
    /**
     * True for the thread reading from the client side; it decides which buffer size run uses and
     * whether status lines are inspected.
     */
    public boolean fromClient;
    /**
     * Both sizes are decimal strings parsed with Integer.parseInt in run; for example, "8192"
     * gives an 8192-byte buffer.
     */
    public String inBufferSize;
    public String outBufferSize;

    // Status code of the last HTTP response seen by a relay
    public static int lastStatusCode;

    public TcpRelay() {
        inBufferSize = StringDecoder.decode("", "");
        outBufferSize = StringDecoder.decode("", "");
    }

    public TcpRelay(Socket inSocket, Socket outSocket, boolean fromClient,
                    String inBufferSize, String outBufferSize,
                    PrideVexService vpnService) {
        this.inBufferSize = StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        this.inSocket = inSocket;
        this.outSocket = outSocket;
        this.fromClient = fromClient;
        this.inBufferSize = inBufferSize;
        this.outBufferSize = outBufferSize;
        this.store = VpnSettings.getInstance(vpnService);
    }

    // Starts one relay thread for each direction
    public static void startPair(Socket inSocket, Socket outSocket,
                                 String inBufferSize, String outBufferSize,
                                 PrideVexService vpnService) {
        // The client relay reads inSocket and writes outSocket, and the remote relay below gets
        // them swapped, so both threads share the same two sockets.
        TcpRelay clientRelay = new TcpRelay(inSocket, outSocket, true, inBufferSize, outBufferSize, vpnService);
        clientRelay.start();

        TcpRelay remoteRelay = new TcpRelay(outSocket, inSocket, false, inBufferSize, outBufferSize, vpnService);
        remoteRelay.start();
    }

    public final void logMessage(String msg) {
        SettingsStore.logInfo(msg);
    }

    @Override
    public void interrupt() {
        // Each field is set to null after closing, so a repeated call skips the close; an
        // IOException on the first close skips the second one, but super.interrupt still runs.
        try {
            Socket in = inSocket;
            if (in != null) {
                in.close();
                inSocket = null;
            }
            Socket out = outSocket;
            if (out != null) {
                out.close();
                outSocket = null;
            }
        } catch (IOException ignored) {
        }
        super.interrupt();
    }

    @Override
    public final void run() {
        // One read fills at most buf.length bytes, so a single HTTP response can arrive over
        // several iterations.
        byte[] buf = fromClient
                ? new byte[Integer.parseInt(inBufferSize)]
                : new byte[Integer.parseInt(outBufferSize)];

        try {
            InputStream inStream = inSocket.getInputStream();
            OutputStream outStream = outSocket.getOutputStream();

            while (true) {
                int readLen = inStream.read(buf);
                // -1 means the peer closed its side; returning still runs the finally block, which
                // closes both sockets.
                if (readLen == -1) {
                    return;
                }
                try {
                    // Decoded with the platform default charset and used only for inspection; the
                    // raw bytes in buf are what get forwarded.
                    String receivedString = new String(buf, 0, readLen);

                    if (!fromClient) {
                        // Remote direction: check the response status line
                        String[] headers = receivedString.split("\r\n");
                        // Only the start of each read chunk is tested, so a status line split
                        // across reads, or one later in a chunk, is forwarded as ordinary data.
                        if (headers[0].startsWith(StringDecoder.decode("", ""))) {
                            // For a status line such as "HTTP/1.1 404 Not Found", characters 9 to
                            // 11 give "404"; a shorter line or a non-numeric code throws, and the
                            // catch below closes both sockets.
                            String statusCodeStr = headers[0].substring(9, 12);
                            int statusCode = lastStatusCode = Integer.parseInt(statusCodeStr);
                            logMessage(headers[0]);

                            // For any status other than 200, the received response bytes are
                            // dropped and a decoded reply is written instead.
                            if (statusCode == 200) {
                                outStream.write(buf, 0, readLen);
                                outStream.flush();

                            } else {
                                logMessage(StringDecoder.decode("", ""));
                                // The first space-separated token of the status line picks between
                                // the two decoded replies, and the log line repeats that token
                                // followed by a decoded suffix.
                                String firstWord = headers[0].split(" ")[0];
                                if (firstWord.equals(StringDecoder.decode("", ""))) {
                                    outStream.write(StringDecoder.decode("", "").getBytes());
                                    outStream.flush();
                                    logMessage(headers[0].split(" ")[0] + StringDecoder.decode("", ""));
                                } else {
                                    outStream.write(StringDecoder.decode("", "").getBytes());
                                    outStream.flush();
                                    logMessage(headers[0].split(" ")[0] + StringDecoder.decode("", ""));
                                }
                            }

                        } else {
                            outStream.write(buf, 0, readLen);
                            outStream.flush();
                        }

                    } else {
                        // Client direction: forward unchanged
                        outStream.write(buf, 0, readLen);
                        outStream.flush();
                    }
                } catch (Exception e) {
                    try {
                        Socket in = inSocket;
                        if (in != null) {
                            in.close();
                        }
                        Socket out = outSocket;
                        if (out != null) {
                            out.close();
                        }
                        return;
                    } catch (IOException closeError) {
                        break;
                    }
                } catch (Throwable t) {
                    try {
                        Socket in = inSocket;
                        if (in != null) {
                            in.close();
                        }
                        Socket out = outSocket;
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // The stream has ended or failed: closing both sockets also ends the relay of the other direction
            interrupt();
        }
    }
}
