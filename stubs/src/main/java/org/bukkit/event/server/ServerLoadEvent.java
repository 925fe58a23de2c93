// Stand-in for the Bukkit API: called once every plugin is enabled.
package org.bukkit.event.server;

public class ServerLoadEvent {
}
