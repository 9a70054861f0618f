// Stand-in for PacketEvents' Location.
package com.github.retrooper.packetevents.protocol.world;

public class Location {
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Location(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float getYaw() { return yaw; }

    public float getPitch() { return pitch; }
}
