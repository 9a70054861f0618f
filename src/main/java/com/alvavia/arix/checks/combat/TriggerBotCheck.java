/*
 * Stores each aim deviation in the player's data and, once at least 12 samples are held, flags aim
 * that is both small on average and unusually steady.
 */
package com.alvavia.arix.checks.combat;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;
import com.alvavia.arix.data.PlayerData;

import java.util.List;

import org.bukkit.entity.Player;

public class TriggerBotCheck extends Check {

    public TriggerBotCheck(ArixProtection plugin) {
        super(plugin, "TriggerBot", CheckType.COMBAT, "triggerbot");
    }

    public void process(Player player, PlayerData data, double deltaAngle) {
        if (!enabled) return;

        data.addAimDeviation(deltaAngle);
        List<Double> devs = data.getAimDeviations();
        // How many samples the list keeps is decided in PlayerData; with fewer than 12 nothing is
        // judged.
        if (devs.size() < 12) return;

        double avg = devs.stream().mapToDouble(v -> v).average().orElse(0.0);
        double variance = devs.stream().mapToDouble(v -> (v - avg) * (v - avg)).average().orElse(0.0);

        // Variance is the population variance of the held samples. Values all near 1.0 give a mean
        // of about 1 and a variance near 0, so sub-check A with weight 6 fires on every further
        // call while the aim stays that way.
        if (avg < 1.5 && variance < 0.6) {
            flag(player, "A", 6.0, String.format("mean=%.3f variance=%.3f", avg, variance));
        }
    }
}
