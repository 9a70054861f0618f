// Stand-in for Paper's PotionEffectType.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, JUMP, LEVITATION
}
