/*
 * Owns one instance of each cheat check, exposes them through getters, and runs the shared steps
 * that follow a flag. handleFlag records the violation in the player's data and scales it to a 0
 * to 100 percentage of the check's maximum. It then passes that percentage to AlertManager,
 * PunishmentManager and DiscordWebhookManager, in that order. A repeating task, started from the
 * constructor, has every check decay every tracked player's violation levels.
 */
package com.alvavia.arix.manager;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.combat.HitboxCheck;
import com.alvavia.arix.checks.combat.KillAuraCheck;
import com.alvavia.arix.checks.combat.ReachCheck;
import com.alvavia.arix.checks.combat.TriggerBotCheck;
import com.alvavia.arix.checks.inventory.AutoTotemCheck;
import com.alvavia.arix.checks.movement.FlyCheck;
import com.alvavia.arix.checks.movement.JumpResetCheck;
import com.alvavia.arix.checks.movement.NoFallCheck;
import com.alvavia.arix.checks.movement.SpeedCheck;
import com.alvavia.arix.checks.packet.TimerCheck;
import com.alvavia.arix.data.PlayerData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class CheckManager {
    private final ArixProtection plugin;
    private final SpeedCheck speedCheck;
    private final FlyCheck flyCheck;
    private final NoFallCheck noFallCheck;
    private final KillAuraCheck killAuraCheck;
    private final ReachCheck reachCheck;
    private final TimerCheck timerCheck;
    private final TriggerBotCheck triggerBotCheck;
    private final HitboxCheck hitboxCheck;
    private final AutoTotemCheck autoTotemCheck;
    private final JumpResetCheck jumpResetCheck;

    public CheckManager(ArixProtection plugin) {
        this.plugin = plugin;
        this.speedCheck = new SpeedCheck(plugin);
        this.flyCheck = new FlyCheck(plugin);
        this.noFallCheck = new NoFallCheck(plugin);
        this.killAuraCheck = new KillAuraCheck(plugin);
        this.reachCheck = new ReachCheck(plugin);
        this.timerCheck = new TimerCheck(plugin);
        this.triggerBotCheck = new TriggerBotCheck(plugin);
        this.hitboxCheck = new HitboxCheck(plugin);
        this.autoTotemCheck = new AutoTotemCheck(plugin);
        this.jumpResetCheck = new JumpResetCheck(plugin);
        // The decay task captures the checks in a list, so it has to start after all ten fields
        // above are assigned, or the list would hold nulls.
        startDecayTask();
    }

    public SpeedCheck getSpeedCheck() { return speedCheck; }

    public FlyCheck getFlyCheck() { return flyCheck; }

    public NoFallCheck getNoFallCheck() { return noFallCheck; }

    public KillAuraCheck getKillAuraCheck() { return killAuraCheck; }

    public ReachCheck getReachCheck() { return reachCheck; }

    public TimerCheck getTimerCheck() { return timerCheck; }

    public TriggerBotCheck getTriggerBotCheck() { return triggerBotCheck; }

    public HitboxCheck getHitboxCheck() { return hitboxCheck; }

    public AutoTotemCheck getAutoTotemCheck() { return autoTotemCheck; }

    public JumpResetCheck getJumpResetCheck() { return jumpResetCheck; }

    /**
     * baseVl is the amount added to this check's level, and detail appears only in the debug log
     * line.
     */
    public void handleFlag(Player player, PlayerData data, Check check, String subCheck, double baseVl, String detail) {
        // The level is raised before it is read, so the percentage below includes this flag; the
        // check's maximum is passed along for PlayerData to apply.
        data.addViolation(check.getName(), baseVl, check.getMaxViolations());
        double rawVl = data.getViolationLevel(check.getName());
        // Violation level as a percentage of the check's maximum, capped at 100
        int normalizedVl = (int) Math.round(Math.min(100.0D, (rawVl / check.getMaxViolations()) * 100.0D));

        if (plugin.getConfig().getBoolean("general.debug", false)) {
            plugin.getLogger().info("[Debug] " + player.getName() + " " + check.getName() + " (" + subCheck + ") " + detail + " VL=" + rawVl);
        }

        plugin.getAlertManager().sendAlert(player, data, check.getName(), subCheck, normalizedVl);
        // Punishment runs after the alert and before the webhook, because its returned label, such
        // as Kicked or Untouched, is what the webhook reports.
        String actionTaken = plugin.getPunishmentManager().evaluate(player, data, check.getName(), normalizedVl);
        plugin.getDiscordWebhookManager().sendLog(player, data, check.getName() + " (" + subCheck + ")", normalizedVl, actionTaken);
    }

    private void startDecayTask() {
        // The list is built once and captured by the task, so a new check must be added here as
        // well as a field, or its levels never decay.
        List<Check> checks = new ArrayList<>();
        checks.add(speedCheck);
        checks.add(flyCheck);
        checks.add(noFallCheck);
        checks.add(killAuraCheck);
        checks.add(reachCheck);
        checks.add(timerCheck);
        checks.add(triggerBotCheck);
        checks.add(hitboxCheck);
        checks.add(autoTotemCheck);
        checks.add(jumpResetCheck);

        new BukkitRunnable() {
            @Override
            public void run() {
                plugin.getPlayerDataManager().getAll().forEach(data -> checks.forEach(check -> check.decayIfNeeded(data)));
            }
        }.runTaskTimer(plugin, 20L, 1L);
    }
}
