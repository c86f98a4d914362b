/*
 * Loads and saves one PhoneScreenState per player as pretty-printed JSON at phone-data-v2/<player
 * uuid>/state.json under the game directory, a path apart from PhoneDataStore's files. load
 * returns PhoneScreenState.defaults when the file is absent or empty, and otherwise normalizes
 * what Gson read; save rewrites the whole state. Instants go through InstantAdapter as ISO-8601
 * strings.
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

public final class PhoneDataStoreV2 {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(Instant.class, new InstantAdapter())
            .create();

    private final Path root;

    public PhoneDataStoreV2(Path gameDirectory) {
        this.root = gameDirectory.resolve("phone-data-v2");
    }

    public PhoneScreenState load(UUID playerId, String playerName) throws IOException {
        Path file = stateFile(playerId);
        // A missing file is not an error: a player's first load gets defaults for that player and
        // name.
        if (!Files.exists(file)) {
            return PhoneScreenState.defaults(playerId, playerName);
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            PhoneScreenState state = GSON.fromJson(reader, PhoneScreenState.class);
            // Gson returns null for an empty file, which also yields defaults.
            if (state == null) {
                return PhoneScreenState.defaults(playerId, playerName);
            }
            // Gson can leave fields null when the JSON holds nulls, so normalize fills them before
            // the state is handed out.
            state.normalize();
            return state;
        }
    }

    public void save(PhoneScreenState state) throws IOException {
        // Creates the player's folder on every save; the writer then truncates and replaces any
        // earlier state.json.
        Files.createDirectories(stateFile(state.ownerId()).getParent());
        try (Writer writer = Files.newBufferedWriter(stateFile(state.ownerId()), StandardCharsets.UTF_8)) {
            GSON.toJson(state, writer);
        }
    }

    private Path stateFile(UUID playerId) {
        return root.resolve(playerId.toString()).resolve("state.json");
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
            // An empty or blank string reads as Instant.EPOCH; other text must be in
            // Instant.toString form, or Instant.parse throws.
            String value = in.nextString();
            return value == null || value.isBlank() ? Instant.EPOCH : Instant.parse(value);
        }
    }
}
