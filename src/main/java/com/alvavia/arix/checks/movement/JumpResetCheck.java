/*
 * Flags a new jump that starts too soon after the previous one while the player is still in the
 * air. A jump is the first move that rises more than 0.35 after a move that did not, which the
 * ascending flag and the last jump time in PlayerData track.
 */
package com.alvavia.arix.checks.movement;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.entity.Player;

public class JumpResetCheck extends Check {

    private static final long MIN_JUMP_INTERVAL_MS = 450L;

    public JumpResetCheck(ArixProtection plugin) {
        super(plugin, "JumpReset", CheckType.MOVEMENT, "jumpreset");
    }

    public void process(Player player, PlayerData data, double dy, boolean onGround) {
        if (!enabled) return;
        if (player.isFlying() || player.getAllowFlight() || player.isGliding()) return;

        boolean ascending = dy > 0.35;
        // Only the rising edge counts, so a rise spread over several moves is timed once.
        if (ascending && !data.isWasAscendingLastTick()) {
            long now = System.currentTimeMillis();
            long delta = now - data.getLastJumpTime();
            // A last jump time of zero means there was no earlier jump. For example, a new rise
            // 300 ms after the previous one while airborne flags for 10.
            if (!onGround && data.getLastJumpTime() > 0 && delta < MIN_JUMP_INTERVAL_MS) {
                flag(player, "A", 10.0, "re-jumped after " + delta + "ms while airborne");
            }
            // The time is stored even after a flag, so each jump is measured against the one just
            // before it.
            data.setLastJumpTime(now);
        }
        data.setWasAscendingLastTick(ascending);
    }
}
