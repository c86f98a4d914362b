// Stand-in for Minecraft's text Component: plain text, or a translation key resolved from the
// assets/<namespace>/lang/en_us.json files of the loaded mods and the game.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Component {
    private static Map<String, String> language;
    private final StringBuilder text;

    private Component(String text) {
        this.text = new StringBuilder(text);
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component translatable(String key) {
        // Resolved now; Minecraft's translatable keeps the key and translates when displayed.
        return new Component(language().getOrDefault(key, key));
    }

    public static Component empty() {
        return new Component("");
    }

    public Component append(Component other) {
        text.append(other.text);
        return this;
    }

    public String getString() {
        return text.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text; Minecraft's components print their structure, not getString's
        // text.
        return getString();
    }

    /** The game's language plus that of every mod named in a META-INF/neoforge.mods.toml. */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            ClassLoader loader = Component.class.getClassLoader();
            try {
                load(loader, "minecraft");
                Pattern modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
                for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                    try (var in = toml.openStream()) {
                        Matcher matcher = modId.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        while (matcher.find()) {
                            load(loader, matcher.group(1));
                        }
                    }
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Language files unreadable", exception);
            }
        }
        return language;
    }

    private static void load(ClassLoader loader, String namespace) throws IOException {
        for (URL file : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
            try (var reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                        .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
            }
        }
    }
}
