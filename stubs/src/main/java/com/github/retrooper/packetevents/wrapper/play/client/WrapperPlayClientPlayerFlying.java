// Stand-in for PacketEvents' WrapperPlayClientPlayerFlying.
package com.github.retrooper.packetevents.wrapper.play.client;

import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.Location;

public class WrapperPlayClientPlayerFlying {
    private final PacketType type;
    private final Location location;

    public WrapperPlayClientPlayerFlying(PacketReceiveEvent event) {
        if (!isFlying(event.getPacketType())) throw new IllegalArgumentException("not a flying packet: " + event.getPacketType());
        this.type = event.getPacketType();
        this.location = event.getLocation();
    }

    /**
     * PacketEvents also accepts plain flying and position-and-rotation packets, which this stub
     * lacks.
     */
    public static boolean isFlying(PacketType type) {
        return type == PacketType.PLAYER_POSITION || type == PacketType.PLAYER_ROTATION;
    }

    public boolean hasRotationChanged() { return type == PacketType.PLAYER_ROTATION; }

    public Location getLocation() { return location; }
}
