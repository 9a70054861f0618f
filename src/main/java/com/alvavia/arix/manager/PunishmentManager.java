/*
 * Maps a check's violation percentage to a configured punishment tier and carries it out. evaluate
 * reads punishments.tiers as a list of maps with vl, type and optional reason, duration-minutes
 * and command keys. It picks one tier, acts on its type and returns Untouched, Kicked or Banned,
 * which CheckManager forwards to the webhook. Kicks, bans and commands also call broadcastAction,
 * which announces the action in chat and optionally as a title.
 */
package com.alvavia.arix.manager;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PunishmentManager {
    private final ArixProtection plugin;

    public PunishmentManager(ArixProtection plugin) { this.plugin = plugin; }

    public String evaluate(Player player, PlayerData data, String check, int vlPercent) {
        List<?> tiers = plugin.getConfig().getList("punishments.tiers");
        if (tiers == null) return "Untouched";
        // Pick the highest tier whose threshold has been reached
        int selectedVl = -1; Map<?, ?> selectedMap = null;
        for (Object raw : tiers) {
            // Entries that are not maps or have no numeric vl are skipped instead of causing an
            // error.
            if (!(raw instanceof Map<?, ?> map)) continue;
            Object vlObj = map.get("vl");
            if (!(vlObj instanceof Number n)) continue;
            int tierVl = n.intValue();
            // With tiers at 50, 80 and 100 and vlPercent 85, tier 80 is picked; because the
            // comparison is strict, a tie keeps the first tier listed.
            if (vlPercent >= tierVl && tierVl > selectedVl) { selectedVl = tierVl; selectedMap = map; }
        }
        if (selectedMap == null) return "Untouched";

        // A missing type becomes the text "null" and falls to the default branch.
        String type = String.valueOf(selectedMap.get("type"));
        // %check% and %player% are filled here, so one reason text serves the kick screen, the ban
        // record and the command.
        String reason = String.valueOf(selectedMap.containsKey("reason") ? selectedMap.get("reason") : "Unfair advantage - %check%").replace("%check%", check).replace("%player%", player.getName());

        switch (type) {
            case "WARN" -> { return "Untouched"; }
            case "KICK" -> { player.kickPlayer(ChatColor.translateAlternateColorCodes('&', reason)); broadcastAction(player, "kicked", check); return "Kicked"; }
            // The ban is recorded before the kick, and the duration is 30 minutes when
            // duration-minutes is missing or not a number.
            case "INTERNAL_TEMPBAN" -> { Object durationMinutes = selectedMap.get("duration-minutes"); int minutes = durationMinutes instanceof Number n ? n.intValue() : 30; plugin.getTempBanManager().ban(player.getUniqueId(), player.getName(), minutes, reason);
                player.kickPlayer(ChatColor.translateAlternateColorCodes('&', "&cYou are temporarily banned.\n&7Reason: " + reason + "\n&7Duration: " + minutes + " minutes")); broadcastAction(player, "banned", check); return "Banned"; }
            case "COMMAND" -> { String cmd = String.valueOf(selectedMap.get("command")).replace("%player%", player.getName()).replace("%reason%", reason).replace("%check%", check);
                // runTask defers the console command to the main server thread on a later tick,
                // while Banned is returned at once.
                Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd)); broadcastAction(player, "banned", check); return "Banned"; }
            default -> { return "Untouched"; }
        }
    }

    public void broadcastAction(Player player, String action, String check) {
        if (!plugin.getConfig().getBoolean("broadcast.enabled", true)) return;
        String chat = plugin.getConfig().getString("broadcast.format", "&l&c%player% has been %action% for using %check% by Arix Protection").replace("%player%", player.getName()).replace("%action%", action).replace("%check%", check);
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', chat));
        if (plugin.getConfig().getBoolean("broadcast.title-card", true)) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                // The first letter is capitalized, so "kicked" shows as "Kicked for Reach", and an
                // empty action is left as it is; 5, 40 and 10 are the fade-in, stay and fade-out
                // times in ticks.
                online.sendTitle(ChatColor.RED + "" + ChatColor.BOLD + player.getName(), ChatColor.RED + (action.isEmpty() ? action : (Character.toUpperCase(action.charAt(0)) + action.substring(1))) + " for " + check, 5, 40, 10);
            }
        }
    }
}
