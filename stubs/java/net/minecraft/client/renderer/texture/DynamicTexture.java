// Stand-in for Minecraft's DynamicTexture: an image uploaded as a texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public record DynamicTexture(NativeImage image) {
}
