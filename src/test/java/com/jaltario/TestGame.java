package com.jaltario;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import standin.Game;

/** One stand-in game for the whole test run, in a temporary game directory; tests play it by input lines. */
final class TestGame {
    static final UUID PLAYER = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes());
    static final UUID ALEX = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes());
    static File directory;
    static String startup;
    private static Game game;

    private TestGame() {
    }

    static synchronized String run(String... lines) {
        if (game == null) {
            try {
                directory = Files.createTempDirectory("jaltario-game").toFile();
                game = Game.start(directory);
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
            startup = game.run("tick 1");
        }
        StringBuilder output = new StringBuilder();
        for (String line : lines) {
            output.append(game.run(line));
        }
        return output.toString();
    }

    /** Logs in as the player, opens the phone and the app with this tile label (or stays home for null). */
    static String open(String player, String app) {
        run("login " + player, "use");
        return app == null ? run("tick 1") : click(app);
    }

    /** The back button, which comes after any "<" of the app itself. */
    static String back() {
        return click("<", widgets("<").size() - 1);
    }

    static String click(String label) {
        return click(label, 0);
    }

    /** Clicks the middle of the index-th widget with this label on the open screen. */
    static String click(String label, int index) {
        AbstractWidget widget = widgets(label).get(index);
        return run("click " + (widget.getX() + widget.getWidth() / 2) + " " + (widget.getY() + widget.getHeight() / 2));
    }

    static List<AbstractWidget> widgets(String label) {
        run();
        return Minecraft.getInstance().screen.children().stream().filter(widget -> widget.getMessage().getString().equals(label)).toList();
    }

    /** Focuses the field with this label, empties it with Backspace and types the text. */
    static String fill(String label, String text) {
        click(label);
        int length = ((EditBox) widgets(label).get(0)).getValue().length();
        for (int i = 0; i < length; i++) {
            run("key 259");
        }
        return run(text.isEmpty() ? "tick 1" : "type " + text);
    }

    static String tickUntil(String expected, int maxTicks) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < maxTicks && !output.toString().contains(expected); i++) {
            output.append(run("tick 1"));
        }
        return output.toString();
    }

    static String state(UUID player) {
        try {
            return Files.readString(directory.toPath().resolve("jaltario/phone-data-v2/" + player + "/state.json"));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
