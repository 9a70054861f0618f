/*
 * Compares the packets a player sent in a time window with the 20 per second expected. It flags
 * when that ratio goes above a limit taken from the config.
 */
package com.alvavia.arix.checks.packet;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.entity.Player;

public class TimerCheck extends Check {

    /**
     * Assigned only in reload, from checks.timer.max-ratio with a default of 1.15.
     */
    private double maxRatio;

    public TimerCheck(ArixProtection plugin) {
        super(plugin, "Timer", CheckType.PACKET, "timer");
    }

    /** Re-read with the other settings, so reloadChecks changes this limit too. */
    @Override
    public void reload(String configKey) {
        super.reload(configKey);
        this.maxRatio = plugin.getConfig().getDouble("checks.timer.max-ratio", 1.15);
    }

    public void checkPacketRatio(Player player, PlayerData data, int packetCount, long windowMs) {
        if (!enabled) return;
        // Windows shorter than 900 ms are ignored.
        if (windowMs < 900) return;
        // packets expected at 20 per second over the window
        double expected = 20.0 * (windowMs / 1000.0);
        double ratio = packetCount / expected;
        if (ratio > maxRatio) {
            // For example, 25 packets in 1000 ms give a ratio of 1.25, which is 0.10 over the
            // default limit and a violation of 3.0. The amount is capped at 10.
            double vl = Math.min(10.0, (ratio - maxRatio) * 30.0);
            flag(player, "A", vl,
                    String.format("ratio=%.3f packets=%d windowMs=%d", ratio, packetCount, windowMs));
        }
    }
}
