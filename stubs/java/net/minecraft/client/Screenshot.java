// Stand-in for Minecraft's Screenshot: writes a blank frame of the render target's pixel size as
// <folder>/screenshots/<date>.png, as the game names its screenshots, and reports the file name.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(File folder, RenderTarget target, Consumer<Component> messageConsumer) {
        File screenshots = new File(folder, "screenshots");
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
        File file = new File(screenshots, stamp + ".png");
        for (int i = 1; file.exists(); i++) {
            file = new File(screenshots, stamp + "_" + i + ".png");
        }
        try {
            screenshots.mkdirs();
            ImageIO.write(new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_RGB), "png", file);
            messageConsumer.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException exception) {
            messageConsumer.accept(Component.literal("Couldn't save screenshot: " + exception.getMessage()));
        }
    }
}
