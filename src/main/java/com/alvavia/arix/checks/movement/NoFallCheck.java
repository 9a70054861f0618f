/*
 * Compares the fall distance tracked by the caller with the distance the server reports at
 * landing. It flags falls where the reported figure is far lower.
 */
package com.alvavia.arix.checks.movement;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.entity.Player;

public class NoFallCheck extends Check {

    public NoFallCheck(ArixProtection plugin) {
        super(plugin, "NoFall", CheckType.MOVEMENT, "nofall");
    }

    public void onLand(Player player, PlayerData data, double trackedFall) {
        if (!enabled) return;
        if (player.isFlying() || player.getAllowFlight()) return;
        if (player.isGliding() || player.isInsideVehicle()) return;

        double reported = player.getFallDistance();
        // Only falls over 3.5 blocks count, and the gap must exceed 2. For example, a tracked 6.0
        // with a reported 3.5 flags for 8, while a reported 4.5 does not.
        if (trackedFall > 3.5 && reported < trackedFall - 2.0) {
            flag(player, "A", 8.0, String.format("tracked=%.2f reported=%.2f", trackedFall, reported));
        }
    }
}
