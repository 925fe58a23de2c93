// Stand-in for the Minecraft server, which is not rebuilt.
package org.bukkit;

import java.util.Collections;
import java.util.Comparator;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class Server {

    private final int port;
    private final PluginManager pluginManager = new PluginManager();

    private Server(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public static void main(String[] args) throws Exception {
        Bukkit.server = new Server(Integer.parseInt(args[0]));
        PluginManager pluginManager = Bukkit.server.pluginManager;
        // Plugins without a depend key load first, a two-way split; Bukkit instead orders plugins
        // by their depend lists.
        for (FileConfiguration description : Collections.list(Server.class.getClassLoader().getResources("plugin.yml"))
                .stream().map(url -> new FileConfiguration(url, null))
                .sorted(Comparator.comparing(description -> description.containsKey("depend"))).toList()) {
            Class<?> main = Class.forName(description.getProperty("main"));
            pluginManager.enablePlugin((Plugin) main.getConstructor().newInstance());
        }
        pluginManager.callEvent(new ServerLoadEvent());
    }
}
