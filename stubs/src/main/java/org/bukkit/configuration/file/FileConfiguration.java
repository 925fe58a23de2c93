// Stand-in for the Bukkit API: reads "Key: value" lines, not YAML.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Properties;

public class FileConfiguration extends Properties {

    public FileConfiguration(URL url, Properties defaults) {
        super(defaults);
        if (url != null) {
            try (InputStream in = url.openStream()) {
                load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public int getInt(String path) {
        // Text that isn't a number throws here, where Bukkit gives the default instead.
        return Integer.parseInt(getProperty(path, "0"));
    }

    public boolean getBoolean(String path) {
        return Boolean.parseBoolean(getProperty(path));
    }
}
