// Stand-in for PacketEvents' EventManager: the registered listeners get every packet passed to callEvent.
package com.github.retrooper.packetevents.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(PacketListener listener, PacketListenerPriority priority) { listeners.add(listener); }

    public void callEvent(PacketReceiveEvent event) { listeners.forEach(listener -> listener.onPacketReceive(event)); }
}
