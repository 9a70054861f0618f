/*
 * Flags a resurrection that comes too soon after a totem was equipped. onResurrect subtracts the
 * equip time that PlayerData holds from the current time, so some other code must record that
 * equip time first.
 */
package com.alvavia.arix.checks.inventory;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.checks.Check;
import com.alvavia.arix.checks.CheckType;
import com.alvavia.arix.data.PlayerData;

import org.bukkit.entity.Player;

public class AutoTotemCheck extends Check {

    public AutoTotemCheck(ArixProtection plugin) {
        super(plugin, "AutoTotem", CheckType.INVENTORY, "autototem");
    }

    public void onResurrect(Player player, PlayerData data) {
        if (!enabled) return;
        // A stored equip time of zero or less means no equip was recorded, so there is nothing to
        // measure.
        if (data.getLastTotemEquipTime() <= 0) return;
        long delta = System.currentTimeMillis() - data.getLastTotemEquipTime();
        // Under 100 ms counts as too fast. For example, an equip at t=1000 and a resurrection at
        // t=1060 give a delta of 60 and a flag worth 25.
        if (delta < 100L) {
            flag(player, "A", 25.0, "totem equipped " + delta + "ms before it triggered");
        }
    }
}
