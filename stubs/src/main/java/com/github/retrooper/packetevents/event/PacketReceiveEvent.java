// Stand-in for PacketEvents' PacketReceiveEvent: a packet a client sent, with its decoded position and rotation.
package com.github.retrooper.packetevents.event;

import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import com.github.retrooper.packetevents.protocol.world.Location;

public class PacketReceiveEvent {
    private final Object player;
    private final PacketType packetType;
    private final Location location;

    public PacketReceiveEvent(Object player, PacketType packetType, Location location) {
        this.player = player;
        this.packetType = packetType;
        this.location = location;
    }

    public Object getPlayer() { return player; }

    public PacketType getPacketType() { return packetType; }

    public Location getLocation() { return location; }
}
