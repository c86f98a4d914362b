// Stand-in for Minecraft's CommandSourceStack: who runs a command.
package net.minecraft.commands;

import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player) {
    public ServerPlayer getPlayerOrException() {
        if (player == null) {
            throw new IllegalArgumentException("A player is required to run this command here");
        }
        return player;
    }
}
