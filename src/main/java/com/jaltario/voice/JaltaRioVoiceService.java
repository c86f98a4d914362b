/*
 * Maps call ids to hidden, isolated voice chat groups on the server and moves participants into
 * and out of them. The server API handle arrives through serverStarted and is cleared by
 * serverStopped, which also forgets every call; while it is null, startCall returns false and
 * endCall does nothing. endCall only acts on ids that startCall put in the map.
 */
package com.jaltario.voice;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class JaltaRioVoiceService {
    /**
     * Call id to group id; entries are added by startCall and removed by endCall or serverStopped.
     */
    private static final Map<String, UUID> CALL_GROUPS = new ConcurrentHashMap<>();
    /**
     * Volatile so other threads see the latest handle; each method copies it once into a local so
     * a concurrent stop cannot null it halfway through.
     */
    private static volatile VoicechatServerApi api;

    private JaltaRioVoiceService() {
    }

    public static void serverStarted(VoicechatServerApi api) {
        JaltaRioVoiceService.api = api;
    }

    public static void serverStopped() {
        api = null;
        CALL_GROUPS.clear();
    }

    public static boolean startCall(String callId, Collection<UUID> participantIds) {
        VoicechatServerApi serverApi = api;
        if (serverApi == null || callId == null || participantIds.isEmpty()) {
            return false;
        }

        // Group id is derived from the call id so it is stable for the whole call.
        UUID groupId = CALL_GROUPS.computeIfAbsent(callId, id -> UUID.nameUUIDFromBytes(("jaltario:" + id).getBytes(StandardCharsets.UTF_8)));
        // Reuses a group the server still has; otherwise builds a non-persistent, hidden, isolated
        // one named with at most the first 8 characters of the call id.
        Group group = serverApi.getGroup(groupId);
        if (group == null) {
            group = serverApi.groupBuilder()
                    .setId(groupId)
                    .setName("JaltaRio " + shortId(callId))
                    .setType(Group.Type.ISOLATED)
                    .setPersistent(false)
                    .setHidden(true)
                    .build();
        }

        boolean movedAny = false;
        for (UUID participantId : participantIds) {
            VoicechatConnection connection = serverApi.getConnectionOf(participantId);
            // Participants without a connection or without the voice chat client installed are
            // skipped; the result is true only if at least one was moved.
            if (connection == null || !connection.isInstalled()) {
                continue;
            }
            connection.setGroup(group);
            movedAny = true;
        }
        return movedAny;
    }

    public static void endCall(String callId, Collection<UUID> participantIds) {
        VoicechatServerApi serverApi = api;
        if (serverApi == null || callId == null) {
            return;
        }

        // Removing first means a repeated endCall for the same id returns here without touching
        // anyone.
        UUID groupId = CALL_GROUPS.remove(callId);
        if (groupId == null) {
            return;
        }

        for (UUID participantId : participantIds) {
            VoicechatConnection connection = serverApi.getConnectionOf(participantId);
            // Only clears players still in this call's group, so anyone already in another group
            // stays there.
            if (connection != null && connection.getGroup() != null && groupId.equals(connection.getGroup().getId())) {
                connection.setGroup(null);
            }
        }

        // The group is removed only after its members have been moved out.
        serverApi.removeGroup(groupId);
    }

    private static String shortId(String id) {
        return id.length() <= 8 ? id : id.substring(0, 8);
    }
}
