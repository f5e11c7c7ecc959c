package unnamed;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the communication between a client socket and a remote server socket in a proxy.
 * This class extends Thread, allowing each instance to run independently and handle communication
 * for a single client request.
 */
public class ProxyConnection extends Thread {

    // Request line pattern for tunnel requests: group 1 is the host, group 2 the port.
    public static final Pattern connectPattern = Pattern.compile(StringDecoder.decode("", ""), Pattern.CASE_INSENSITIVE);

    // The client's socket connected to the proxy server.
    public final Socket clientSocket;

    // Set when the last line read ended with a carriage return.
    public boolean sawCarriageReturn = false;

    /**
     * Constructs a ProxyConnection object with the given client socket.
     *
     * @param clientSocket The client's socket connected to the proxy server.
     */
    public ProxyConnection(Socket clientSocket) {
        this.clientSocket = clientSocket;
    }

    public static Socket getClientSocket(ProxyConnection connection) {
        return connection.clientSocket;
    }

    @Override
    public void run() {
        try {
            // Read the first line from the client socket input stream.
            final String line = readLine(clientSocket);
            System.out.println(line);

            if (line.startsWith(StringDecoder.decode("", ""))) {
                // Handle tunnel request.
                handleConnectRequest(line);
            } else {
                // Handle regular HTTP request.
                handlePlainRequest(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Close the client socket.
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a regular HTTP request by establishing a connection to the remote server and relaying data.
     *
     * @param line The first line of the HTTP request.
     */
    public final void handlePlainRequest(String line) {
        try {
            InputStream clientInputStream = clientSocket.getInputStream();
            OutputStream clientOutputStream = clientSocket.getOutputStream();
            System.out.println(line);

            String url = null;
            try {
                url = line.split(" ")[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                clientSocket.close();
                return;
            }

            System.out.println(url);

            if (!url.matches(StringDecoder.decode("", ""))) {
                clientInputStream.close();
                clientOutputStream.close();
                clientSocket.close();
                return;
            }

            // Create a writer for the client output stream using ISO-8859-1 charset.
            final OutputStreamWriter clientSocketWriter = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);

            String host;
            if (url.matches(StringDecoder.decode("", ""))) {
                host = url.split(StringDecoder.decode("", ""))[2];
            } else {
                host = url.split(StringDecoder.decode("", ""))[0];
            }

            final Socket remoteSocket;
            try {
                // Create a new socket connection to the remote server on port 80 (default HTTP port).
                remoteSocket = new Socket(host, 80);
                System.out.println(remoteSocket);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                clientSocketWriter.write(StringDecoder.decode("", "") + host + StringDecoder.decode("", ""));
                clientSocketWriter.write(StringDecoder.decode("", ""));
                clientSocketWriter.write("\r\n");
                clientSocketWriter.flush();
                return;
            }

            try {
                // Start a new thread to relay data from the remote socket to the client socket.
                final Thread remoteToClient = new Thread() {
                    @Override
                    public void run() {
                        relayData(remoteSocket, getClientSocket(ProxyConnection.this));
                    }
                };
                remoteToClient.start();
                System.out.println(url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                remoteSocket.getOutputStream().write((StringDecoder.decode("", "") + url.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")) + StringDecoder.decode("", "")).getBytes());
                try {
                    // Data transfer loop from client to remote
                    if (sawCarriageReturn) {
                        int read = clientSocket.getInputStream().read();
                        if (read == -1) {
                            if (!remoteSocket.isOutputShutdown()) {
                                remoteSocket.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        } else {
                            if (read != '\n') {
                                remoteSocket.getOutputStream().write(read);
                            }
                            pipe(clientSocket, remoteSocket);
                        }
                    } else {
                        pipe(clientSocket, remoteSocket);
                    }
                } finally {
                    try {
                        remoteToClient.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                try {
                    // Close the remote socket within a separate nested block.
                    remoteSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a tunnel request by connecting to the requested host and port and relaying data both ways.
     *
     * @param line The first line of the request.
     * @throws IOException If an I/O error occurs.
     */
    public final void handleConnectRequest(String line) throws IOException {
        // Match the first line of the request to extract the host and port.
        final Matcher m = connectPattern.matcher(line);
        if (m.matches()) {
            // Consume the rest of the request headers up to the empty line.
            while (!"".equals(readLine(clientSocket))) {
            }

            // Create a writer for the client output stream using ISO-8859-1 charset.
            final OutputStreamWriter clientSocketWriter = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            final Socket remoteSocket;

            try {
                // Create a new socket connection to the remote server on the specified port.
                remoteSocket = new Socket(m.group(1), Integer.parseInt(m.group(2)));
                System.out.println(remoteSocket);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                clientSocketWriter.write(StringDecoder.decode("", "") + m.group(3) + StringDecoder.decode("", ""));
                clientSocketWriter.write(StringDecoder.decode("", ""));
                clientSocketWriter.write("\r\n");
                clientSocketWriter.flush();
                return;
            }

            try {
                clientSocketWriter.write(StringDecoder.decode("", "") + m.group(3) + StringDecoder.decode("", ""));
                clientSocketWriter.write("\r\n");
                clientSocketWriter.flush();

                // Start a new thread to relay data from the remote socket to the client socket.
                final Thread remoteToClient = new Thread() {
                    @Override
                    public void run() {
                        relayData(remoteSocket, getClientSocket(ProxyConnection.this));
                    }
                };
                remoteToClient.start();
                try {
                    // Data transfer loop from client to remote
                    if (sawCarriageReturn) {
                        int read = clientSocket.getInputStream().read();
                        if (read == -1) {
                            if (!remoteSocket.isOutputShutdown()) {
                                remoteSocket.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        } else {
                            if (read != '\n') {
                                remoteSocket.getOutputStream().write(read);
                            }
                            pipe(clientSocket, remoteSocket);
                        }
                    } else {
                        pipe(clientSocket, remoteSocket);
                    }
                } finally {
                    try {
                        remoteToClient.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                // Close the remote socket.
                remoteSocket.close();
            }
        }
    }

    /**
     * Reads a line of text from a socket; lines end with CR, LF or CRLF.
     *
     * @param socket The socket to read from.
     * @return The line of text read from the socket.
     * @throws IOException If an I/O error occurs.
     */
    public final String readLine(Socket socket) throws IOException {
        // Use a ByteArrayOutputStream to accumulate the bytes of the line.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int next;
        readLoop:
        while ((next = socket.getInputStream().read()) != -1) {
            // A line feed right after a carriage return belongs to the previous line.
            if (sawCarriageReturn && next == '\n') {
                sawCarriageReturn = false;
                continue;
            }
            sawCarriageReturn = false;
            switch (next) {
                case '\r':
                    sawCarriageReturn = true;
                    break readLoop;
                case '\n':
                    break readLoop;
            }
            baos.write(next);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return baos.toString(StandardCharsets.ISO_8859_1);
        return new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Relays data between two sockets. This method continuously reads data from the input socket
     * and writes it to the output socket until the input socket is closed.
     *
     * @param in  The input socket.
     * @param out The output socket.
     */
    public static void relayData(Socket in, Socket out) {
        pipe(in, out);
    }

    /**
     * Pipes data from one socket to another.
     *
     * @param local  The first socket.
     * @param remote The second socket.
     */
    public static void pipe(Socket local, Socket remote) {
        InputStream inputStream;
        OutputStream outputStream;
        try {
            inputStream = local.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            outputStream = remote.getOutputStream();
            try {
                // Create a buffer to store the data being relayed.
                final byte[] buffer = new byte[4096];
                int read;
                do {
                    read = inputStream.read(buffer);
                    if (read > 0) {
                        outputStream.write(buffer, 0, read);
                        if (inputStream.available() < 1) {
                            outputStream.flush();
                        }
                    }
                } while (read >= 0);
            } finally {
                if (!remote.isOutputShutdown()) {
                    remote.shutdownOutput();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (!local.isInputShutdown()) {
                    local.shutdownInput();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
