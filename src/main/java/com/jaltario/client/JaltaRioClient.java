/*
 * Opens the phone by replacing the current client screen with a fresh PhoneShellScreen.
 */
package com.jaltario.client;

import net.minecraft.client.Minecraft;

public final class JaltaRioClient {
    private JaltaRioClient() {
    }

    public static void openPhone() {
        Minecraft.getInstance().setScreen(new PhoneShellScreen());
    }
}
