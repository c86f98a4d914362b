/*
 * Checks CraftGptService.answer's local replies against the running test game, whose world each
 * test sets through TestGame.run console lines. Before each test the player logs in and the world
 * gets clear weather at time 5999, which the time test expects as 12:00. Questions are matched by
 * keywords, and weather wins over time when a question names both.
 */
package com.jaltario;

import static com.jaltario.TestGame.run;
import static com.jaltario.service.CraftGptService.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CraftGPT's local answers about the stand-in game's world, for the player at 0 64 0. */
class CraftGptServiceTest {
    @BeforeEach
    void clearDayAsPlayer() {
        run("login Player", "weather clear", "time 5999");
    }

    @Test
    void weatherComesFirstAndFollowsTheWorld() {
        assertEquals("Das Wetter ist gerade klar.", answer("Wetter um 10 Uhr?"));
        run("weather rain");
        assertEquals("Es regnet gerade in dieser Welt.", answer("Gibt es Regen?"));
        run("weather thunder");
        assertEquals("Es gewittert gerade in dieser Welt.", answer("Kommt ein Gewitter?"));
    }

    @Test
    void timeNowAndTenMinutesAhead() {
        assertEquals("Weltzeit: 12:00 Minecraft-Zeit.", answer("Wie viel Uhr ist es?"));
        // 17999 is 12000 ticks after 5999 and reads 00:00, so the expected clock is consistent
        // with 1000 ticks per hour.
        run("time 17999");
        assertEquals("Weltzeit: 00:00 Minecraft-Zeit.", answer("Ist es Nacht?"));
        // The expected 12:00 follows if ten minutes count as 12000 ticks: 17999 + 12000 = 29999,
        // which wraps to 5999, shown as 12:00.
        assertEquals("Weltzeit: 12:00 Minecraft-Zeit. Das Wetter wird lokal ohne Server-Timer geschatzt.", answer("Und in 10 Minuten?"));
    }

    @Test
    void positionAndBiome() {
        assertEquals("Du bist bei X 0, Y 64, Z 0 in minecraft:overworld. Biom: minecraft:plains.", answer("Wo bin ich?"));
    }

    @Test
    void itemHintsByGermanNameOrIdAndWhenNothingIsFound() {
        // Items are found by German name, by spaced words or by English id words.
        assertTrue(answer("Wie bekomme ich ein Diamantschwert?").startsWith("Diamond Sword: Meist brauchst du 1 Stock und 2 Material"));
        assertTrue(answer("Wie craft ich eine Eisen Spitzhacke").endsWith("ID: minecraft:iron_pickaxe."));
        assertTrue(answer("rezept ender pearl").startsWith("Gefunden: Ender Pearl (minecraft:ender_pearl)."));
        assertTrue(answer("Wie bekomme ich golden apple?").startsWith("Gefunden: Golden Apple (minecraft:golden_apple)."));
        // An unknown item word is echoed back in lower case; a question with no item word asks for
        // the name.
        assertTrue(answer("Wie bekomme ich ein Einhorn?").startsWith("Ich finde 'einhorn' nicht als Item."));
        assertTrue(answer("Wie bekomme ich das?").startsWith("Schreib den Itemnamen dazu"));
        // Blank input and questions that match no topic get fixed replies.
        assertEquals("Frag mich etwas uber deine Minecraft-Welt.", answer(" "));
        assertEquals("Ich kann Wetter, Zeit, Position, Biome und Item-Fragen beantworten.", answer("Hallo"));
    }
}
