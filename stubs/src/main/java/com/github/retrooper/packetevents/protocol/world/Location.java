// Stand-in for PacketEvents' Location: the rotation of a flying packet.
package com.github.retrooper.packetevents.protocol.world;

public class Location {
    private final float yaw;
    private final float pitch;

    public Location(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float getYaw() { return yaw; }

    public float getPitch() { return pitch; }
}
