/*
 * Handles the /arix command by switching on its first argument, in any letter case, to config
 * reload, alert toggling, temporary bans, unbans or a summary of one player's violations. Branches
 * that need a permission test it before reading any further arguments. Every branch replies to the
 * sender and returns true, so Bukkit never adds the usage text from the plugin's command
 * definition. The handler keeps no state of its own and reaches the alert, ban and player-data
 * managers through the plugin.
 */
package com.alvavia.arix.commands;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ArixCommand implements CommandExecutor {

    private final ArixProtection plugin;

    public ArixCommand(ArixProtection plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "Usage: /arix <reload|alerts|tempban|unban|check>");
            return true;
        }
        switch (args[0].toLowerCase()) {
            case "reload":
                if (!sender.hasPermission("arix.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission.");
                    return true;
                }
                // The config is reloaded first, so that reloadChecks, which lets checks such as
                // the timer re-read their settings, sees the new values.
                plugin.reloadConfig();
                plugin.reloadChecks();
                sender.sendMessage(ChatColor.GREEN + "Arix Protection config reloaded.");
                return true;

            case "alerts":
                // Toggling needs a player to receive the alerts, so the console is turned away
                // before the permission test.
                if (!(sender instanceof Player)) {
                    sender.sendMessage("Console always receives alerts via the server log.");
                    return true;
                }
                if (!sender.hasPermission("arix.alerts")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission.");
                    return true;
                }
                plugin.getAlertManager().toggle((Player) sender);
                return true;

            case "tempban":
                if (!sender.hasPermission("arix.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission.");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /arix tempban <player> <minutes> [reason]");
                    return true;
                }
                {
                    // The UUID comes from the name through the offline-player lookup, so the
                    // target does not need to be online.
                    UUID target = Bukkit.getOfflinePlayer(args[1]).getUniqueId();
                    int minutes;
                    try {
                        minutes = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + "Minutes must be a number.");
                        return true;
                    }
                    // Every word after the minutes is joined with single spaces. For example, the
                    // arguments tempban X 30 fly hack store 30 minutes with the reason "fly hack",
                    // and with no extra words the default reason applies.
                    String reason = args.length > 3
                            ? String.join(" ", Arrays.copyOfRange(args, 3, args.length))
                            : "Unfair advantage";
                    plugin.getTempBanManager().ban(target, args[1], minutes, reason);
                    // Only a player online under that name is kicked. An offline target just keeps
                    // the stored ban.
                    Player online = Bukkit.getPlayer(args[1]);
                    if (online != null) {
                        online.kickPlayer(ChatColor.RED + "You are temporarily banned.\n"
                                + ChatColor.GRAY + "Reason: " + reason);
                    }
                    sender.sendMessage(ChatColor.GREEN + "Temp-banned " + args[1] + " for " + minutes + " minutes.");
                }
                return true;

            case "unban":
                if (!sender.hasPermission("arix.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /arix unban <player>");
                    return true;
                }
                {
                    // The name is resolved the same way as in tempban, so for a given name both
                    // commands act on the same UUID.
                    UUID target = Bukkit.getOfflinePlayer(args[1]).getUniqueId();
                    plugin.getTempBanManager().unban(target);
                    sender.sendMessage(ChatColor.GREEN + "Unbanned " + args[1] + ".");
                }
                return true;

            case "check":
                // The console passes with the arix.admin permission alone, while a player needs
                // that permission and must also be an operator.
                if (!sender.hasPermission("arix.admin") || (sender instanceof Player && !((Player) sender).isOp())) {
                    sender.sendMessage(ChatColor.RED + "Only operators can view Arix player data.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /arix check <player>");
                    return true;
                }
                {
                    Player target = Bukkit.getPlayer(args[1]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.RED + "Player not found.");
                        return true;
                    }
                    // A null result is reported apart from an unknown player, so the sender can
                    // tell the two cases apart.
                    PlayerData data = plugin.getPlayerDataManager().get(target);
                    if (data == null) {
                        sender.sendMessage(ChatColor.RED + "No data for that player.");
                        return true;
                    }
                    sender.sendMessage(ChatColor.GOLD + "Violation levels for " + target.getName() + ":");
                    // Each level is cast to int, which drops the fraction, so 7.9 shows as 7. Only
                    // these six checks are listed, each looked up by its name.
                    sender.sendMessage(" Speed: " + (int) data.getViolationLevel("Speed"));
                    sender.sendMessage(" Fly: " + (int) data.getViolationLevel("Fly"));
                    sender.sendMessage(" NoFall: " + (int) data.getViolationLevel("NoFall"));
                    sender.sendMessage(" KillAura: " + (int) data.getViolationLevel("KillAura"));
                    sender.sendMessage(" Reach: " + (int) data.getViolationLevel("Reach"));
                    sender.sendMessage(" Timer: " + (int) data.getViolationLevel("Timer"));
                    sender.sendMessage(" Country: " + data.getCountry());
                }
                return true;

            default:
                // An unknown subcommand gets the same usage line as a call with no arguments.
                sender.sendMessage(ChatColor.RED + "Usage: /arix <reload|alerts|tempban|unban|check>");
                return true;
        }
    }
}
