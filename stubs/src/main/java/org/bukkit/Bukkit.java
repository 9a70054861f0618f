// Stand-in for Paper's Bukkit: static access to the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static void setServer(Server value) { server = value; }

    public static PluginManager getPluginManager() { return server.pluginManager; }

    public static BukkitScheduler getScheduler() { return server.scheduler; }

    public static Collection<? extends Player> getOnlinePlayers() { return List.copyOf(server.players.values()); }

    /**
     * Exact name only, ignoring case; Paper also falls back to a name-prefix match.
     */
    public static Player getPlayer(String name) { return server.players.get(name.toLowerCase()); }

    /** The online player, else an offline one with the offline-mode UUID of the name. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        return online != null ? online : () -> Player.offlineId(name);
    }

    public static int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(player -> player.sendMessage(message));
        server.consoleSender.sendMessage(message);
        return online.size();
    }

    public static CommandSender getConsoleSender() { return server.consoleSender; }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }
}
