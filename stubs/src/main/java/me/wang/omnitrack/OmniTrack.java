// Stand-in for the OmniTrack plugin: a web server of what plugins registered.
package me.wang.omnitrack;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import me.wang.omnitrack.api.OmniTrackAPI;
import me.wang.omnitrack.api.events.network.WebServerStartEvent;
import me.wang.omnitrack.api.register.PluginRegister;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class OmniTrack extends JavaPlugin implements Listener, OmniTrackAPI {

    private final StringBuilder page = new StringBuilder();
    private HttpServer webServer;

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    public OmniTrackAPI getAPI(PluginRegister register) {
        page.append(register);
        return this;
    }

    @Override
    public OmniTrack getWebServerManager() {
        return this;
    }

    public int getPORT() {
        return webServer.getAddress().getPort();
    }

    @EventHandler
    public void serverLoad(ServerLoadEvent e) throws Exception {
        webServer = HttpServer.create(new InetSocketAddress(getConfig().getInt("port")), 0);
        webServer.createContext("/", exchange -> {
            byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        webServer.start();
        getServer().getPluginManager().callEvent(new WebServerStartEvent());
    }
}
