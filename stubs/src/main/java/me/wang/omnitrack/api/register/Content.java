// Stand-in for OmniTrack's API.
package me.wang.omnitrack.api.register;

import org.bukkit.plugin.Plugin;

public class Content {

    final String html;

    public Content(String html, Plugin plugin) {
        this.html = html;
    }
}
