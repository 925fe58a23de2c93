/*
 * A Bukkit plugin that registers a navbar entry and an HTML status block with the OmniTrack
 * plugin. It then waits for OmniTrack's web-server start event before launching a port-sharing
 * proxy. onEnable builds the registration, gets the API handle and registers itself as a listener.
 * The event handler reads the ports from config, or from the live game server and web server
 * manager when AutoConfiguration is set, and starts the proxy on an async task. onDisable stops
 * the proxy that task stored.
 */
package me.wang.otproxy;

import me.wang.lib.folialib.FoliaLib;
import me.wang.omnitrack.OmniTrack;
import me.wang.omnitrack.api.OmniTrackAPI;
import me.wang.omnitrack.api.events.network.WebServerStartEvent;
import me.wang.omnitrack.api.register.Content;
import me.wang.omnitrack.api.register.Navbar;
import me.wang.omnitrack.api.register.PluginRegister;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class OTProxy extends JavaPlugin implements Listener {

    private OmniTrackAPI api;
    public FoliaLib foliaLib;
    private ProtocolProxy protocolProxy;

    @Override
    public void onEnable() {
        foliaLib = new FoliaLib(this);
        //注册插件
        Plugin plugin = getServer().getPluginManager().getPlugin("OmniTrack");
        PluginRegister pluginRegister = new PluginRegister(this);
        Navbar navbar = new Navbar("OTProxy", false, this);
        pluginRegister.addNavbar(navbar);
        String html_content = String.format("<h5>OTProxy</h5>" +
                "<p>代理服务正在运行</p>" +
                "<br><span>端口：%s</span>", this.getConfig().getInt("ProxyPort"));
        Content content = new Content(html_content, this);
        pluginRegister.addContent(content);
        // The handle is kept because the event handler later reads the web server port through it
        // when AutoConfiguration is on.
        api = ((OmniTrack)plugin).getAPI(pluginRegister);
        saveDefaultConfig();
        reloadConfig();
        // Without this registration, webserverstart never fires and the proxy is never started.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        if (protocolProxy != null) protocolProxy.stop();
    }

    @EventHandler
    public void webserverstart(WebServerStartEvent e){
        int proxy = this.getConfig().getInt("ProxyPort");
        int server = this.getConfig().getInt("ServerPort");
        int web = this.getConfig().getInt("WebPort");
        if(this.getConfig().getBoolean("AutoConfiguration")) {
            server = Bukkit.getServer().getPort();
            web = api.getWebServerManager().getPORT();
        }
        // The lambda below may only capture effectively final locals, and server and web may be
        // reassigned above, so copies are taken.
        int finalWeb = web;
        int finalServer = server;
        // Runs asynchronously because start blocks in its accept loop until stop closes the
        // socket.
        foliaLib.getScheduler().runAsync(wrappedTask -> {
            protocolProxy = new ProtocolProxy(proxy, finalWeb, finalServer);
            protocolProxy.start();
        });
    }

}
