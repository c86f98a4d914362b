/*
 * Services a phone app gets from its host: the client, shared screen state, app switching,
 * rebuild, save, toasts and accent color.
 */
package com.jaltario.client;

import com.jaltario.phone.PhoneApp;
import com.jaltario.phone.PhoneScreenState;

import net.minecraft.client.Minecraft;

public interface PhoneAppContext {
    Minecraft minecraft();

    PhoneScreenState state();

    void open(PhoneApp app);

    void rebuild();

    void save();

    void toast(String message);

    int accent();
}
