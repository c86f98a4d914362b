/*
 * Callbacks a phone app implements; init, tick and close default to no-ops, so only render is
 * required, and each receives the host context.
 */
package com.jaltario.client;

import net.minecraft.client.gui.GuiGraphics;

public interface PhoneAppView {
    default void init(PhoneAppContext context) {
    }

    default void tick(PhoneAppContext context) {
    }

    void render(PhoneAppContext context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    default void close(PhoneAppContext context) {
    }
}
