/*
 * Server-side handling for the phone payloads. Each method takes the requesting player and a
 * sender callback, so delivery is left to the caller. Recipients are looked up among currently
 * online players, offline participants are skipped without notice, and the requester never
 * receives its own relayed payload.
 */
package com.jaltario.network;

import com.jaltario.phone.PhoneCallSession;
import com.jaltario.phone.PhoneContact;
import com.jaltario.phone.PhoneThread;
import com.jaltario.voice.JaltaRioVoiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PhoneServerRelay {
    private PhoneServerRelay() {
    }

    /**
     * Every online player except the requester becomes a contact with all three flags false. The
     * requester gets the list even when it is empty.
     */
    public static void sendDirectory(ServerPlayer player, BiConsumer<ServerPlayer, CustomPacketPayload> sender) {
        List<PhoneContact> contacts = new ArrayList<>();
        for (ServerPlayer online : player.server.getPlayerList().getPlayers()) {
            if (online.getUUID().equals(player.getUUID())) continue;
            contacts.add(new PhoneContact(online.getUUID(), online.getGameProfile().getName(), false, false, false));
        }
        sender.accept(player, new PhoneDirectoryPayload(contacts));
    }

    public static void relayMessage(ServerPlayer senderPlayer, PhoneMessagePayload payload, BiConsumer<ServerPlayer, CustomPacketPayload> sender) {
        // The sender UUID and name come from the connected player, replacing whatever the client
        // put there. The thread, message ID, body, time and kind are kept as sent.
        PhoneMessagePayload outgoing = new PhoneMessagePayload(
                payload.threadId(),
                payload.messageId(),
                senderPlayer.getUUID(),
                senderPlayer.getGameProfile().getName(),
                payload.body(),
                payload.sentAtMillis(),
                payload.kind()
        );
        // Recipients come from the thread ID, not from a participant list in the payload.
        for (UUID participant : PhoneThread.participantIdsFromThreadId(outgoing.threadId())) {
            if (participant.equals(senderPlayer.getUUID())) continue;
            ServerPlayer target = senderPlayer.server.getPlayerList().getPlayer(participant);
            if (target == null) continue;
            sender.accept(target, outgoing);
        }
    }

    public static void relayCall(ServerPlayer senderPlayer, PhoneCallInvitePayload payload, BiConsumer<ServerPlayer, CustomPacketPayload> sender) {
        // INVITE and ACCEPT both try to start the voice call. Only the sender learns the result,
        // as ACTIVE or UNAVAILABLE with a matching detail text.
        if (payload.action() == PhoneCallInvitePayload.Action.INVITE || payload.action() == PhoneCallInvitePayload.Action.ACCEPT) {
            boolean active = JaltaRioVoiceService.startCall(payload.callId(), payload.participantIds());
            sender.accept(senderPlayer, new PhoneCallStatePayload(
                    payload.callId(),
                    payload.threadId(),
                    active ? PhoneCallSession.Status.ACTIVE : PhoneCallSession.Status.UNAVAILABLE,
                    active ? "JaltaRio-Call aktiv." : "Simple Voice Chat ist nicht aktiv."
            ));
        }
        // DECLINE and END end the voice call for the listed participants.
        if (payload.action() == PhoneCallInvitePayload.Action.END || payload.action() == PhoneCallInvitePayload.Action.DECLINE) {
            JaltaRioVoiceService.endCall(payload.callId(), payload.participantIds());
        }
        // For every action, the unchanged payload then goes to the other online participants it
        // lists. For example, A sending to participants A, B and C reaches only B and C.
        for (UUID participant : payload.participantIds()) {
            if (participant.equals(senderPlayer.getUUID())) continue;
            ServerPlayer target = senderPlayer.server.getPlayerList().getPlayer(participant);
            if (target == null) continue;
            sender.accept(target, payload);
        }
    }
}
