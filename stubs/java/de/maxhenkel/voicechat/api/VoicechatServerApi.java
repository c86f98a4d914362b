// Stand-in for Simple Voice Chat's server API: a voice connection for each online player, and the
// groups the server knows.
package de.maxhenkel.voicechat.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.Game;

public final class VoicechatServerApi {
    final Map<UUID, Group> groups = new HashMap<>();
    private final Map<UUID, VoicechatConnection> connections = new HashMap<>();

    public void connect(UUID playerId, String playerName) {
        connections.put(playerId, new VoicechatConnection(this, playerName));
    }

    public VoicechatConnection getConnectionOf(UUID playerId) {
        return connections.get(playerId);
    }

    public Group getGroup(UUID groupId) {
        return groups.get(groupId);
    }

    public Group.Builder groupBuilder() {
        return new Group.Builder();
    }

    public boolean removeGroup(UUID groupId) {
        Group removed = groups.remove(groupId);
        if (removed != null) {
            Game.say("voice: group " + removed.getName() + " removed");
        }
        return removed != null;
    }
}
