// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {

    // Held, so that what is set on the logger stays.
    private static final Logger LOGGER = Logger.getLogger("Minecraft");
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
