// Stand-in for Minecraft's BuiltInRegistries: the item registry, holding the vanilla items named by
// item.minecraft.* keys in the stand-in's assets/minecraft/lang/en_us.json, then the mods' items.
package net.minecraft.core.registries;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        try (var reader = new InputStreamReader(BuiltInRegistries.class.getResourceAsStream("/assets/minecraft/lang/en_us.json"), StandardCharsets.UTF_8)) {
            for (String key : JsonParser.parseReader(reader).getAsJsonObject().keySet()) {
                if (key.startsWith("item.minecraft.")) {
                    // Each vanilla item becomes a plain Item with default properties, unlike
                    // Minecraft's item-specific classes and settings.
                    ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", key.substring("item.minecraft.".length())), new Item(new Item.Properties()));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private BuiltInRegistries() {
    }
}
