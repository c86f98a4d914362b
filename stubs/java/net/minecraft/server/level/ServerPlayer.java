// Stand-in for Minecraft's ServerPlayer: a player as the server sees it, with an ender chest and menus.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import standin.Game;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final Container enderChest = new Container(27);
    private final Inventory inventory = new Inventory();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, GameProfile profile, BlockPos position) {
        super(profile, position);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        // Always the overworld; Minecraft's gives the level the player is in.
        return server.overworld();
    }

    public Container getEnderChestInventory() {
        return enderChest;
    }

    public void openMenu(SimpleMenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        Game.say("menu opened for " + getGameProfile().getName() + ": " + provider.title().getString() + " ("
                + provider.constructor().createMenu(containerCounter, inventory, this) + ")");
    }
}
