// Stand-in for FoliaLib: runs each async task on a new thread.
package me.wang.lib.folialib;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public class FoliaLib {

    public FoliaLib(Plugin plugin) {
    }

    public FoliaLib getScheduler() {
        return this;
    }

    public void runAsync(Consumer<Thread> task) {
        new Thread(() -> task.accept(Thread.currentThread())).start();
    }
}
