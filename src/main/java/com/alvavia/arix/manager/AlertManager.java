/*
 * Sends formatted cheat alerts to staff in chat and to the server log, and lets staff mute or
 * unmute those alerts for themselves. A player sees alerts only when LogAccessPolicy accepts their
 * operator flag and "arix.alerts" permission. alertsDisabled holds the IDs of staff who muted
 * alerts, so a player whose ID is absent from the set has alerts on. Every text and switch is read
 * from the plugin config on each call.
 */
package com.alvavia.arix.manager;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;
import com.alvavia.arix.security.LogAccessPolicy;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class AlertManager {
    private final ArixProtection plugin;
    private final Set<UUID> alertsDisabled = new HashSet<>();

    public AlertManager(ArixProtection plugin) {
        this.plugin = plugin;
    }

    public void toggle(Player player) {
        // Players refused by the policy get a refusal message, and the muted set is left
        // unchanged.
        if (!LogAccessPolicy.canReceiveStaffLogs(player.isOp(), player.hasPermission("arix.alerts"))) {
            player.sendMessage(ChatColor.RED + "Only operators can receive Arix staff logs.");
            return;
        }
        UUID id = player.getUniqueId();
        // remove returns true only when the ID was present, so one call both tests and clears the
        // muted state, and a second toggle reverses the first.
        if (alertsDisabled.remove(id)) {
            player.sendMessage(prefix() + ChatColor.GREEN + "Alerts enabled.");
        } else {
            alertsDisabled.add(id);
            player.sendMessage(prefix() + ChatColor.RED + "Alerts disabled.");
        }
    }

    public void sendAlert(Player player, PlayerData data, String check, String subCheck, int vlPercent) {
        if (!plugin.getConfig().getBoolean("alerts.enabled", true)) return;

        // In the default format, replacing "%vl%" inside "%vl%%" leaves one trailing percent sign,
        // so vlPercent 75 shows as "75%".
        String format = plugin.getConfig().getString("alerts.format", "%prefix%&f%player% &7failed &f%check% &7(%subcheck%) &8| &7VL: &c%vl%% &8| &7%country%");
        String country = data != null ? data.getCountry() : "Unknown";

        String message = ChatColor.translateAlternateColorCodes('&', format
                .replace("%prefix%", plugin.getConfig().getString("general.prefix", "&8[&cArix&8] &7"))
                .replace("%player%", player.getName())
                .replace("%check%", check)
                .replace("%subcheck%", subCheck)
                .replace("%vl%", String.valueOf(vlPercent))
                .replace("%country%", country));

        for (Player online : Bukkit.getOnlinePlayers()) {
            if (LogAccessPolicy.canReceiveStaffLogs(
                    online.isOp(), online.hasPermission("arix.alerts")) && !alertsDisabled.contains(online.getUniqueId())) {
                online.sendMessage(message);
            }
        }

        if (plugin.getConfig().getBoolean("console-logs.enabled", true)) {
            // Color codes are translated first and then stripped, so the log line holds plain
            // text.
            plugin.getLogger().info(ChatColor.stripColor(message));
        }
    }

    private String prefix() {
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("general.prefix", "&8[&cArix&8] &7"));
    }
}
