/*
 * Decides which players receive a message in a thread and whether a viewer keeps a thread locally,
 * using only the thread's participant list and the sets passed in.
 */
package com.jaltario.phone;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class PhoneMessageRouter {
    /**
     * Filters the thread's participants in order, skipping the sender, anyone offline and anyone
     * in blockedByRecipients; LinkedHashSet keeps that order and drops repeats. With participants
     * A, B, C, sender A and C offline, the result is {B}.
     */
    public Set<UUID> recipients(
            PhoneThread thread,
            PhoneMessage message,
            Set<UUID> onlinePlayers,
            Set<UUID> blockedByRecipients
    ) {
        Set<UUID> recipients = new LinkedHashSet<>();
        for (UUID participant : thread.participantIds()) {
            if (participant.equals(message.senderId())) {
                continue;
            }

            if (!onlinePlayers.contains(participant)) {
                continue;
            }

            if (blockedByRecipients.contains(participant)) {
                continue;
            }

            recipients.add(participant);
        }

        return recipients;
    }

    /**
     * True only when the viewer is one of the thread's participants.
     */
    public boolean shouldStoreLocally(PhoneThread thread, UUID viewer) {
        return thread.participantIds().contains(viewer);
    }
}
