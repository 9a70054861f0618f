package com.alvavia.arix.listeners;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Routes moves into the Speed, Fly and JumpReset checks, and tracks the fall that the NoFall
 * check judges on landing.
 */
public class MovementListener implements Listener {

    private final ArixProtection plugin;

    public MovementListener(ArixProtection plugin) {
        this.plugin = plugin;
    }

    /**
     * Cancelled moves never reach the checks.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) {
            return;
        }
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) {
            return;
        }

        data.setLastLocation(from);
        data.setCurrentLocation(to);
        data.setLastMoveTime(System.currentTimeMillis());

        // The server's view of the ground: a solid block right below the destination. The
        // client's on-ground flag is what a NoFall cheat fakes.
        boolean solidBelow = to.getBlock().getRelative(0, -1, 0).getType().isSolid();
        double dy = to.getY() - from.getY();

        plugin.getCheckManager().getSpeedCheck().process(player, from, to);
        plugin.getCheckManager().getFlyCheck().process(player, data, from, to);
        // On ground as FlyCheck judges it.
        plugin.getCheckManager().getJumpResetCheck().process(player, data, dy, player.isOnGround() || solidBelow);

        // The tracked fall grows by each move's drop and is judged, then cleared, on landing.
        if (dy < 0) {
            data.setFallDistance(data.getFallDistance() - dy);
        }
        if (solidBelow) {
            plugin.getCheckManager().getNoFallCheck().onLand(player, data, data.getFallDistance());
            data.setFallDistance(0.0);
        }
    }
}
