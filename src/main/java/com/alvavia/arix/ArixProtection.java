/*
 * Bukkit plugin entry point that, on enable, writes the default config if none exists, stops early
 * when the packetevents plugin is absent, then builds the shared services, registers four event
 * listeners, a packet listener and the arix command. Other classes reach the services through the
 * static instance and the getters, so those getters return null if the early return was taken.
 * reloadChecks pushes the current config values into the checks, the brand check and the webhook
 * manager without rebuilding them.
 */
package com.alvavia.arix;

import com.alvavia.arix.checks.client.ClientBrandCheck;
import com.alvavia.arix.commands.ArixCommand;
import com.alvavia.arix.data.PlayerDataManager;
import com.alvavia.arix.geoip.GeoIPService;
import com.alvavia.arix.listeners.CombatListener;
import com.alvavia.arix.listeners.InventoryListener;
import com.alvavia.arix.listeners.MovementListener;
import com.alvavia.arix.listeners.PlayerConnectionListener;
import com.alvavia.arix.manager.AlertManager;
import com.alvavia.arix.manager.CheckManager;
import com.alvavia.arix.manager.DiscordWebhookManager;
import com.alvavia.arix.manager.PunishmentManager;
import com.alvavia.arix.protocol.PacketListener;
import com.alvavia.arix.punish.TempBanManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ArixProtection extends JavaPlugin {

    private static ArixProtection instance;

    private PlayerDataManager playerDataManager;
    private CheckManager checkManager;
    private AlertManager alertManager;
    private PunishmentManager punishmentManager;
    private GeoIPService geoIPService;
    private TempBanManager tempBanManager;
    private ClientBrandCheck clientBrandCheck;
    private DiscordWebhookManager discordWebhookManager;

    private PacketListener packetListener;

    @Override
    public void onEnable() {
        // Set before anything else so getInstance works for code run during the rest of enable,
        // even when the dependency check below returns early.
        instance = this;

        saveDefaultConfig();

        // Without packetevents nothing below runs: managers stay null and no listeners or command
        // executor are set, yet the plugin stays enabled.
        if (Bukkit.getPluginManager().getPlugin("packetevents") == null) {
            getLogger().severe("PacketEvents is required. Install PacketEvents 2.11.1+ and restart the server.");
            return;
        }

        // Check subclasses read the config inside their constructors, so saveDefaultConfig has to
        // run before these are built.
        this.playerDataManager = new PlayerDataManager();
        this.tempBanManager = new TempBanManager(this);
        this.alertManager = new AlertManager(this);
        this.punishmentManager = new PunishmentManager(this);
        this.geoIPService = new GeoIPService(this);
        this.checkManager = new CheckManager(this);
        this.clientBrandCheck = new ClientBrandCheck(this);
        this.discordWebhookManager = new DiscordWebhookManager(this);

        Bukkit.getPluginManager().registerEvents(new PlayerConnectionListener(this), this);
        Bukkit.getPluginManager().registerEvents(new MovementListener(this), this);
        Bukkit.getPluginManager().registerEvents(new CombatListener(this), this);
        Bukkit.getPluginManager().registerEvents(new InventoryListener(this), this);

        this.packetListener = new PacketListener(this);
        this.packetListener.register();

        // Needs an arix command declared in the plugin descriptor, since getCommand returns null
        // for an undeclared name.
        getCommand("arix").setExecutor(new ArixCommand(this));

        getLogger().info("Arix Protection 2.3 enabled for Paper 1.21-1.21.11 using PacketEvents.");
    }

    @Override
    public void onDisable() {
        getLogger().info("Arix Protection disabled.");
    }

    /**
     * Each key has to match the key that check's own constructor passes; a check left out of this
     * list keeps its old thresholds until restart. This reads the config as it is in memory and
     * does not reload the file itself.
     */
    public void reloadChecks() {
        checkManager.getSpeedCheck().reload("speed");
        checkManager.getFlyCheck().reload("fly");
        checkManager.getNoFallCheck().reload("nofall");
        checkManager.getKillAuraCheck().reload("killaura");
        checkManager.getReachCheck().reload("reach");
        checkManager.getTimerCheck().reload("timer");
        checkManager.getTriggerBotCheck().reload("triggerbot");
        checkManager.getHitboxCheck().reload("hitbox");
        checkManager.getAutoTotemCheck().reload("autototem");
        checkManager.getJumpResetCheck().reload("jumpreset");
        clientBrandCheck.reload();
        discordWebhookManager.load();
    }

    /**
     * Null until onEnable has run.
     */
    public static ArixProtection getInstance() {
        return instance;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public CheckManager getCheckManager() {
        return checkManager;
    }

    public AlertManager getAlertManager() {
        return alertManager;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public GeoIPService getGeoIPService() {
        return geoIPService;
    }

    public TempBanManager getTempBanManager() {
        return tempBanManager;
    }

    public ClientBrandCheck getClientBrandCheck() {
        return clientBrandCheck;
    }

    public DiscordWebhookManager getDiscordWebhookManager() {
        return discordWebhookManager;
    }
}
