/*
 * Carries one chat message in either direction. A client sends it to the server, which rebuilds it
 * with the real sender's identity and forwards it to the thread's other participants. toMessage
 * turns the wire form into the PhoneMessage the client works with.
 */
package com.jaltario.network;

import com.jaltario.JaltaRio;
import com.jaltario.phone.PhoneMessage;

import java.time.Instant;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PhoneMessagePayload(
        String threadId,
        String messageId,
        UUID senderId,
        String senderName,
        String body,
        long sentAtMillis,
        PhoneMessage.Kind kind
) implements CustomPacketPayload {
    public static final Type<PhoneMessagePayload> TYPE = new Type<>(JaltaRio.id("phone_message"));
    public static final StreamCodec<FriendlyByteBuf, PhoneMessagePayload> STREAM_CODEC =
            CustomPacketPayload.codec(PhoneMessagePayload::write, PhoneMessagePayload::new);

    /**
     * The caps are 256 characters for the thread ID, 96 for the message ID, 32 for the sender name
     * and 512 for the body. A longer value fails on write and on read alike.
     */
    public PhoneMessagePayload(FriendlyByteBuf buffer) {
        this(
                buffer.readUtf(256),
                buffer.readUtf(96),
                buffer.readUUID(),
                buffer.readUtf(32),
                buffer.readUtf(512),
                buffer.readLong(),
                buffer.readEnum(PhoneMessage.Kind.class)
        );
    }

    public PhoneMessage toMessage() {
        // The PhoneMessage constructor takes the message ID before the thread ID, the reverse of
        // this record's order. sentAtMillis is taken as milliseconds since the Unix epoch.
        return new PhoneMessage(messageId, threadId, senderId, senderName, body, Instant.ofEpochMilli(sentAtMillis), kind);
    }

    private void write(FriendlyByteBuf buffer) {
        buffer.writeUtf(threadId, 256);
        buffer.writeUtf(messageId, 96);
        buffer.writeUUID(senderId);
        buffer.writeUtf(senderName, 32);
        buffer.writeUtf(body, 512);
        buffer.writeLong(sentAtMillis);
        buffer.writeEnum(kind);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
