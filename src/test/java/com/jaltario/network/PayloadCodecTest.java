/*
 * Encodes each network payload with its stream codec into a fresh buffer and decodes it back,
 * expecting an equal value and no bytes left over. The thread id is a group id built from five
 * UUIDs, so the codecs are exercised with a long id. A separate test shows that a string over its
 * allowed length makes encoding throw instead of writing.
 */
package com.jaltario.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltario.phone.PhoneCallSession;
import com.jaltario.phone.PhoneContact;
import com.jaltario.phone.PhoneMessage;
import com.jaltario.phone.PhoneThread;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    /**
     * A and B are random on each run, and no assertion depends on their values.
     */
    private static final UUID A = UUID.randomUUID();
    private static final UUID B = UUID.randomUUID();
    /**
     * Five participants, A and B among them, give the long thread id that the round trips carry.
     */
    private static final String BIGGEST_GROUP = PhoneThread.groupId(List.of(A, B, UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID()));

    /**
     * Encodes and decodes through the same buffer. The readableBytes check fails if decode leaves
     * bytes unread, which would show that encode and decode disagree on the layout.
     */
    private static <T> T roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T payload) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encode(buffer, payload);
        T copy = codec.decode(buffer);
        assertEquals(0, buffer.readableBytes());
        return copy;
    }

    @Test
    void everyPayloadComesBackAsItWasSent() {
        PhoneMessagePayload message = new PhoneMessagePayload(BIGGEST_GROUP, "m1", A, "Alex", "Grüße aus dem Nether", 1234567890123L, PhoneMessage.Kind.CALL);
        assertEquals(message, roundTrip(PhoneMessagePayload.STREAM_CODEC, message));
        // toMessage is expected to turn the epoch-millisecond long into an Instant and to swap the
        // payload's first two fields, so the message id comes first and the thread id second.
        assertEquals(new PhoneMessage("m1", BIGGEST_GROUP, A, "Alex", "Grüße aus dem Nether", Instant.ofEpochMilli(1234567890123L), PhoneMessage.Kind.CALL), message.toMessage());

        PhoneCallInvitePayload invite = new PhoneCallInvitePayload("c1", BIGGEST_GROUP, A, List.of(A, B), PhoneCallInvitePayload.Action.DECLINE);
        assertEquals(invite, roundTrip(PhoneCallInvitePayload.STREAM_CODEC, invite));
        // An empty detail string must survive the round trip as well.
        PhoneCallStatePayload state = new PhoneCallStatePayload("c1", BIGGEST_GROUP, PhoneCallSession.Status.UNAVAILABLE, "");
        assertEquals(state, roundTrip(PhoneCallStatePayload.STREAM_CODEC, state));
        PhoneDirectoryPayload directory = new PhoneDirectoryPayload(List.of(new PhoneContact(A, "Alex", true, false, true), new PhoneContact(B, "Steve", false, true, false)));
        assertEquals(directory, roundTrip(PhoneDirectoryPayload.STREAM_CODEC, directory));
        PhoneThreadPayload thread = new PhoneThreadPayload("dm:x", "Alex", List.of(B), true);
        assertEquals(thread, roundTrip(PhoneThreadPayload.STREAM_CODEC, thread));
    }

    @Test
    void textsLongerThanTheirLimitAreRefused() {
        // Encoding is expected to throw IllegalArgumentException for a 33-character sender name, a
        // 513-character body and a 161-character call-state text.
        assertThrows(IllegalArgumentException.class, () -> PhoneMessagePayload.STREAM_CODEC.encode(new FriendlyByteBuf(),
                new PhoneMessagePayload("dm:x", "m", A, "x".repeat(33), "Hi", 0L, PhoneMessage.Kind.TEXT)));
        assertThrows(IllegalArgumentException.class, () -> PhoneMessagePayload.STREAM_CODEC.encode(new FriendlyByteBuf(),
                new PhoneMessagePayload("dm:x", "m", A, "Alex", "x".repeat(513), 0L, PhoneMessage.Kind.TEXT)));
        assertThrows(IllegalArgumentException.class, () -> PhoneCallStatePayload.STREAM_CODEC.encode(new FriendlyByteBuf(),
                new PhoneCallStatePayload("c", "t", PhoneCallSession.Status.ACTIVE, "x".repeat(161))));
    }
}
