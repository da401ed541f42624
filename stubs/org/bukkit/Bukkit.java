// Stand-in for the server (see README): the server's state that the plug-in reaches statically.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    // The Minecraft version the server was started with, such as "1.21.4".
    public static String version;
    // Where the server prints what happens: log lines, messages, sounds, particles, packets, kicks.
    public static Consumer<String> output = System.out::println;
    public static final List<Player> players = new ArrayList<>();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final PluginManager pluginManager = new PluginManager();

    private Bukkit() {
    }

    public static String getMinecraftVersion() {
        return version;
    }

    public static String getBukkitVersion() {
        return version + "-R0.1-SNAPSHOT";
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static Collection<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public static Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    public static void print(String line) {
        output.accept(line);
    }
}
