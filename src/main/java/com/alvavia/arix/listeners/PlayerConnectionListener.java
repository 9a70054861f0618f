/*
 * Rejects banned players at login, creates PlayerData at join before starting the GeoIP lookup,
 * and checks the client brand 40 ticks later. At quit the data is removed, so later async
 * callbacks find no data and skip their write.
 */
package com.alvavia.arix.listeners;

import com.alvavia.arix.ArixProtection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles login/join/quit: ban enforcement, GeoIP lookup, client-brand check,
 * and PlayerData initialization/cleanup.
 */
public class PlayerConnectionListener implements Listener {

    private final ArixProtection plugin;

    public PlayerConnectionListener(ArixProtection plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent event) {
        // A non-null result means the player is banned, and the string doubles as the kick
        // message.
        String banReason = plugin.getTempBanManager().checkBan(event.getPlayer().getUniqueId());
        if (banReason != null) {
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED, banReason);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Data must exist before lookup, because a GeoIP cache hit writes the country into
        // PlayerData immediately.
        plugin.getPlayerDataManager().add(player);
        plugin.getGeoIPService().lookup(player);

        // Check the client brand 40 ticks after join, if the player is still online.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player may leave within the 40 ticks, about 2 seconds at 20 ticks per second.
            if (player.isOnline()) {
                plugin.getClientBrandCheck().handleBrand(player, player.getClientBrandName());
            }
        }, 40L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getPlayerDataManager().remove(event.getPlayer());
    }
}
