// Stand-in for PacketEvents' client play packet types that the stand-in server sends.
package com.github.retrooper.packetevents.protocol.packettype;

public enum PacketType {
    PLAYER_POSITION, PLAYER_ROTATION
}
