// Stand-in for OmniTrack's API.
package me.wang.omnitrack.api.register;

import org.bukkit.plugin.Plugin;

public class PluginRegister {

    private final StringBuilder html = new StringBuilder();

    public PluginRegister(Plugin plugin) {
    }

    public void addNavbar(Navbar navbar) {
        html.append(navbar.html);
    }

    public void addContent(Content content) {
        html.append(content.html);
    }

    @Override
    public String toString() {
        return html.toString();
    }
}
