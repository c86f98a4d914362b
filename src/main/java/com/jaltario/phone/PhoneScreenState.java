/*
 * Holds everything the phone screen persists for one owner: settings, timer, notes, to-dos,
 * contacts and threads. normalize fills any null part with an empty default, and each getter calls
 * it first, so these getters never return null. The lists they hand out are the live ones held
 * here, so callers edit the state directly through them.
 */
package com.jaltario.phone;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class PhoneScreenState {
    private UUID ownerId;
    private String ownerName;
    private PhoneSettings settings;
    private PhoneTimerState timer;
    private List<PhoneNote> notes;
    private List<PhoneTodo> todos;
    private List<PhoneContact> contacts;
    private List<PhoneThread> threads;

    /**
     * No-arg constructor for Gson; values Gson writes afterwards can still be null, which is why
     * PhoneDataStoreV2.load normalizes again.
     */
    private PhoneScreenState() {
        normalize();
    }

    private PhoneScreenState(UUID ownerId, String ownerName) {
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        normalize();
    }

    public static PhoneScreenState defaults(UUID ownerId, String ownerName) {
        return new PhoneScreenState(ownerId, ownerName);
    }

    public void normalize() {
        if (settings == null) settings = new PhoneSettings();
        if (timer == null) timer = new PhoneTimerState();
        // Runs on every call, not only when the timer was just created, so a timer read from JSON
        // is normalized too.
        timer.normalize();
        if (notes == null) notes = new ArrayList<>();
        if (todos == null) todos = new ArrayList<>();
        if (contacts == null) contacts = new ArrayList<>();
        if (threads == null) threads = new ArrayList<>();
    }

    public UUID ownerId() {
        return ownerId;
    }

    public String ownerName() {
        return ownerName;
    }

    public PhoneSettings settings() {
        normalize();
        return settings;
    }

    public PhoneTimerState timer() {
        normalize();
        return timer;
    }

    public List<PhoneNote> notes() {
        normalize();
        return notes;
    }

    public List<PhoneTodo> todos() {
        normalize();
        return todos;
    }

    public List<PhoneContact> contacts() {
        normalize();
        return contacts;
    }

    public List<PhoneThread> threads() {
        normalize();
        return threads;
    }

    /**
     * Returns the first thread with this id, or empty when none matches.
     */
    public Optional<PhoneThread> thread(String id) {
        return threads().stream().filter(thread -> thread.id().equals(id)).findFirst();
    }

    /**
     * Removes every thread with the same id and then appends, so exactly one entry with this id
     * remains and it moves to the end of the list.
     */
    public void upsertThread(PhoneThread thread) {
        threads().removeIf(existing -> existing.id().equals(thread.id()));
        threads().add(thread);
    }
}
