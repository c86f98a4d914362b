// Stand-in for Minecraft's ItemStack: one item held or stored.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public record ItemStack(Item item) {
    public Item getItem() {
        return item;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(item));
    }
}
