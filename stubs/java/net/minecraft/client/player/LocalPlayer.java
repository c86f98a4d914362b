// Stand-in for Minecraft's LocalPlayer: the player this client plays, with its connection.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(GameProfile profile, BlockPos position, ClientPacketListener connection) {
        super(profile, position);
        this.connection = connection;
    }
}
