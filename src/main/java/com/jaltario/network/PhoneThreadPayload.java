/*
 * Describes a conversation thread: its ID, display name, participant UUIDs and whether it is a
 * group. It is registered for the server-to-client direction only. On the wire it is the thread ID
 * (up to 96 characters), the name (up to 48), a VarInt-counted UUID list, then the group flag, and
 * the buffer constructor reads these back in that order.
 */
package com.jaltario.network;

import com.jaltario.JaltaRio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PhoneThreadPayload(String threadId, String name, List<UUID> participantIds, boolean group) implements CustomPacketPayload {
    public static final Type<PhoneThreadPayload> TYPE = new Type<>(JaltaRio.id("phone_thread"));
    public static final StreamCodec<FriendlyByteBuf, PhoneThreadPayload> STREAM_CODEC =
            CustomPacketPayload.codec(PhoneThreadPayload::write, PhoneThreadPayload::new);

    public PhoneThreadPayload(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so readIds must stay between the two
        // strings and the boolean to match the wire layout.
        this(buffer.readUtf(96), buffer.readUtf(48), readIds(buffer), buffer.readBoolean());
    }

    private void write(FriendlyByteBuf buffer) {
        buffer.writeUtf(threadId, 96);
        buffer.writeUtf(name, 48);
        buffer.writeVarInt(participantIds.size());
        for (UUID participantId : participantIds) {
            buffer.writeUUID(participantId);
        }
        buffer.writeBoolean(group);
    }

    private static List<UUID> readIds(FriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        List<UUID> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buffer.readUUID());
        }
        return ids;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
