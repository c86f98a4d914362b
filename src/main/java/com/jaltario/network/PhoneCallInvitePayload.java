/*
 * Carries one call signalling step (invite, accept, decline or end) between a client and the
 * server, naming the call, its thread, the caller and every participant. The buffer constructor
 * and write must keep the same field order: two length-capped strings, the caller UUID, a counted
 * UUID list, then the action.
 */
package com.jaltario.network;

import com.jaltario.JaltaRio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PhoneCallInvitePayload(
        String callId,
        String threadId,
        UUID callerId,
        List<UUID> participantIds,
        Action action
) implements CustomPacketPayload {
    public static final Type<PhoneCallInvitePayload> TYPE = new Type<>(JaltaRio.id("phone_call_invite"));
    public static final StreamCodec<FriendlyByteBuf, PhoneCallInvitePayload> STREAM_CODEC =
            CustomPacketPayload.codec(PhoneCallInvitePayload::write, PhoneCallInvitePayload::new);

    /**
     * A string longer than its cap of 96 or 256 characters makes the read fail, which mirrors the
     * caps that write enforces.
     */
    public PhoneCallInvitePayload(FriendlyByteBuf buffer) {
        this(
                buffer.readUtf(96),
                buffer.readUtf(256),
                buffer.readUUID(),
                readIds(buffer),
                buffer.readEnum(Action.class)
        );
    }

    private void write(FriendlyByteBuf buffer) {
        buffer.writeUtf(callId, 96);
        buffer.writeUtf(threadId, 256);
        buffer.writeUUID(callerId);
        buffer.writeVarInt(participantIds.size());
        for (UUID participantId : participantIds) {
            buffer.writeUUID(participantId);
        }
        buffer.writeEnum(action);
    }

    /**
     * The list is prefixed by its size as a VarInt. For example, two participants take one count
     * byte plus 32 UUID bytes, and an empty list is just a zero.
     */
    private static List<UUID> readIds(FriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        List<UUID> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(buffer.readUUID());
        }
        return ids;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Actions are sent by ordinal, so both sides need these constants in the same order.
     */
    public enum Action {
        INVITE,
        ACCEPT,
        DECLINE,
        END
    }
}
