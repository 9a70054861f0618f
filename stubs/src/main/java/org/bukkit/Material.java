// Stand-in for Paper's Material: the materials the plug-in and the stand-in world use.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), ICE(true), PACKED_ICE(true), TOTEM_OF_UNDYING(false), LADDER(false), VINE(false), WATER(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
}
