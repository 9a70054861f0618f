// Stand-in for Paper's PlayerInventory: slots 0-8 are the hotbar, 40 the off hand.
package org.bukkit.inventory;

public class PlayerInventory {
    public static final int OFF_HAND = 40;

    private final ItemStack[] items = new ItemStack[41];
    private int heldItemSlot;

    public ItemStack getItem(int index) { return items[index]; }

    public void setItem(int index, ItemStack item) { items[index] = item; }

    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) { heldItemSlot = slot; }
}
