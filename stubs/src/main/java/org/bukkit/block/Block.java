// Stand-in for Paper's Block: a position in a stand-in world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Block coordinates whose type is read from the world on each call.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }

    public Material getType() { return world.getType(x, y, z); }
}
