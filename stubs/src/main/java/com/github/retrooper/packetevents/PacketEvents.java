// Stand-in for PacketEvents' entry point; the stand-in server sets the API when it starts.
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.event.EventManager;

public final class PacketEvents {
    private static PacketEvents api;
    private final EventManager eventManager = new EventManager();

    public static PacketEvents getAPI() { return api; }

    public static void setAPI(PacketEvents value) { api = value; }

    public EventManager getEventManager() { return eventManager; }
}
