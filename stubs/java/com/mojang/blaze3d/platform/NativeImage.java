// Stand-in for blaze3d's NativeImage: a decoded image's size.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Keeps only the size, while the game's NativeImage holds the decoded pixels.
 */
public record NativeImage(int getWidth, int getHeight) {
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        return new NativeImage(image.getWidth(), image.getHeight());
    }
}
