package com.jaltario;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only static helpers, so it is never instantiated.
 */
public final class JaltaRio {
    public static final String MOD_ID = "jaltario";

    private JaltaRio() {
    }

    /**
     * Builds an identifier in this mod's namespace, e.g. id("phone") gives jaltario:phone.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
