// Stand-in for Minecraft's ClientPacketListener: a client's connection to the integrated server,
// giving the online players and sending chat commands as its player.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final UUID playerId;

    public ClientPacketListener(MinecraftServer server, UUID playerId) {
        this.server = server;
        this.playerId = playerId;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return server.getPlayerList().getPlayers().stream().map(player -> new PlayerInfo(player.getGameProfile())).toList();
    }

    public void sendCommand(String command) {
        server.runCommand(command, server.getPlayerList().getPlayer(playerId));
    }
}
