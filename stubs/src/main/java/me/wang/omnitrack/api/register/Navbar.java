// Stand-in for OmniTrack's API.
package me.wang.omnitrack.api.register;

import org.bukkit.plugin.Plugin;

public class Navbar {

    final String html;

    public Navbar(String name, boolean active, Plugin plugin) {
        html = "<nav>" + name + "</nav>";
    }
}
