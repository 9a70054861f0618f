/*
 * Holds the mutable per-player state that checks and listeners read and write: violation levels
 * and last-flag times keyed by check name, movement and rotation snapshots, a packet-count window,
 * air and fall counters, totem equip time, a rolling window of aim deviations, jump state and the
 * previous melee target. Violation levels rise through addViolation, which clamps them to a
 * caller-given maximum, and fall through decay, which floors them at zero. Most other fields are
 * plain slots: the class never advances one from another, so callers set them in the order their
 * own deltas need.
 */
package com.alvavia.arix.data;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * All per-player state shared across checks and listeners.
 */
public class PlayerData {

    private final UUID uuid;
    private final String name;

    /** Violation level per check key. */
    private final Map<String, Double> violations = new HashMap<>();
    /** Millisecond timestamp of the most recent violation per check. */
    private final Map<String, Long> lastViolationTime = new HashMap<>();

    // --- movement/air/fall tracking ---
    private Location lastLocation;
    /**
     * current and last location are independent slots, so a caller measuring a per-move delta must
     * move the old current into last before storing the new current.
     */
    private Location currentLocation;
    private long lastMoveTime;
    /**
     * The packet counter and the window start are reset separately; resetMovementPacketCount
     * leaves movementWindowStart untouched, so opening a new window needs both calls.
     */
    private int movementPacketCount;
    private long movementWindowStart;
    private int airTicks = 0;
    private double fallDistance = 0.0;
    private float lastYaw;
    private float lastPitch;

    /** Country code resolved by the GeoIP service. */
    private String country = "Unknown";

    /**
     * Both locations and the rotation start at the join position, so the first movement and
     * rotation deltas are measured from there and never from null or zero. Both timers start at
     * construction.
     */
    public PlayerData(Player player) {
        this.uuid = player.getUniqueId();
        this.name = player.getName();
        this.currentLocation = player.getLocation();
        this.lastLocation = player.getLocation();
        this.lastYaw = currentLocation.getYaw();
        this.lastPitch = currentLocation.getPitch();
        this.lastMoveTime = System.currentTimeMillis();
        this.movementWindowStart = System.currentTimeMillis();
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns 0.0 for a check that was never flagged; keys are matched as exact strings, so the
     * same key must be used here as in addViolation.
     */
    public double getViolationLevel(String check) {
        return violations.getOrDefault(check, 0.0);
    }

    /** Add {@code amount} to a check's violation level, clamped to {@code max}. */
    public void addViolation(String check, double amount, double max) {
        // Clamp example: level 9.0, amount 2.5, max 10.0 gives 10.0; a level already above a
        // lowered max is pulled down to max even by a small amount.
        double newLevel = Math.min(max, violations.getOrDefault(check, 0.0) + amount);
        violations.put(check, newLevel);
        // The time is refreshed even when the level is already at the cap, so it records the
        // latest flag rather than the latest increase.
        lastViolationTime.put(check, System.currentTimeMillis());
    }

    /** Subtract {@code amount} from a check's violation level; never goes below 0. */
    public void decay(String check, double amount) {
        double current = violations.getOrDefault(check, 0.0);
        // Returning early keeps a never-flagged check from gaining a map entry; decay never
        // touches lastViolationTime.
        if (current <= 0) {
            return;
        }
        // Example: level 1.5 decayed by 2.0 becomes 0.0, not -0.5.
        violations.put(check, Math.max(0.0, current - amount));
    }

    public long getLastViolationTime(String check) {
        // 0L for a never-flagged check, so now minus this value is huge and any "time since last
        // flag" test sees it as long ago.
        return lastViolationTime.getOrDefault(check, 0L);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public long getLastMoveTime() {
        return lastMoveTime;
    }

    public void setLastMoveTime(long lastMoveTime) {
        this.lastMoveTime = lastMoveTime;
    }

    public int getMovementPacketCount() {
        return movementPacketCount;
    }

    public void incrementMovementPacketCount() {
        this.movementPacketCount++;
    }

    public void resetMovementPacketCount() {
        this.movementPacketCount = 0;
    }

    public long getMovementWindowStart() {
        return movementWindowStart;
    }

    public void setMovementWindowStart(long movementWindowStart) {
        this.movementWindowStart = movementWindowStart;
    }

    public int getAirTicks() {
        return airTicks;
    }

    public void setAirTicks(int airTicks) {
        this.airTicks = airTicks;
    }

    public double getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(double fallDistance) {
        this.fallDistance = fallDistance;
    }

    public float getLastYaw() {
        return lastYaw;
    }

    public void setLastYaw(float lastYaw) {
        this.lastYaw = lastYaw;
    }

    public float getLastPitch() {
        return lastPitch;
    }

    public void setLastPitch(float lastPitch) {
        this.lastPitch = lastPitch;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    /**
     * 0 also means no totem is held: InventoryListener writes 0 whenever the newly equipped item
     * is not a totem.
     */
    private long lastTotemEquipTime = 0L;

    public long getLastTotemEquipTime() {
        return lastTotemEquipTime;
    }

    public void setLastTotemEquipTime(long lastTotemEquipTime) {
        this.lastTotemEquipTime = lastTotemEquipTime;
    }

    private final LinkedList<Double> aimDeviations = new LinkedList<>();

    /** Keeps only the 20 most recent deviations. */
    public void addAimDeviation(double deviation) {
        // Example: the 21st add pushes the list to 21, and the loop removes the oldest, leaving
        // the 20 newest.
        aimDeviations.addLast(deviation);
        while (aimDeviations.size() > 20) {
            aimDeviations.removeFirst();
        }
    }

    public List<Double> getAimDeviations() {
        // The live list is returned, not a copy, so a caller that changes it changes the stored
        // window.
        return aimDeviations;
    }


    private long lastJumpTime = 0L;
    private boolean wasAscendingLastTick = false;

    public long getLastJumpTime() {
        return lastJumpTime;
    }

    public void setLastJumpTime(long lastJumpTime) {
        this.lastJumpTime = lastJumpTime;
    }

    public boolean isWasAscendingLastTick() {
        return wasAscendingLastTick;
    }

    public void setWasAscendingLastTick(boolean wasAscendingLastTick) {
        this.wasAscendingLastTick = wasAscendingLastTick;
    }


    /** Target and millisecond time of the previous melee hit, for KillAura (B). */
    private UUID lastAttackTarget;
    /**
     * Starts at 0, so the first hit's interval in CombatListener is the whole epoch time, and a
     * null target counts there as the same target, giving 1.
     */
    private long lastAttackTime = 0L;

    public UUID getLastAttackTarget() {
        return lastAttackTarget;
    }

    public void setLastAttackTarget(UUID lastAttackTarget) {
        this.lastAttackTarget = lastAttackTarget;
    }

    public long getLastAttackTime() {
        return lastAttackTime;
    }

    public void setLastAttackTime(long lastAttackTime) {
        this.lastAttackTime = lastAttackTime;
    }
}
