// Stand-in for Minecraft's Container: a fixed number of item slots (an ender chest has 27).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public final class Container {
    private final ItemStack[] slots;

    public Container(int size) {
        slots = new ItemStack[size];
    }

    public int getContainerSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }
}
