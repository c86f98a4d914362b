// Stand-in for Minecraft's ChestMenu: a chest view of rows of nine slots over a container.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public final class ChestMenu {
    private final int rows;
    private final Container container;

    private ChestMenu(int rows, Container container) {
        this.rows = rows;
        this.container = container;
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(3, container);
    }

    /** The slot count and each filled slot, e.g. "27 slots, 0=minecraft:diamond". */
    @Override
    public String toString() {
        List<String> parts = new ArrayList<>(List.of(rows * 9 + " slots"));
        for (int slot = 0; slot < rows * 9; slot++) {
            if (container.getItem(slot) != null) {
                parts.add(slot + "=" + container.getItem(slot));
            }
        }
        return String.join(", ", parts);
    }
}
