// Stand-in for Paper's Player: a plain class holding what the stand-in server sets; what it gets is printed.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds op status, granted permissions, inventory, effects and the ground and fall values that the
 * server's verbs set; messages, titles and kicks are printed, and kicking an online player goes
 * through the server's quit.
 */
public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;
    private final InetSocketAddress address;
    private final String clientBrand;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Set<String> permissions = new HashSet<>();
    private boolean op;
    private boolean onGround = true;
    private float fallDistance;

    public Player(String name, InetSocketAddress address, String clientBrand, Location location) {
        super(offlineId(name), location);
        this.name = name;
        this.address = address;
        this.clientBrand = clientBrand;
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }

    public InetSocketAddress getAddress() { return address; }

    public String getClientBrandName() { return clientBrand; }

    /** The stand-in has no network, so no latency. */
    public int getPing() { return 0; }

    public PlayerInventory getInventory() { return inventory; }

    /**
     * The eye is always 1.62 above the feet; Paper lowers it while sneaking or swimming.
     */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public boolean isOnline() { return Bukkit.getPlayer(name) == this; }

    public boolean isOp() { return op; }

    public void setOp(boolean value) { op = value; }

    public void addPermission(String permission) { permissions.add(permission); }

    /** A granted permission, else the default plugin.yml gives it (op when it gives none). */
    @Override
    public boolean hasPermission(String permission) {
        if (permissions.contains(permission)) return true;
        return switch (Bukkit.getServer().getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("to " + name + ": " + message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().print("title to " + name + ": " + title + " | " + subtitle);
    }

    public void kickPlayer(String message) {
        if (!isOnline()) return;
        Bukkit.getServer().print("kicked " + name + ": " + message);
        Bukkit.getServer().quit(this);
    }

    public boolean isOnGround() { return onGround; }

    public void setOnGround(boolean value) { onGround = value; }

    public float getFallDistance() { return fallDistance; }

    public void setFallDistance(float value) { fallDistance = value; }

    public boolean isClimbing() {
        Material type = getLocation().getBlock().getType();
        return type == Material.LADDER || type == Material.VINE;
    }

    // The stand-in world has no flight, elytra or vehicles.
    public boolean isFlying() { return false; }

    public boolean getAllowFlight() { return false; }

    public boolean isGliding() { return false; }

    public boolean isInsideVehicle() { return false; }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); }
}
