/*
 * Detects movement that stays in the air without falling. Each move updates an air-tick counter
 * kept in PlayerData and flags once the counter passes ten while the vertical change stays at or
 * above a small negative margin. Moves that flight, vehicles, gliding, levitation or jump boost
 * could explain are skipped before the counter is touched.
 */
package com.alvavia.arix.checks.movement;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class FlyCheck extends Check {

    public FlyCheck(ArixProtection plugin) {
        super(plugin, "Fly", CheckType.MOVEMENT, "fly");
    }

    public void process(Player player, PlayerData data, Location from, Location to) {
        if (!enabled) return;
        // Returning here leaves the air-tick counter unchanged, so it resumes from its old value
        // once these conditions end.
        if (player.isFlying() || player.getAllowFlight()) return;
        if (player.isInsideVehicle() || player.isGliding()) return;
        if (player.getPotionEffect(PotionEffectType.LEVITATION) != null) return;
        if (player.getPotionEffect(PotionEffectType.JUMP) != null) return;

        // A solid block under the destination also counts as ground, even when isOnGround is
        // false.
        boolean onGround = player.isOnGround() || to.getBlock().getRelative(0, -1, 0).getType().isSolid();
        double dy = to.getY() - from.getY();

        // Air ticks count consecutive airborne moves; any grounded, climbing or in-water move
        // resets them to zero.
        if (onGround || player.isClimbing() || player.isInWater()) {
            data.setAirTicks(0);
        } else {
            data.setAirTicks(data.getAirTicks() + 1);
        }

        // airborne for a while without descending
        if (data.getAirTicks() > 10 && dy >= -0.01) {
            flag(player, "A", 4.0, String.format("airTicks=%d dy=%.3f", data.getAirTicks(), dy));
        }
    }
}
