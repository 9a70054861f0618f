package com.alvavia.arix.checks.combat;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ReachCheck extends Check {

    private double maxDistance;

    public ReachCheck(ArixProtection plugin) {
        super(plugin, "Reach", CheckType.COMBAT, "reach");
    }

    /** Re-read with the other settings, so reloadChecks changes this limit too. */
    @Override
    public void reload(String configKey) {
        super.reload(configKey);
        this.maxDistance = plugin.getConfig().getDouble("checks.reach.max-distance", 3.02);
    }

    public void process(Player player, Entity target) {
        if (!enabled) return;

        // Measured from feet to feet. The weight is 20 per block over the
        // limit, so 3.22 against 3.02 gives 4.0, capped at 12.
        double distance = player.getLocation().distance(target.getLocation());
        if (distance > maxDistance) {
            flag(player, "A", Math.min(12.0, (distance - maxDistance) * 20.0),
                    String.format("distance=%.3f max=%.3f", distance, maxDistance));
        }
    }
}
