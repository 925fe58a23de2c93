// Stand-in for the Bukkit API: what the stand-in server calls on a plugin.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    void onEnable();
}
