// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private FileConfiguration config;

    public void onDisable() {
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public String getName() {
        return new FileConfiguration(resource("plugin.yml"), null).getProperty("name");
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            File file = configFile();
            config = new FileConfiguration(file.exists() ? file.toURI().toURL() : null,
                    new FileConfiguration(resource("config.yml"), null));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        File file = configFile();
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        // With no config.yml in the jar this throws NullPointerException, where Bukkit's
        // saveResource throws IllegalArgumentException.
        try (InputStream in = resource("config.yml").openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File("plugins/" + getName(), "config.yml");
    }

    // Only this plugin's own jar, as each plugin has a loader of its own.
    private URL resource(String name) {
        URL jar = getClass().getProtectionDomain().getCodeSource().getLocation();
        return new URLClassLoader(new URL[]{jar}, null).findResource(name);
    }
}
