/*
 * Categories a check declares itself under: movement, combat, packet or inventory.
 */
package com.alvavia.arix.checks;

public enum CheckType {
    MOVEMENT,
    COMBAT,
    PACKET,
    INVENTORY
}
