/*
 * Loads and saves one PhoneState per player as pretty-printed JSON at phone-data/<player
 * uuid>/phone.json under the game directory. load falls back to PhoneState.defaults when the file
 * is absent or empty, and otherwise calls normalize on what Gson read. save writes the whole state
 * back to the same file. Instants are stored as ISO-8601 strings through InstantAdapter.
 */
package com.jaltario.phone;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;

public final class PhoneDataStore {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(Instant.class, new InstantAdapter())
            .create();

    private final Path root;

    public PhoneDataStore(Path gameDirectory) {
        this.root = gameDirectory.resolve("phone-data");
    }

    public PhoneState load(UUID playerId, String playerName) throws IOException {
        Path file = stateFile(playerId);
        // A missing file is not an error: a player's first load gets defaults built for that
        // player.
        if (!Files.exists(file)) {
            return PhoneState.defaults(playerId, playerName);
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            PhoneState state = GSON.fromJson(reader, PhoneState.class);
            // Gson returns null for an empty file, which also yields defaults.
            if (state == null) {
                return PhoneState.defaults(playerId, playerName);
            }
            state.normalize();
            return state;
        }
    }

    public void save(PhoneState state) throws IOException {
        // Creates the player's folder on every save; newBufferedWriter then truncates and
        // overwrites any existing file.
        Files.createDirectories(stateFile(state.ownerId()).getParent());
        try (Writer writer = Files.newBufferedWriter(stateFile(state.ownerId()), StandardCharsets.UTF_8)) {
            GSON.toJson(state, writer);
        }
    }

    private Path stateFile(UUID playerId) {
        return root.resolve(playerId.toString()).resolve("phone.json");
    }

    private static final class InstantAdapter extends TypeAdapter<Instant> {
        @Override
        public void write(JsonWriter out, Instant value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value.toString());
        }

        @Override
        public Instant read(JsonReader in) throws IOException {
            // An empty or blank string reads as Instant.EPOCH; any other text must be in
            // Instant.toString form, or Instant.parse throws.
            String value = in.nextString();
            return value == null || value.isBlank() ? Instant.EPOCH : Instant.parse(value);
        }
    }
}
