// Stand-in for Minecraft's player Inventory: handed to menus, never read here.
package net.minecraft.world.entity.player;

public final class Inventory {
}
