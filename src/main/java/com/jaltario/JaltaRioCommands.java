/*
 * Two server-side player actions, each returning 1. One opens a three-row chest screen backed by
 * the player's ender chest inventory. The other plays a sound and shows an action-bar message.
 */
package com.jaltario;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;

public final class JaltaRioCommands {
    private JaltaRioCommands() {
    }

    public static int openVirtualChest(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> ChestMenu.threeRows(containerId, inventory, player.getEnderChestInventory()),
                Component.translatable("container.jaltario.virtual_chest")
        ));
        return 1;
    }

    public static int playWatchSound(ServerPlayer player) {
        // Passing null as the excluded player means every nearby player hears the sound, this one
        // included; volume and pitch are both 0.75.
        player.serverLevel().playSound(
                null,
                player.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS,
                0.75F,
                0.75F
        );
        // The true flag puts the text on the action bar instead of in chat.
        player.displayClientMessage(Component.literal("JaltaRio gibt raumlichen Hall-Sound aus."), true);
        return 1;
    }
}
