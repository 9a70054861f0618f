package com.alvavia.arix.listeners;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.util.Vector;

/**
 * Routes combat events (melee hits) into the reach and hitbox checks,
 * feeds the angle to the target's center into the TriggerBot check,
 * and the targets hit in a row into the KillAura multi-target check.
 */
public class CombatListener implements Listener {

    private final ArixProtection plugin;

    public CombatListener(ArixProtection plugin) {
        this.plugin = plugin;
    }

    /**
     * Cancelled hits never reach the checks.
     */
    @EventHandler(ignoreCancelled = true)
    public void onAttack(EntityDamageByEntityEvent event) {
        // Only direct hits by a player count. For ranged hits the damager is the projectile, so
        // they are skipped.
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) {
            return;
        }

        Entity target = event.getEntity();
        plugin.getCheckManager().getReachCheck().process(player, target);
        plugin.getCheckManager().getHitboxCheck().process(player, target);

        double offsetAngle = angleToTargetCenter(player, target);
        plugin.getCheckManager().getTriggerBotCheck().process(player, data, offsetAngle);

        // Different targets among this hit and the previous one (1 or 2), and the time between.
        long now = System.currentTimeMillis();
        int targets = data.getLastAttackTarget() == null || data.getLastAttackTarget().equals(target.getUniqueId()) ? 1 : 2;
        plugin.getCheckManager().getKillAuraCheck().checkMultiTarget(player, data, targets, now - data.getLastAttackTime());
        data.setLastAttackTarget(target.getUniqueId());
        data.setLastAttackTime(now);
    }

    private double angleToTargetCenter(Player player, Entity target) {
        Vector toTarget = target.getBoundingBox().getCenter().subtract(player.getEyeLocation().toVector()).normalize();
        // Rounding can push the dot product slightly past ±1, where acos returns NaN. 0° means
        // aiming exactly at the center and 180° means facing away. For example, a dot of 0.866
        // gives 30°.
        double dot = Math.max(-1.0, Math.min(1.0, player.getEyeLocation().getDirection().normalize().dot(toTarget)));
        return Math.toDegrees(Math.acos(dot));
    }
}
