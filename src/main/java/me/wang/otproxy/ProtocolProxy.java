/*
 * A single-port proxy that accepts TCP clients and peeks at the first chunk each client sends. It
 * relays the connection to one of two local backends: the HTTP port when the chunk begins like an
 * HTTP request or status line, otherwise the TCP port. start blocks, so it must run off the
 * caller's thread, and stop ends it by closing the listening socket. Each connection uses two
 * threads, one per direction. Both sockets are closed once the backend-to-client copy ends and the
 * other thread has been joined.
 */
package me.wang.otproxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

public class ProtocolProxy {

    private final int PROXY_PORT;
    private static final String BACKEND_HOST = "localhost";
    private final int HTTP_PORT ;
    private final int TCP_PORT ;
    private ServerSocket serverSocket;

    public ProtocolProxy(int PROXY_PORT, int HTTP_PORT, int TCP_PORT) {
        this.PROXY_PORT = PROXY_PORT;
        this.HTTP_PORT = HTTP_PORT;
        this.TCP_PORT = TCP_PORT;
    }

    public void start() {
        // The field is assigned so that stop can close the same socket, and try-with-resources
        // closes it when the loop exits.
        try (ServerSocket serverSocket = this.serverSocket = new ServerSocket(PROXY_PORT)) {
            Bukkit.getLogger().info("Proxy server started on port " + PROXY_PORT);

            // This loop runs until stop closes the socket, and each accepted client gets its own
            // handler thread.
            while (true) {
                Socket clientSocket = serverSocket.accept();
                new Thread(new ConnectionHandler(clientSocket)).start();
            }
        } catch (IOException e) {
            // Also reached when stop closes the socket while accept is waiting, so a normal
            // shutdown logs here as well.
            Bukkit.getLogger().severe("Failed to start proxy server: " + e.getMessage());
        }
    }

    public void stop() {
        try {
            // Null when start has not yet created the socket.
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            Bukkit.getLogger().severe("Error closing socket: " + e.getMessage());
        }
    }

    private class ConnectionHandler implements Runnable {
        private final Socket clientSocket;

        public ConnectionHandler(Socket clientSocket) {
            this.clientSocket = clientSocket;
        }

        @Override
        public void run() {
            Socket targetSocket = null;
            try {
                InputStream clientInput = clientSocket.getInputStream();
                byte[] buffer = new byte[1024];
                // Only one read is made, so the classification sees between 1 and 1024 bytes,
                // whatever arrived first.
                int bytesRead = clientInput.read(buffer);

                // The client closed before sending anything, so no backend connection is opened.
                if (bytesRead == -1) {
                    clientSocket.close();
                    return;
                }

                int targetPort = isHttpRequest(buffer, bytesRead) ? HTTP_PORT : TCP_PORT;
                targetSocket = new Socket(BACKEND_HOST, targetPort);

                OutputStream targetOutput = targetSocket.getOutputStream();
                // These bytes were already consumed from the client stream, so they must reach the
                // backend before the relay threads start.
                targetOutput.write(buffer, 0, bytesRead);
                targetOutput.flush();

                Socket finalTargetSocket = targetSocket;
                Thread clientToTarget = new Thread(() -> {
                    try {
                        forwardData(clientInput, targetOutput);
                        // Half-closing sends end-of-stream to the backend while still letting it
                        // send its reply.
                        finalTargetSocket.shutdownOutput();
                    } catch (IOException e) {
                        Bukkit.getLogger().severe("Client->Target error: " + e.getMessage());
                    }
                });

                clientToTarget.start();

                InputStream targetInput = targetSocket.getInputStream();
                OutputStream clientOutput = clientSocket.getOutputStream();
                // Runs on the handler thread and returns when the backend closes its side.
                forwardData(targetInput, clientOutput);
                clientSocket.shutdownOutput();

                // Waiting here keeps the finally block from closing sockets while the other
                // direction is still copying.
                clientToTarget.join();

            } catch (Exception e) {
                Bukkit.getLogger().severe("Connection error: " + e.getMessage());
            } finally {
                closeConnection(clientSocket);
                closeConnection(targetSocket);
            }
        }

        private boolean isHttpRequest(byte[] data, int length) {
            // Fewer than 4 bytes cannot hold even "GET ", so such a chunk goes to the TCP port.
            if (length < 4) return false;

            // The longest prefix checked, "OPTIONS ", is 8 bytes, so 16 is enough. For example, a
            // first chunk of "GET / HTTP/1.1" matches and routes to HTTP_PORT.
            String header = new String(data, 0, Math.min(length, 16), StandardCharsets.US_ASCII);
            return header.startsWith("GET ")
                    || header.startsWith("POST ")
                    || header.startsWith("PUT ")
                    || header.startsWith("DELETE ")
                    || header.startsWith("HEAD ")
                    || header.startsWith("OPTIONS ")
                    || header.startsWith("HTTP/");
        }

        private void forwardData(InputStream source, OutputStream dest) throws IOException {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = source.read(buffer)) != -1) {
                dest.write(buffer, 0, bytesRead);
                // Flushing after each chunk passes data on right away instead of holding it in a
                // buffer.
                dest.flush();
            }
        }

        private void closeConnection(Socket socket) {
            try {
                // targetSocket is null when the handler failed before connecting to the backend.
                // The isClosed check skips sockets that are already closed.
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            } catch (IOException e) {
                Bukkit.getLogger().severe("Error closing socket: " + e.getMessage());
            }
        }
    }
}
