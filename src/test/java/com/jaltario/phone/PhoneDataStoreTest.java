/*
 * Tests the two on-disk stores for phone state in a temporary directory. The older PhoneDataStore
 * uses phone-data/<owner>/phone.json, and PhoneDataStoreV2 uses phone-data-v2/<owner>/state.json.
 * A full state is saved and reloaded field by field, and missing or empty files must give defaults
 * carrying the name passed in. JSON with nulls or bad values must load as empty lists, an IDLE
 * timer and English settings. The write helper plants raw files before a load.
 */
package com.jaltario.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhoneDataStoreTest {
    private static final UUID OWNER = UUID.randomUUID();
    private static final UUID FRIEND = UUID.randomUUID();

    /**
     * JUnit gives each test a fresh directory, so files written by one test never reach another.
     */
    @TempDir
    Path directory;

    @Test
    void olderStoreKeepsAPlayersPhoneAcrossSaveAndLoad() throws Exception {
        PhoneState state = PhoneState.defaults(OWNER, "Steve");
        state.notes().add(new PhoneNote("n1", "Basis", "X 100 Z -20", Instant.parse("2026-01-02T03:04:05Z")));
        state.todos().add(new PhoneTodo("t1", "Holz", true, Instant.EPOCH));
        state.contacts().add(new PhoneContact(FRIEND, "Alex", true, false, false));
        PhoneThread thread = PhoneThread.direct(OWNER, FRIEND, "Alex");
        thread.addMessage(new PhoneMessage("m1", thread.id(), FRIEND, "Alex", "Hi", Instant.parse("2026-01-02T03:04:06Z"), PhoneMessage.Kind.TEXT));
        state.upsertThread(thread);
        state.settings().setLanguageCode("de_de");

        new PhoneDataStore(directory).save(state);
        assertTrue(Files.exists(directory.resolve("phone-data/" + OWNER + "/phone.json")));
        // The passed name is expected to be ignored here, because the saved file supplies
        // ownerName; the next test shows it being used when no file exists.
        PhoneState loaded = new PhoneDataStore(directory).load(OWNER, "ignored");

        assertEquals("Steve", loaded.ownerName());
        assertEquals(state.notes(), loaded.notes());
        assertEquals(state.todos(), loaded.todos());
        assertEquals(state.contacts(), loaded.contacts());
        // Threads are compared by participants and messages only, so only those parts of a thread
        // are required to survive the save and load.
        assertEquals(thread.participantIds(), loaded.thread(thread.id()).orElseThrow().participantIds());
        assertEquals(thread.messages(), loaded.thread(thread.id()).orElseThrow().messages());
        assertEquals("de_de", loaded.settings().languageCode());
    }

    @Test
    void missingOrEmptyFilesGiveDefaults() throws Exception {
        assertEquals("Neu", new PhoneDataStore(directory).load(OWNER, "Neu").ownerName());
        assertEquals("Neu", new PhoneDataStoreV2(directory).load(OWNER, "Neu").ownerName());
        // Zero-byte files must be treated like missing ones and give defaults instead of failing
        // to parse.
        write("phone-data/" + OWNER + "/phone.json", "");
        write("phone-data-v2/" + OWNER + "/state.json", "");
        PhoneState empty = new PhoneDataStore(directory).load(OWNER, "Leer");
        PhoneScreenState emptyV2 = new PhoneDataStoreV2(directory).load(OWNER, "Leer");
        assertEquals("Leer", empty.ownerName());
        assertEquals("Leer", emptyV2.ownerName());
        // The V2 store is also expected to give English as the default language.
        assertEquals(PhoneLanguage.ENGLISH.code(), emptyV2.settings().languageCode());
    }

    @Test
    void nullsReadFromDiskAreNormalised() throws Exception {
        // Every collection is null, the timer status and language are null and the duration is
        // negative; the store must replace all of these rather than hand them to callers.
        write("phone-data-v2/" + OWNER + "/state.json", """
                {"ownerId": "%s", "ownerName": "Alex", "settings": {"languageCode": null, "favoriteApps": null},
                 "timer": {"status": null, "durationSeconds": -5}, "notes": null, "todos": null, "contacts": null,
                 "threads": [{"id": "dm:x", "messages": null, "participantIds": null}]}
                """.formatted(OWNER));
        PhoneScreenState state = new PhoneDataStoreV2(directory).load(OWNER, "ignored");
        assertEquals(PhoneTimerState.Status.IDLE, state.timer().status());
        // The stored duration of -5 is expected to load as 0.
        assertEquals(0, state.timer().durationSeconds());
        assertTrue(state.notes().isEmpty() && state.todos().isEmpty() && state.contacts().isEmpty());
        assertEquals(PhoneLanguage.ENGLISH.code(), state.settings().languageCode());
        assertTrue(state.settings().favoriteApps().isEmpty());
        assertTrue(state.threads().get(0).messages().isEmpty() && state.threads().get(0).participantIds().isEmpty());

        write("phone-data/" + OWNER + "/phone.json", """
                {"ownerName": "Alex", "notes": [{"id": "n", "title": "t", "body": "b", "updatedAt": ""}], "todos": null}
                """);
        PhoneState older = new PhoneDataStore(directory).load(OWNER, "ignored");
        assertEquals(Instant.EPOCH, older.notes().get(0).updatedAt());
        assertTrue(older.todos().isEmpty());
    }

    /**
     * Creates the parent folders first, because Files.writeString fails when they do not exist.
     */
    private void write(String path, String text) throws Exception {
        Files.createDirectories(directory.resolve(path).getParent());
        Files.writeString(directory.resolve(path), text);
    }
}
