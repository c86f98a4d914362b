/*
 * Checks how thread ids are built from participant UUIDs and parsed back into them, and two
 * changes to threads: clamping the unread count and reordering threads on upsert.
 */
package com.jaltario.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PhoneThreadTest {
    /**
     * These fixed UUIDs make the expected order second, third, first, which is their string order.
     * UUID.compareTo would order them differently, because the f0 and a0 values have the sign bit
     * set.
     */
    private final UUID first = UUID.fromString("f0000000-0000-0000-0000-000000000000");
    private final UUID second = UUID.fromString("10000000-0000-0000-0000-000000000000");
    private final UUID third = UUID.fromString("a0000000-0000-0000-0000-000000000000");

    @Test
    void threadIdsDoNotDependOnOrderAndReverseToTheirParticipants() {
        assertEquals(PhoneThread.directId(first, second), PhoneThread.directId(second, first));
        // The direct id lists both UUIDs in string order, so first and second give
        // dm:<second>:<first> whatever order they are passed in.
        assertEquals("dm:" + second + ":" + first, PhoneThread.directId(first, second));
        // A thread with oneself gives an id holding a single UUID.
        assertEquals("dm:" + first, PhoneThread.directId(first, first));
        assertEquals(List.of(second, first), PhoneThread.participantIdsFromThreadId(PhoneThread.directId(first, second)));
        // The duplicate first is expected to be dropped, leaving three ids in sorted order.
        String group = PhoneThread.groupId(List.of(first, third, second, first));
        assertEquals(List.of(second, third, first), PhoneThread.participantIdsFromThreadId(group));
        // group is expected to sort its participants the same way, whatever order they arrive in.
        assertEquals(PhoneThread.participantIdsFromThreadId(group), PhoneThread.group(group, "G", List.of(third, first, second)).participantIds());
    }

    @Test
    void malformedThreadIdsGiveNoParticipants() {
        // Empty ids, null ids and ids containing one bad UUID must each give an empty list, not a
        // partial list or an exception.
        assertTrue(PhoneThread.participantIdsFromThreadId("").isEmpty());
        assertTrue(PhoneThread.participantIdsFromThreadId(null).isEmpty());
        assertTrue(PhoneThread.participantIdsFromThreadId("dm:" + first + ":not-a-uuid").isEmpty());
    }

    @Test
    void unreadCountsNeverGoBelowZeroAndUpsertMovesAThreadLast() {
        PhoneThread thread = PhoneThread.direct(first, second, "Alex");
        // A negative unread count is clamped to 0.
        thread.setUnreadCount(-3);
        assertEquals(0, thread.unreadCount());
        PhoneScreenState state = PhoneScreenState.defaults(first, "Steve");
        state.upsertThread(thread);
        state.upsertThread(PhoneThread.direct(first, third, "Sam"));
        // Upserting a thread that is already present moves it to the end instead of adding a
        // duplicate, so the Sam thread ends up first.
        state.upsertThread(thread);
        assertEquals(List.of(PhoneThread.directId(first, third), thread.id()), state.threads().stream().map(PhoneThread::id).toList());
    }
}
