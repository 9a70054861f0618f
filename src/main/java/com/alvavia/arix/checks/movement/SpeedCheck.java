/*
 * Flags horizontal movement between two locations that goes beyond a limit. The limit is built
 * from a base speed, any speed effect and ice under the starting point, then given 25% headroom,
 * and the size of the overshoot sets the violation amount.
 */
package com.alvavia.arix.checks.movement;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

public class SpeedCheck extends Check {

    private static final double BASE_MAX_SPEED = 0.35;
    private static final double ICE_MULTIPLIER = 1.9;

    public SpeedCheck(ArixProtection plugin) {
        super(plugin, "Speed", CheckType.MOVEMENT, "speed");
    }

    public void process(Player player, Location from, Location to) {
        if (!enabled) return;
        // A move between two worlds gives no usable distance, so it is ignored.
        if (!from.getWorld().equals(to.getWorld())) return;
        if (player.isFlying() || player.getAllowFlight()) return;
        if (player.isInsideVehicle()) return;

        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        double maxSpeed = BASE_MAX_SPEED;
        if (player.getPotionEffect(PotionEffectType.SPEED) != null) {
            // Each amplifier level adds 0.09. For example, amplifier 1 gives 0.35 + 0.18 = 0.53.
            maxSpeed += 0.09 * (player.getPotionEffect(PotionEffectType.SPEED).getAmplifier() + 1);
        }
        if (isNearIce(from)) maxSpeed *= ICE_MULTIPLIER;
        // With no effect and no ice, the allowed distance is 0.35 * 1.25 = 0.4375.
        double tolerance = maxSpeed * 1.25;

        if (horizontal > tolerance) {
            // The violation grows by 40 per block of overshoot and is capped at 15. For example, a
            // distance of 0.6 against 0.4375 gives 6.5.
            double vl = Math.min(15.0, (horizontal - tolerance) * 40.0);
            flag(player, "A", vl,
                    String.format("dist=%.3f allowed=%.3f", horizontal, tolerance));
        }
    }

    private boolean isNearIce(Location loc) {
        try {
            // Reads the block one below the location and matches any material whose name contains
            // ICE. Any exception gives false, so the speed check carries on with the unboosted
            // limit.
            org.bukkit.block.Block under = loc.clone().add(0, -1, 0).getBlock();
            String type = under.getType().name();
            return type.contains("ICE");
        } catch (Exception ignored) {
            return false;
        }
    }
}
