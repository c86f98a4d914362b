package com.jaltario.phone;

import java.time.Instant;
import java.util.UUID;

/**
 * One message in a thread. kind separates user text from system and call entries.
 */
public record PhoneMessage(
        String id,
        String threadId,
        UUID senderId,
        String senderName,
        String body,
        Instant sentAt,
        Kind kind
) {
    public enum Kind {
        TEXT,
        SYSTEM,
        CALL
    }
}
