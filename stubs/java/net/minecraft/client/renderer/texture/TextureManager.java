// Stand-in for Minecraft's TextureManager: names dynamic textures and forgets released ones.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Only forgets the id; Minecraft's release also closes the texture.
 */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private int counter;

    public ResourceLocation register(String name, DynamicTexture texture) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", "dynamic/" + name + "_" + ++counter);
        textures.put(id, texture);
        return id;
    }

    public void release(ResourceLocation id) {
        textures.remove(id);
    }
}
