/*
 * Records when a totem of undying was last equipped by a hotbar slot change or a hand swap, and
 * clears that time when anything else is equipped. At resurrection it passes the player and their
 * data to the AutoTotem check.
 */
package com.alvavia.arix.listeners;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Tracks totem equip timing used by the AutoTotem check.
 */
public class InventoryListener implements Listener {

    private final ArixProtection plugin;

    public InventoryListener(ArixProtection plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onHeldItemChange(PlayerItemHeldEvent event) {
        // An empty slot yields null, which becomes a null material and clears the time.
        ItemStack newItem = event.getPlayer().getInventory().getItem(event.getNewSlot());
        updateTotemTimestamp(event.getPlayer(), newItem != null ? newItem.getType() : null);
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        ItemStack newOffHand = event.getOffHandItem();
        // getOffHandItem is the item that ends up in the off hand after the swap.
        updateTotemTimestamp(event.getPlayer(), newOffHand != null ? newOffHand.getType() : null);
    }

    @EventHandler
    public void onResurrect(EntityResurrectEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) {
            return;
        }
        plugin.getCheckManager().getAutoTotemCheck().onResurrect(player, data);
    }

    private void updateTotemTimestamp(Player player, Material equipped) {
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) {
            return;
        }
        // Any other item, including none, resets to 0, even on a hotbar change while a totem stays
        // in the off hand.
        if (equipped == Material.TOTEM_OF_UNDYING) {
            data.setLastTotemEquipTime(System.currentTimeMillis());
        } else {
            data.setLastTotemEquipTime(0L);
        }
    }
}
