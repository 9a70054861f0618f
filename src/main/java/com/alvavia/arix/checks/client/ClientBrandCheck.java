/*
 * Kicks players whose reported client brand contains any configured blocked substring, ignoring
 * case. handleBrand drops disabled, blank and bypassed cases, then trigger sends the in-game alert
 * and the Discord log with a fixed weight of 100, kicks with the colour-translated message and
 * broadcasts the action. Settings come from checks.clientbrand and change only when reload runs.
 */
package com.alvavia.arix.checks.client;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ClientBrandCheck {

    private final ArixProtection plugin;
    private boolean enabled;
    private List<String> blockedBrands;
    private String kickMessage;

    public ClientBrandCheck(ArixProtection plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.enabled = plugin.getConfig().getBoolean("checks.clientbrand.enabled", true);
        // getStringList yields an empty list when the key is missing, and then no brand ever
        // matches.
        this.blockedBrands = plugin.getConfig().getStringList("checks.clientbrand.blocked-brands");
        this.kickMessage = plugin.getConfig().getString(
                "checks.clientbrand.kick-message",
                "&cUnauthorized client detected.\n&7If this is a mistake, contact staff."
        );
    }

    public void handleBrand(Player player, String brand) {
        if (!enabled || brand == null || brand.isBlank()) return;
        if (player.hasPermission("arix.bypass")) return;

        String lower = brand.toLowerCase();
        // Substring match after lowercasing both sides: an entry "abc" matches the brand "xABCy".
        // The first matching entry wins and the method returns, so one brand causes one kick.
        for (String blocked : blockedBrands) {
            if (blocked == null || blocked.isBlank()) continue;
            if (lower.contains(blocked.toLowerCase())) {
                trigger(player, brand, blocked);
                return;
            }
        }
    }

    private void trigger(Player player, String brand, String blockedBrand) {
        // The player may have left between sending the brand and this call; alerts and the kick
        // are skipped then.
        if (!player.isOnline()) return;

        PlayerData data = plugin.getPlayerDataManager().get(player);
        plugin.getAlertManager().sendAlert(player, data, "ClientBrand", blockedBrand, 100);
        plugin.getDiscordWebhookManager().sendLog(player, data, "ClientBrand (" + blockedBrand + ")", 100, "Kicked");

        if (plugin.getConfig().getBoolean("general.debug", false)) {
            plugin.getLogger().info("[Debug] " + player.getName() + " reported client brand: " + brand);
        }

        // Colour codes written with & in the config are turned into the section-sign codes the
        // client renders.
        player.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMessage));
        plugin.getPunishmentManager().broadcastAction(player, "kicked", "Unauthorized Client");
    }
}
