/*
 * Base for detections: each subclass passes a display name, a category and a config key, and the
 * constructor at once reads enabled, max-violations and decay-per-second under checks.<key>.
 * Subclasses report suspicion through flag, which skips bypass-permission holders and players with
 * no tracked data before handing off to the check manager; decayIfNeeded lowers the violation
 * level stored under the check's name.
 */
package com.alvavia.arix.checks;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.entity.Player;

public abstract class Check {

    protected final ArixProtection plugin;
    private final String name;
    private final CheckType type;

    protected boolean enabled;
    protected double maxViolations;
    protected double decayPerSecond;

    public Check(ArixProtection plugin, String name, CheckType type, String configKey) {
        this.plugin = plugin;
        this.name = name;
        this.type = type;
        reload(configKey);
    }

    public void reload(String configKey) {
        this.enabled = plugin.getConfig().getBoolean("checks." + configKey + ".enabled", true);
        this.maxViolations = plugin.getConfig().getDouble("checks." + configKey + ".max-violations", 100.0);
        this.decayPerSecond = plugin.getConfig().getDouble("checks." + configKey + ".decay-per-second", 2.0);
    }

    public String getName() {
        return name;
    }

    public CheckType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getMaxViolations() {
        return maxViolations;
    }

    /**
     * The weight is passed on unchanged; the subId letter tells apart variants within one check.
     */
    protected void flag(Player player, String subId, double weight, String detail) {
        if (player.hasPermission("arix.bypass")) return;

        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) return;

        plugin.getCheckManager().handleFlag(player, data, this, subId, weight, detail);
    }

    public void decayIfNeeded(PlayerData data) {
        // Assumes one call per server tick at 20 ticks per second, so the default 2.0 per second
        // becomes 0.1 per call.
        double decayPerTick = decayPerSecond / 20.0;
        data.decay(name, decayPerTick);
    }
}
