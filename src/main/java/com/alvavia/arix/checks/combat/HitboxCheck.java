/*
 * Flags an attack when the attacker's line of sight misses the target's bounding box.
 */
package com.alvavia.arix.checks.combat;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class HitboxCheck extends Check {

    public HitboxCheck(ArixProtection plugin) {
        super(plugin, "Hitbox", CheckType.COMBAT, "hitbox");
    }

    public void process(Player player, Entity target) {
        if (!enabled) return;

        Vector eye = player.getEyeLocation().toVector();
        Vector dir = player.getEyeLocation().getDirection();

        // The box is grown by 0.1 on every side and the ray is cast from the eye along the view
        // direction for up to 6 blocks; a null result means no intersection and adds weight 10.
        if (target.getBoundingBox().expand(0.1).rayTrace(eye, dir, 6) == null) {
            flag(player, "A", 10, "attack ray never crossed the target's hitbox");
        }
    }
}
