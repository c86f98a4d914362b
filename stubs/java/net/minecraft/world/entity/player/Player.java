// Stand-in for Minecraft's Player: profile, position, held item and messages shown to the player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import standin.Game;

public abstract class Player {
    private final GameProfile profile;
    /**
     * Never changes; Minecraft's players move.
     */
    private final BlockPos position;
    private ItemStack mainHand;

    protected Player(GameProfile profile, BlockPos position) {
        this.profile = profile;
        this.position = position;
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        // Null until set; Minecraft gives ItemStack.EMPTY for an empty hand.
        return mainHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        mainHand = stack;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        Game.say((actionBar ? "action bar of " : "chat of ") + profile.getName() + ": " + message.getString());
    }
}
