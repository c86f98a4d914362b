// Stand-in for Minecraft's GuiGraphics renderer: nothing is painted; the texts and images it is
// asked to draw are recorded with their positions, and fills are recorded as rectangles.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();
    public final List<int[]> fills = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Keeps the corners as given, where the game swaps them so that each pair is in order.
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text \"%s\" at %d,%d #%08X".formatted(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add("image %s at %d,%d size %dx%d".formatted(texture, x, y, width, height));
    }

    /**
     * Drops uWidth and vHeight, so a stretched region is recorded only by its target size.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }
}
