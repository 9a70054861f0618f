/*
 * Counts each player's incoming movement packets in windows of about one second for the timer
 * check, and measures rotation changes for the kill aura check. register must be called before any
 * packets arrive. Each packet looks up the player's PlayerData, which carries the packet counter,
 * the window start time and the last yaw and pitch from one packet to the next.
 */
package com.alvavia.arix.protocol;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;
import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.event.PacketListenerPriority;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerFlying;

import org.bukkit.entity.Player;

public class PacketListener implements com.github.retrooper.packetevents.event.PacketListener {

    private final ArixProtection plugin;

    public PacketListener(ArixProtection plugin) {
        this.plugin = plugin;
    }

    public void register() {
        PacketEvents.getAPI().getEventManager().registerListener(this, PacketListenerPriority.NORMAL);
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (!WrapperPlayClientPlayerFlying.isFlying(event.getPacketType())) return;
        if (!(event.getPlayer() instanceof Player player)) return;

        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) return;

        long now = System.currentTimeMillis();
        data.incrementMovementPacketCount();

        // A window closes on the first movement packet at least 1000 ms after it began, so the
        // check gets the real elapsed time, e.g. 22 packets over 1040 ms, before the count
        // restarts.
        long windowElapsed = now - data.getMovementWindowStart();
        if (windowElapsed >= 1000L) {
            plugin.getCheckManager().getTimerCheck().checkPacketRatio(player, data, data.getMovementPacketCount(), windowElapsed);
            data.resetMovementPacketCount();
            data.setMovementWindowStart(now);
        }

        WrapperPlayClientPlayerFlying packet;
        // Packets that fail to parse are dropped here, but they have already been counted for the
        // timer window above.
        try {
            packet = new WrapperPlayClientPlayerFlying(event);
        } catch (Throwable t) {
            return;
        }

        if (!packet.hasRotationChanged()) return;
        if (packet.getLocation() == null) return;

        float newYaw = packet.getLocation().getYaw();
        float newPitch = packet.getLocation().getPitch();

        // For example, a last yaw of 170 and a new yaw of -170 give 340, which the wrap below
        // turns into 20.
        float yawDelta = Math.abs(newYaw - data.getLastYaw());
        float pitchDelta = Math.abs(newPitch - data.getLastPitch());

        // Yaw wraps around 180/-180 boundary
        if (yawDelta > 180f) yawDelta = 360f - yawDelta;

        plugin.getCheckManager().getKillAuraCheck().checkRotationSnap(player, data, yawDelta, pitchDelta);

        // Last rotation is stored only when a packet carries a rotation, so each delta is measured
        // against the previous rotating packet.
        data.setLastYaw(newYaw);
        data.setLastPitch(newPitch);
    }
}
