package com.alvavia.arix.data;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Holds one PlayerData per joined player, keyed by UUID. The packet listener reads it from
 * PacketEvents' network threads while the main thread adds and removes, so the map is concurrent.
 */
public class PlayerDataManager {

    private final Map<UUID, PlayerData> data = new ConcurrentHashMap<>();

    public void add(Player player) {
        data.put(player.getUniqueId(), new PlayerData(player));
    }

    /** Returns null for a player without data. */
    public PlayerData get(Player player) {
        return data.get(player.getUniqueId());
    }

    public void remove(Player player) {
        data.remove(player.getUniqueId());
    }

    public Collection<PlayerData> getAll() {
        return data.values();
    }
}
