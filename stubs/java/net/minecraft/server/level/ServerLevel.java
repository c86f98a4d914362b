// Stand-in for Minecraft's ServerLevel: plays world sounds to the players in earshot.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import standin.Game;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** Heard by every player within 16 blocks (more when louder than 1) except the source player. */
    public void playSound(Player source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        List<String> hearers = server.getPlayerList().getPlayers().stream()
                .filter(player -> player != source && player.blockPosition().distanceTo(pos) <= range)
                .map(player -> player.getGameProfile().getName())
                .toList();
        Game.say("sound " + sound.location() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " heard by " + String.join(", ", hearers));
    }
}
