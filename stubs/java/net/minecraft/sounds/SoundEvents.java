// Stand-in for Minecraft's SoundEvents: the two sounds JaltaRio plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "block.amethyst_block.resonate"));
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "ui.toast.challenge_complete"));

    private SoundEvents() {
    }
}
