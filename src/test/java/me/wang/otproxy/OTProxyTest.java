/*
 * Boots the Bukkit server of Server.main in this process, with OTProxy and OmniTrack configured
 * through files under plugins/, then drives the proxy over real sockets to check routing,
 * auto-configuration, half-closed connections and error logging. Every Bukkit log message is
 * copied into a shared list that waitForLog polls, which is how a test learns that an asynchronous
 * step, such as the proxy binding its port, has happened. The list is emptied before each test, so
 * a message from an earlier test can't end a wait.
 */
package me.wang.otproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class OTProxyTest {

    private static final String HTTP_GET = "GET / HTTP/1.0\r\n\r\n";
    private static final Path CONFIG = Path.of("plugins/OTProxy/config.yml");
    private static final List<String> log = new CopyOnWriteArrayList<>();

    static {
        // The filter returns what add returns, which is true for this list, so each record is
        // still logged as well as kept.
        Bukkit.getLogger().setFilter(record -> log.add(record.getMessage()));
    }

    /**
     * Bounds each test, as waitForLog and the socket reads have no time limit of their own.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(20);

    @Before
    public void clearLog() {
        log.clear();
    }

    @After
    public void deleteConfig() throws IOException {
        Files.deleteIfExists(CONFIG);
    }

    @Test
    public void enablingRegistersPageAndSavesConfig() throws Exception {
        // Removed first, so the existence check at the end proves the plugin saved its default
        // config.
        Files.deleteIfExists(CONFIG);
        int web = freePort();
        writeConfig("OmniTrack", "port: " + web);
        Server.main(new String[]{"25565"});
        String page = send(web, HTTP_GET);
        assertTrue(page.contains("<nav>OTProxy</nav>") && page.contains("25566</span>"));
        assertTrue(Files.exists(CONFIG));
    }

    @Test
    public void autoConfigurationUsesLivePorts() throws Exception {
        // The configured ports have nothing listening and the real game port is the echo backend,
        // so both replies arrive only if the proxy uses the live game port and OmniTrack's actual
        // web port.
        int proxy = startServer(backend("mc:"), freePort(), freePort(), true);
        assertTrue(send(proxy, HTTP_GET).contains("<nav>OTProxy</nav>"));
        assertEquals("mc:hello", send(proxy, "hello"));
    }

    @Test
    public void routesToConfiguredPortsByFirstBytes() throws Exception {
        int proxy = startServer(freePort(), backend("mc:"), backend("web:"), false);
        assertEquals("web:OPTIONS *", send(proxy, "OPTIONS *"));
        // GETX, though it begins with GET, must go to the game port.
        assertEquals("mc:GETX", send(proxy, "GETX"));
    }

    @Test
    public void passesClientDataAfterBackendEnds() throws Exception {
        ServerSocket server = new ServerSocket(0);
        Socket client = new Socket("localhost", startServer(freePort(), server.getLocalPort(), 0, false));
        client.getOutputStream().write(1);
        Socket backend = server.accept();
        backend.shutdownOutput();
        client.getInputStream().read();
        // The read above returned end of stream once the backend's half-close was passed on; the
        // pause gives the proxy time to act on that before byte 2 follows.
        Thread.sleep(100);
        client.getOutputStream().write(2);
        client.shutdownOutput();
        // Both bytes must arrive, so the client-to-backend direction stays open after the other
        // direction ended.
        assertEquals(2, backend.getInputStream().readAllBytes().length);
    }

    @Test
    public void logsErrorsAndFreesPortOnDisable() throws Exception {
        int proxy = startServer(freePort(), freePort(), freePort(), false);
        // Nothing listens on the configured game port, so the onward connection fails and the
        // client gets no bytes.
        assertEquals("", send(proxy, "hello"));
        waitForLog("Connection error");
        new ProtocolProxy(proxy, 0, 0).start();
        waitForLog("Failed to start proxy server");
        ((OTProxy) Bukkit.getServer().getPluginManager().getPlugin("OTProxy")).onDisable();
        // The wait expects disable to close the running proxy's socket and log that under the bind
        // failure's prefix, so it needs the longer text.
        waitForLog("Failed to start proxy server: Socket closed");
        // Binding succeeds only if disable released the port.
        new ServerSocket(proxy).close();
    }

    private static int startServer(int port, int serverPort, int webPort, boolean auto) throws Exception {
        int proxy = freePort();
        writeConfig("OmniTrack", "port: 0");
        writeConfig("OTProxy", String.format("ProxyPort: %d%nServerPort: %d%nWebPort: %d%nAutoConfiguration: %b",
                proxy, serverPort, webPort, auto));
        Server.main(new String[]{"" + port});
        waitForLog("Proxy server started on port " + proxy);
        return proxy;
    }

    private static void waitForLog(String prefix) throws InterruptedException {
        while (log.stream().noneMatch(message -> message.startsWith(prefix))) {
            Thread.sleep(10);
        }
    }

    private static int backend(String tag) throws IOException {
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    socket.getOutputStream().write(tag.getBytes());
                    socket.getInputStream().transferTo(socket.getOutputStream());
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return server.getLocalPort();
    }

    private static String send(int port, String data) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            socket.getOutputStream().write(data.getBytes());
            // Half-closing lets the echo backend reach end of input and close, so readAllBytes
            // returns.
            socket.shutdownOutput();
            return new String(socket.getInputStream().readAllBytes());
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void writeConfig(String plugin, String text) throws IOException {
        Path folder = Files.createDirectories(Path.of("plugins", plugin));
        Files.writeString(folder.resolve("config.yml"), text);
    }
}
