// Stand-in for Minecraft's SoundManager: prints the interface sounds the local player hears.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import standin.Game;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
        Game.say("ui sound " + sound.sound().location());
    }
}
