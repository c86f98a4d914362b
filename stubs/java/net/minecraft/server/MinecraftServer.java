// Stand-in for Minecraft's integrated server: its players, its overworld and its command dispatcher.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import standin.Game;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return commands;
    }

    public void runCommand(String command, ServerPlayer player) {
        Game.say(player.getGameProfile().getName() + " runs /" + command);
        try {
            commands.execute(command, new CommandSourceStack(player));
        } catch (IllegalArgumentException exception) {
            // Only IllegalArgumentException is caught; Minecraft reports any command failure to
            // the source instead of throwing.
            Game.say(exception.getMessage());
        }
    }
}
