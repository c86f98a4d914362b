// Stand-in for Minecraft's Util: the nil UUID and the platform's "open in system browser".
package net.minecraft;

import java.util.UUID;

import standin.Game;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private Util() {
    }

    public static OS getPlatform() {
        return OS.CURRENT;
    }

    public enum OS {
        CURRENT;

        /** Nothing is launched here: the address handed to the system browser is printed. */
        public void openUri(String uri) {
            Game.say("system browser opens " + uri);
        }
    }
}
