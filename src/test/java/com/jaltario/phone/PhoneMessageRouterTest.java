/*
 * Checks PhoneMessageRouter's two decisions for a four-member group: which users get a message
 * live, and whether a given user keeps a copy of the thread.
 */
package com.jaltario.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PhoneMessageRouterTest {
    private final UUID sender = UUID.randomUUID();
    private final UUID online = UUID.randomUUID();
    private final UUID offline = UUID.randomUUID();
    private final UUID blocking = UUID.randomUUID();
    private final PhoneThread thread = PhoneThread.group("group:test", "Gruppe", List.of(sender, online, offline, blocking));
    private final PhoneMessage message = new PhoneMessage("m", thread.id(), sender, "Steve", "Hi", Instant.now(), PhoneMessage.Kind.TEXT);

    @Test
    void recipientsAreOnlineParticipantsButNotTheSenderNorThoseWhoBlocked() {
        // From the online set, the sender is dropped, blocking is dropped for being in the blocked
        // set, and the random UUID is dropped for not being a participant. That leaves online
        // alone; offline was never in the online set.
        Set<UUID> recipients = new PhoneMessageRouter().recipients(thread, message, Set.of(sender, online, blocking, UUID.randomUUID()), Set.of(blocking));
        assertEquals(Set.of(online), recipients);
    }

    @Test
    void onlyParticipantsStoreTheThread() {
        // Offline is expected to store the thread because it is a participant, even though it was
        // not a live recipient.
        assertTrue(new PhoneMessageRouter().shouldStoreLocally(thread, offline));
        assertFalse(new PhoneMessageRouter().shouldStoreLocally(thread, UUID.randomUUID()));
    }
}
