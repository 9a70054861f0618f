// Stand-in for Paper's Entity: a plain class with a position and a 0.6 x 1.8 box around its feet.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.util.BoundingBox;

/**
 * Holds its own copy of the location; isInWater looks only at the block holding the feet.
 */
public class Entity {
    private final UUID uniqueId;
    private Location location;

    public Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uniqueId; }

    public Location getLocation() { return location.clone(); }

    public void teleport(Location location) { this.location = location.clone(); }

    public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(location.getX() - 0.3, location.getY(), location.getZ() - 0.3,
                location.getX() + 0.3, location.getY() + 1.8, location.getZ() + 0.3);
    }
}
