/*
 * Two heuristics under the KillAura name: sub-check A for sudden rotation jumps and sub-check B
 * for hitting several targets in a short window. Callers supply the deltas, target counts and
 * window length.
 */
package com.alvavia.arix.checks.combat;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.entity.Player;

public class KillAuraCheck extends Check {

    public KillAuraCheck(ArixProtection plugin) {
        super(plugin, "KillAura", CheckType.COMBAT, "killaura");
    }

    public void checkRotationSnap(Player player, PlayerData data, float yawDelta, float pitchDelta) {
        if (!enabled) return;

        double snapAmount = Math.sqrt(yawDelta * yawDelta + pitchDelta * pitchDelta);
        // Yaw and pitch deltas are combined as a vector length; past 65 the weight grows by 1 per
        // 8 over, capped at 10. Deltas 60 and 40 give about 72.1, so the weight is about 0.89.
        if (snapAmount > 65) {
            flag(player, "A", Math.min(10.0, (snapAmount - 65) / 8.0),
                    String.format("rotationDelta=%.2f", snapAmount));
        }
    }

    public void checkMultiTarget(Player player, PlayerData data, int uniqueTargets, long windowMs) {
        if (!enabled) return;

        // A fixed weight of 12 when two or more distinct targets fall within a window shorter than
        // 150 ms.
        if (uniqueTargets >= 2 && windowMs < 150) {
            flag(player, "B", 12, String.format("targets=%d windowMs=%d", uniqueTargets, windowMs));
        }
    }
}
