/*
 * Holds the state of one call: its id, thread, caller, participants and start time are fixed at
 * construction, and only the Status can change afterwards, through setStatus.
 */
package com.jaltario.phone;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PhoneCallSession {
    private final String id;
    private final String threadId;
    private final UUID callerId;
    private final List<UUID> participantIds;
    private final Instant startedAt;
    private Status status;

    public PhoneCallSession(
            String id,
            String threadId,
            UUID callerId,
            List<UUID> participantIds,
            Instant startedAt,
            Status status
    ) {
        this.id = id;
        this.threadId = threadId;
        this.callerId = callerId;
        // Copies the list, so later changes to the caller's list do not reach the session; a null
        // list throws here.
        this.participantIds = new ArrayList<>(participantIds);
        this.startedAt = startedAt;
        this.status = status;
    }

    public String id() {
        return id;
    }

    public String threadId() {
        return threadId;
    }

    public UUID callerId() {
        return callerId;
    }

    /**
     * Returns the internal list itself, so changes made through it alter the session's
     * participants.
     */
    public List<UUID> participantIds() {
        return participantIds;
    }

    public Instant startedAt() {
        return startedAt;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public enum Status {
        RINGING,
        ACTIVE,
        DECLINED,
        ENDED,
        UNAVAILABLE
    }
}
