// Stand-in for the game window: its pixel size and GUI scale.
package com.mojang.blaze3d.platform;

public record Window(int getWidth, int getHeight, double getGuiScale) {
    public int getGuiScaledWidth() {
        return (int) Math.ceil(getWidth / getGuiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(getHeight / getGuiScale);
    }
}
