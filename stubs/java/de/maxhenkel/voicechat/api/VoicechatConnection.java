// Stand-in for Simple Voice Chat's VoicechatConnection: one player's voice connection and group.
package de.maxhenkel.voicechat.api;

import standin.Game;

public final class VoicechatConnection {
    private final VoicechatServerApi api;
    private final String playerName;
    private Group group;

    VoicechatConnection(VoicechatServerApi api, String playerName) {
        this.api = api;
        this.playerName = playerName;
    }

    public boolean isInstalled() {
        return true;
    }

    public Group getGroup() {
        return group;
    }

    /** Joining a group makes it known to the server; null leaves the current group. */
    public void setGroup(Group next) {
        if (group != null) {
            Game.say("voice: " + playerName + " leaves group " + group.getName());
        }
        group = next;
        if (next != null) {
            api.groups.put(next.getId(), next);
            Game.say("voice: " + playerName + " joins group " + next.getName());
        }
    }
}
