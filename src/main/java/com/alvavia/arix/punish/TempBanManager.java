/*
 * Stores temporary bans in tempbans.yml, with one section per UUID holding the name, the expiry as
 * epoch milliseconds and the reason. Every change is written to disk at once. checkBan removes
 * expired entries when it finds them, and returns a kick message for an active ban or null
 * otherwise.
 */
package com.alvavia.arix.punish;

import com.alvavia.arix.ArixProtection;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class TempBanManager {

    private final ArixProtection plugin;
    private final File file;
    private YamlConfiguration storage;

    public TempBanManager(ArixProtection plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "tempbans.yml");
        load();
    }

    private void load() {
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create tempbans.yml: " + e.getMessage());
            }
        }
        // This runs even if creating the file failed.
        storage = YamlConfiguration.loadConfiguration(file);
    }

    public void ban(UUID uuid, String playerName, int minutes, String reason) {
        // The 60L makes the product a long, e.g. 30 minutes adds 1,800,000 ms.
        long expiry = System.currentTimeMillis() + (minutes * 60L * 1000L);
        storage.set(uuid.toString() + ".name", playerName);
        storage.set(uuid.toString() + ".expiry", expiry);
        storage.set(uuid.toString() + ".reason", reason);
        save();
    }

    public void unban(UUID uuid) {
        // Setting the UUID section to null removes the whole entry, including its name, expiry and
        // reason.
        storage.set(uuid.toString(), null);
        save();
    }

    public String checkBan(UUID uuid) {
        if (!storage.contains(uuid.toString())) return null;

        // An entry without an expiry reads as 0, so it is treated as expired and removed.
        long expiry = storage.getLong(uuid.toString() + ".expiry");
        if (System.currentTimeMillis() >= expiry) {
            storage.set(uuid.toString(), null);
            save();
            return null;
        }

        String reason = storage.getString(uuid.toString() + ".reason", "Unfair advantage");
        // Integer division rounds down, and Math.max keeps at least 1, so 90 seconds left shows 1
        // minute.
        long remainingMinutes = Math.max(1, (expiry - System.currentTimeMillis()) / 60000L);
        return "You are temporarily banned.\nReason: " + reason + "\nTime remaining: " + remainingMinutes + " minutes";
    }

    private void save() {
        try {
            storage.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save tempbans.yml: " + e.getMessage());
        }
    }
}
