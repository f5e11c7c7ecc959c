/*
 * A thread that binds a server socket on a system-chosen port and accepts clients one at a time in
 * a loop. When a client sends a line, it writes a fixed reply and closes that client. When a
 * client ends the stream without a line, it just closes it. interrupt() closes both sockets and
 * clears running so the loop stops. log ignores its arguments, so the log calls only evaluate
 * their strings.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;

public class LoopbackServer extends Thread {
    /**
     * volatile so that a change made by interrupt() on another thread is seen by the accept loop.
     */
    public volatile boolean running;
    public ServerSocket serverSocket;
    public Socket clientSocket;

    public final void log(String tag, String message) {
        // Günlük kaydı devre dışı
    }

    /**
     * Meaningful only after run has created and bound the socket. Before run, serverSocket is
     * still null.
     */
    public SocketAddress getLocalAddress() {
        return this.serverSocket.getLocalSocketAddress();
    }

    public LoopbackServer() {
        this.running = true;
    }

    @Override // java.lang.Thread
    public void interrupt() {
        // Thread.interrupt alone does not unblock accept(). Closing the server socket makes a
        // blocked accept throw, which is what lets the loop reach the running check.
        super.interrupt();
        try {
            ServerSocket serverSocket = this.serverSocket;
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception unused) {
        }
        try {
            Socket socket = this.clientSocket;
            if (socket != null) {
                socket.close();
            }
        } catch (Exception unused) {
        }
        this.running = false;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            this.serverSocket = new ServerSocket();
            this.serverSocket.setReuseAddress(true);
            // InetSocketAddress(0) is the wildcard address with port 0, so the system picks a free
            // port, which getLocalPort then reports.
            this.serverSocket.bind(new InetSocketAddress(0));
            log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + this.serverSocket.getLocalPort());
            while (this.running) {
                try {
                    Socket socket = this.serverSocket.accept();
                    this.clientSocket = socket;
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine != null) {
                            log(StringDecoder.decode("", ""), FileUtils.buildPadding(readLine));
                            log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                            OutputStream outputStream = this.clientSocket.getOutputStream();
                            byte[] bytes = StringDecoder.decode("", "").getBytes();
                            outputStream.write(bytes);
                            outputStream.flush();
                            if (!this.clientSocket.isClosed()) {
                                // After the reply, the client is closed inside the read loop. The
                                // next readLine on that closed socket throws, the catch below then
                                // fails to write and is ignored, so each connection handles one
                                // line.
                                this.clientSocket.close();
                            }
                        } else {
                            socket.close();
                            break;
                        }
                    }
                } catch (Exception unused) {
                    try {
                        // Tries to send a fallback reply to the last client. If that socket is
                        // already closed, or still null because accept failed first, the failure
                        // is ignored and the loop re-checks running.
                        OutputStream outputStream = this.clientSocket.getOutputStream();
                        byte[] bytes = StringDecoder.decode("", "").getBytes();
                        outputStream.write(bytes);
                        outputStream.flush();
                        if (!this.clientSocket.isClosed()) {
                            this.clientSocket.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            log(StringDecoder.decode("", ""), e.getMessage());
        }
        // The thread was created without a Runnable target, so this call does nothing.
        super.run();
    }
}
