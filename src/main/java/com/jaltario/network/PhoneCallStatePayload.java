/*
 * A server-to-client report of a call's outcome, made of the call and thread IDs, a
 * PhoneCallSession.Status and a short readable detail capped at 160 characters. Read and write use
 * the same field order, so a change to one must be made in the other.
 */
package com.jaltario.network;

import com.jaltario.JaltaRio;
import com.jaltario.phone.PhoneCallSession;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PhoneCallStatePayload(String callId, String threadId, PhoneCallSession.Status status, String detail) implements CustomPacketPayload {
    public static final Type<PhoneCallStatePayload> TYPE = new Type<>(JaltaRio.id("phone_call_state"));
    public static final StreamCodec<FriendlyByteBuf, PhoneCallStatePayload> STREAM_CODEC =
            CustomPacketPayload.codec(PhoneCallStatePayload::write, PhoneCallStatePayload::new);

    public PhoneCallStatePayload(FriendlyByteBuf buffer) {
        this(buffer.readUtf(96), buffer.readUtf(256), buffer.readEnum(PhoneCallSession.Status.class), buffer.readUtf(160));
    }

    private void write(FriendlyByteBuf buffer) {
        buffer.writeUtf(callId, 96);
        buffer.writeUtf(threadId, 256);
        // The status travels as its ordinal, so the enum order must match on both ends.
        buffer.writeEnum(status);
        buffer.writeUtf(detail, 160);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
