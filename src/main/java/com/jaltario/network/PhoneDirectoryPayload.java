/*
 * Lists phone contacts, each as a UUID, a name of at most 32 characters and three flags. A client
 * sends it empty as a request. The server replies with a list filled by
 * PhoneServerRelay.sendDirectory, holding the other online players.
 */
package com.jaltario.network;

import com.jaltario.JaltaRio;
import com.jaltario.phone.PhoneContact;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PhoneDirectoryPayload(List<PhoneContact> contacts) implements CustomPacketPayload {
    public static final Type<PhoneDirectoryPayload> TYPE = new Type<>(JaltaRio.id("phone_directory"));
    public static final StreamCodec<FriendlyByteBuf, PhoneDirectoryPayload> STREAM_CODEC =
            CustomPacketPayload.codec(PhoneDirectoryPayload::write, PhoneDirectoryPayload::new);

    public PhoneDirectoryPayload(FriendlyByteBuf buffer) {
        this(readContacts(buffer));
    }

    private void write(FriendlyByteBuf buffer) {
        // A count prefix tells the reader how many records follow. Each record costs 16 UUID
        // bytes, the length-prefixed name and three one-byte booleans, so two contacts named "Al"
        // take 1 + 2 × (16 + 3 + 3) = 45 bytes.
        buffer.writeVarInt(contacts.size());
        for (PhoneContact contact : contacts) {
            buffer.writeUUID(contact.id());
            buffer.writeUtf(contact.name(), 32);
            buffer.writeBoolean(contact.favorite());
            buffer.writeBoolean(contact.muted());
            buffer.writeBoolean(contact.blocked());
        }
    }

    /**
     * Fields are read in exactly the order that write emits them: id, name, favorite, muted,
     * blocked. Swapping two boolean reads would silently swap those flags.
     */
    private static List<PhoneContact> readContacts(FriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        List<PhoneContact> contacts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UUID id = buffer.readUUID();
            String name = buffer.readUtf(32);
            boolean favorite = buffer.readBoolean();
            boolean muted = buffer.readBoolean();
            boolean blocked = buffer.readBoolean();
            contacts.add(new PhoneContact(id, name, favorite, muted, blocked));
        }
        return contacts;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
