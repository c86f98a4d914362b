/*
 * Drives the mod end to end through TestGame. Each test logs in a player, clicks phone widgets by
 * label, types into fields and advances ticks, then searches the printed output for screen text,
 * packets, sounds and chat lines. All tests share one game, so notes, chat messages, weather and
 * settings persist between them. Tests that change shared state switch it back, as the timer test
 * does with "Welt" and the CraftGPT test does with the key and the rain. Only the voice-server
 * shutdown test carries an @Order, Integer.MAX_VALUE, so it runs after all the others.
 */
package com.jaltario;

import static com.jaltario.TestGame.back;
import static com.jaltario.TestGame.click;
import static com.jaltario.TestGame.fill;
import static com.jaltario.TestGame.open;
import static com.jaltario.TestGame.run;
import static com.jaltario.TestGame.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltario.network.PhoneCallInvitePayload;
import com.jaltario.network.PhoneCallStatePayload;
import com.jaltario.network.PhoneMessagePayload;
import com.jaltario.network.PhoneServerRelay;
import com.jaltario.phone.PhoneMessage;
import com.jaltario.phone.PhoneThread;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Each job of the mod as a player runs it in the stand-in game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
    @Test
    void itemsAreRegisteredAndListedInToolsTab() {
        // run() with no lines only starts the game on first use, so startup holds the registration
        // log whichever test runs first.
        run();
        assertTrue(TestGame.startup.contains("item registered: jaltario:phone_core (Phone Core)"));
        assertTrue(TestGame.startup.contains("item registered: jaltario:jaltario (JaltaRio Phone)"));
        assertTrue(TestGame.startup.contains("creative tab minecraft:tools_and_utilities: [jaltario:phone_core, jaltario:jaltario]"));
    }

    @Test
    void usingThePhoneOpensTheHomeGrid() {
        String output = run("login Player", "use");
        // SUCCESS is the result of JaltaRioItem.use, which opens the phone screen on the client
        // side.
        assertTrue(output.contains("Player uses jaltario:jaltario: SUCCESS"));
        assertTrue(output.contains("screen opened: JaltaRio"));
        assertTrue(output.contains("text \"Hallo Player\""));
        assertTrue(output.contains("AppButton \"Calculator\""));
    }

    @Test
    void tilesDockAndBackOpenEachApp() {
        open("Player", null);
        for (String app : new String[] {"Chats", "Calls", "Notes", "To-dos", "Timer", "Settings", "Camera", "Gallery", "Browser", "CraftGPT", "Calculator", "Chest"}) {
            String output = click(app);
            assertTrue(output.contains("text \"" + app + "\" at "), app);
            // Each app screen draws the "100%" status text at 603,97 in the accent colour, checked
            // here as #FF55D6BE.
            assertTrue(output.contains("text \"100%\" at 603,97 #FF55D6BE"), app);
            assertTrue(back().contains("text \"Hallo Player\""), app);
        }
        // The second widget labelled Timer, index 1, opens the view titled "Uhr & Timer".
        assertTrue(click("Timer", 1).contains("text \"Uhr & Timer\""));
    }

    @Test
    void syncAsksTheServerForTheOtherOnlinePlayers() {
        open("Player", "Chats");
        // The directory reply reaches the client only after one more tick, so the click output and
        // that tick are checked together.
        String output = click("Sync") + run("tick 1");
        assertTrue(output.contains("packet jaltario:phone_directory (1 bytes) to server from Player"));
        assertTrue(output.contains("packet jaltario:phone_directory (50 bytes) to client of Player"));
        assertTrue(output.contains("PhoneButton \"Alex\"") && output.contains("PhoneButton \"Steve\""));
        assertTrue(output.contains("Kontakte aktualisiert."));
    }

    @Test
    void chatMessagesAreRelayedToTheOtherPlayer() {
        open("Player", "Chats");
        click("Alex");
        // Sending with an empty message field shows a hint and sends no packet.
        assertTrue(click(">").contains("Waehle Chat und schreibe ..."));
        fill("Nachricht", "Treffen am Spawn");
        String sent = click(">");
        // Alex is not logged in yet, so the relay holds the message until that login.
        assertTrue(sent.contains("packet jaltario:phone_message held for Alex until that player logs in"));
        assertTrue(sent.contains("text \"Player: Treffen am Spawn\""));

        // Logging in as Alex delivers the held message, and Alex's saved state counts it as
        // unread.
        String received = open("Alex", "Chats");
        assertTrue(received.contains("text \"Player: Treffen am Spawn\""));
        assertTrue(TestGame.state(TestGame.ALEX).contains("\"unreadCount\": 1"));

        open("Player", "Chats");
        click("Gruppe");
        fill("Nachricht", "Alle zusammen");
        String group = click(">");
        assertTrue(group.contains("text \"JaltaRio Gruppe\""));
        // The group message is held once for each offline member.
        assertTrue(group.contains("held for Alex") && group.contains("held for Steve"));
    }

    @Test
    void callsPutBothPlayersIntoAVoiceGroupUntilHangUp() {
        open("Player", "Calls");
        click("Alex");
        // Joining the voice group shows only after the following tick.
        String call = click("Anrufen") + run("tick 1");
        assertTrue(call.contains("voice: Player joins group JaltaRio"));
        assertTrue(call.contains("voice: Alex joins group JaltaRio"));
        assertTrue(call.contains("JaltaRio-Call aktiv."));
        String hangUp = click("Auflegen");
        // Hanging up makes Alex leave and removes the group.
        assertTrue(hangUp.contains("voice: Alex leaves group") && hangUp.contains("removed"));
        assertTrue(hangUp.contains("Anruf beendet."));

        // Alex sees the ended call on the next login.
        assertTrue(open("Alex", "Calls").contains("JaltaRio-Call beendet."));
    }

    @Test
    void incomingVoiceIsFilteredDuringACallOnlyWhileTheFilterIsOn() {
        open("Player", "Calls");
        click("Alex");
        click("Anrufen");
        // During a call with the filter on, the incoming frame's level changes between before and
        // after the listeners.
        Matcher filtered = voiceLevels(run("voice"));
        assertNotEquals(filtered.group(1), filtered.group(2));
        back();
        click("Settings");
        assertTrue(click("Filter an").contains("PhoneButton \"Filter aus\""));
        // With the filter switched off in Settings, the levels match. The test then switches it
        // back and hangs up, so later tests start with the filter on and no call.
        Matcher untouched = voiceLevels(run("voice"));
        assertEquals(untouched.group(1), untouched.group(2));
        click("Filter aus");
        back();
        click("Calls");
        click("Auflegen");
    }

    private static Matcher voiceLevels(String output) {
        // Takes the levels from the first matching line; if no line matches, the assertion fails
        // and prints the whole output.
        Matcher matcher = Pattern.compile("voice frame level (\\d+) before listeners, (\\d+) after").matcher(output);
        assertTrue(matcher.find(), output);
        return matcher;
    }

    @Test
    void notesAreListedNewestFirstAndEmptyOnesRefused() {
        open("Player", "Notes");
        // Adding with an empty field shows the empty-note message and adds nothing.
        assertTrue(click("+").contains("Notiz ist leer."));
        fill("Neue Notiz", "Erste Notiz");
        click("+");
        fill("Neue Notiz", "Zweite Notiz");
        String output = click("+");
        // The newer note comes earlier in the rendered output.
        assertTrue(output.indexOf("text \"Zweite Notiz\"") < output.indexOf("text \"Erste Notiz\""));
    }

    @Test
    void todosAreAddedAndToggled() {
        open("Player", "To-dos");
        fill("Neue Aufgabe", "Holz sammeln");
        String added = click("+");
        assertTrue(added.contains("text \"Holz sammeln\""));
        // A new to-do shows "--"; clicking it switches to "OK", and the saved state records done.
        assertTrue(added.contains("PhoneButton \"--\""));
        assertTrue(click("--").contains("PhoneButton \"OK\""));
        assertTrue(TestGame.state(TestGame.PLAYER).contains("\"done\": true"));
    }

    @Test
    void timerCountsDownAndRingsOnce() {
        open("Player", "Settings");
        // "Welt" is switched off here and back on at the end, so later tests find it as before.
        click("Welt aus");
        click("Timer", 0);
        fill("HH", "00");
        fill("MM", "00");
        fill("SS", "00");
        // 00:00:00 is refused; a timer needs a positive duration.
        assertTrue(click("Start").contains("Timer braucht mindestens ..."));
        fill("SS", "01");
        assertTrue(click("Start").contains("RUNNING"));
        // One second should finish well within 60 ticks, three times the 20 ticks a second takes.
        String ring = tickUntil("FINISHED", 60);
        assertTrue(ring.contains("ui sound minecraft:ui.toast.challenge_complete"));
        assertTrue(ring.contains("Player runs /jaltario_watch_sound"));
        assertTrue(ring.contains("Timer fertig."));
        // Five more ticks play no sound, so the alarm rings once and not on every tick after
        // finishing.
        assertFalse(run("tick 5").contains("ui sound"));

        // Only MM changes; SS still holds 01, so this timer runs 5 minutes 1 second.
        fill("MM", "05");
        click("Start");
        // Pause, resume and stop move the state through PAUSED, RUNNING and IDLE.
        assertTrue(click("Pause").contains("PAUSED"));
        assertTrue(click("Weiter").contains("RUNNING"));
        assertTrue(click("Stop").contains("IDLE"));
        click("Settings");
        click("Welt an");
    }

    @Test
    void settingsCycleAccentToggleAndChangeLanguage() {
        open("Player", "Settings");
        // One Accent click changes the status colour from #FF55D6BE to #FF4D8DFF; the next two
        // clicks cycle further.
        assertTrue(click("Accent").contains("text \"100%\" at 603,97 #FF4D8DFF"));
        click("Accent");
        click("Accent");
        assertTrue(click("Welt aus").contains("PhoneButton \"Welt an\""));
        click("Welt an");
        // One Language click switches the screen and dock labels to German.
        String german = click("Language");
        assertTrue(german.contains("text \"Einstellungen\"") && german.contains("text \"Deutsch\""));
        assertTrue(german.contains("DockButton \"Kamera\""));
        // The language button is labelled in the current language, so each click uses that label;
        // after these four more clicks the screen shows English again after one tick.
        for (String label : new String[] {"Sprache", "Idioma", "Langue", "اللغة"}) {
            click(label);
        }
        assertTrue(run("tick 1").contains("text \"English\""));
    }

    @Test
    void cameraSavesAScreenshotAndReopensTheGallery() {
        open("Player", "Camera");
        String output = click("Ausloeser");
        // The shutter closes the phone screen first; tickUntil then waits up to 40 ticks for the
        // gallery to reopen after the save.
        assertTrue(output.contains("screen closed"));
        assertTrue(output.contains("chat of Player: JaltaRio Kamera: Foto wird aufgenommen..."));
        output = tickUntil("screen opened", 40);
        assertTrue(output.contains("chat of Player: Foto gespeichert: Saved screenshot as "));
        assertTrue(output.contains("text \"Galerie\""));
        // The camera writes into the screenshots/ folder that PhotoGalleryService also lists.
        File[] shots = new File(TestGame.directory, "jaltario/photos/screenshots").listFiles();
        assertTrue(shots != null && shots.length > 0 && shots[0].getName().endsWith(".png"));
    }

    @Test
    void galleryPagesFourPhotosAndPreviewsAtTheirAspectRatio() throws Exception {
        File photos = new File(TestGame.directory, "jaltario/photos");
        photos.mkdirs();
        for (int i = 0; i < 5; i++) {
            File photo = new File(photos, "shot" + i + ".png");
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
            // Times a minute ahead and one second apart make shot4 the newest and keep all five
            // ahead of photos saved earlier in the run.
            photo.setLastModified(System.currentTimeMillis() + 60000L + i * 1000L);
        }
        // A non-PNG file in the folder must not be listed.
        Files.writeString(photos.toPath().resolve("notes.txt"), "not a photo");
        open("Player", "Gallery");
        // With four photos per page, the first page holds shot4 to shot1 and ">" shows shot0.
        assertEquals(4, TestGame.widgets("shot4.png").size() + TestGame.widgets("shot3.png").size() + TestGame.widgets("shot2.png").size() + TestGame.widgets("shot1.png").size());
        assertTrue(click(">").contains("PhoneButton \"shot0.png\""));
        assertTrue(TestGame.widgets("notes.txt").isEmpty());
        click("<");
        String preview = click("shot4.png");
        Matcher image = Pattern.compile("image minecraft:dynamic/jaltario_photo_v2_\\S+ at \\d+,\\d+ size (\\d+)x(\\d+)").matcher(preview);
        assertTrue(image.find(), preview);
        // The images are 40x20, so the preview should keep a 2:1 ratio within 0.05.
        assertEquals(2.0, Double.parseDouble(image.group(1)) / Double.parseDouble(image.group(2)), 0.05);
        assertFalse(click("Neu").contains("image minecraft:dynamic"));
    }

    @Test
    void browserReadsPagesSearchesAndHandsOnUrls() {
        // Removing "/search?q=" from the configured search URL leaves the root of the server that
        // also serves the test pages.
        String web = System.getProperty("jaltario.search.url").replace("/search?q=", "");
        open("Player", "Browser");
        fill("URL / search", web + "/redstone.html");
        String page = click("Go") + tickUntil("Textmodus", 60);
        assertTrue(page.contains("text \"Redstone Basics\"") && page.contains("text \"Torches and levers\""));
        // Text outside the title, headings and paragraphs must not appear; openPage keeps only
        // those elements.
        assertFalse(page.contains("tracking") || page.contains("font-family"));
        assertTrue((click("Neu") + tickUntil("Textmodus", 60)).contains("text \"Redstone Basics\""));

        fill("URL / search", "diamond pickaxe");
        String found = click("Find") + tickUntil("Suchergebnisse", 60);
        // A result shows as its title and its address in separate text lines.
        assertTrue(found.contains("text \"Finding Diamonds -\"") && found.contains("text \"" + web + "/diamonds.html\""));
        assertFalse(found.contains("Farming"));

        // Wide makes the Go field wider than in the narrow layout.
        int narrow = TestGame.widgets("Go").get(0).getWidth();
        click("Wide");
        assertTrue(TestGame.widgets("Go").get(0).getWidth() > narrow);
        // Web loads the current field text in the embedded browser view.
        String chromium = click("Web");
        assertTrue(chromium.contains("chromium loads diamond pickaxe") && chromium.contains("image mcef:browser/"));
        fill("URL / search", "minecraft.net");
        assertTrue(click("Go").contains("chromium loads https://minecraft.net"));
        assertTrue(click("Text").contains("chromium closes"));
        click("Phone");
        // Ext hands the URL to the system browser; with an empty field it shows a message instead.
        assertTrue(click("Ext").contains("system browser opens https://minecraft.net"));
        fill("URL / search", "");
        assertTrue(click("Ext").contains("Keine URL eingegeben."));
        // Find with an empty field shows WebSearchService's "Suchbegriff fehlt." message as a
        // browser error line.
        assertTrue((click("Find") + tickUntil("Suchergebnisse", 60)).contains("Browser-Fehler: Suchbegriff fehlt."));
    }

    @Test
    void craftGptAnswersLocallyAndOnlineWithAKey() {
        run("weather rain");
        open("Player", "CraftGPT");
        fill("Ask CraftGPT", "Wie ist das Wetter?");
        // Without a key the answer is local and reflects the rain set above.
        assertTrue(click("Ask").contains("Es regnet gerade in dieser Welt."));
        // Setting the key property makes the next Ask go online as well. The expected reply names
        // gpt-4o-mini, the model LlmService sends when none is set. finally clears the key and the
        // rain for later tests.
        System.setProperty("jaltario.openai.key", "test-key");
        try {
            String online = click("Ask") + tickUntil("Online-KI:", 100);
            assertTrue(online.contains("text \"[gpt-4o-mini] Zu \"Wie ist das Wetter?\": Es\""));
        } finally {
            System.clearProperty("jaltario.openai.key");
            run("weather clear");
        }
    }

    @Test
    void calculatorShowsResultsAndMessages() {
        open("Player", "Calculator");
        fill("Rechnung", "2+3*(4-1)");
        assertTrue(click("=").contains("text \"11\""));
        fill("Rechnung", "2*/3");
        assertTrue(click("=").contains("text \"Ungueltige Rechnung.\""));
    }

    @Test
    void chestAppAndCommandOpenTheOwnEnderChest() {
        open("Player", "Chest");
        String output = click("Kiste oeffnen");
        assertTrue(output.contains("Player runs /jaltario_chest"));
        // Each player opens a separate chest: slot 0 holds a diamond for one player and bread for
        // the other.
        assertTrue(output.contains("menu opened for Player: Virtual Chest (27 slots, 0=minecraft:diamond)"));
        assertTrue(output.contains("screen closed"));
        assertTrue(run("login Alex", "/jaltario_chest").contains("menu opened for Alex: Virtual Chest (27 slots, 0=minecraft:bread)"));
    }

    @Test
    void watchSoundIsHeardNearbyWithActionBarText() {
        String output = run("login Player", "/jaltario_watch_sound");
        // Both logged-in players hear the sound played at 0 64 0.
        assertTrue(output.contains("sound minecraft:block.amethyst_block.resonate at 0 64 0 heard by Player, Alex\n"));
        assertTrue(output.contains("action bar of Player: JaltaRio gibt raumlichen Hall-Sound aus."));
    }

    @Test
    void phoneDataIsSavedOnCloseAndLoadedOnReopen() {
        open("Player", "Notes");
        fill("Neue Notiz", "Bleibt gespeichert");
        click("+");
        // Key 256 is Escape in GLFW codes; closing the phone writes state.json, which is read
        // before reopening.
        run("key 256");
        assertTrue(TestGame.state(TestGame.PLAYER).contains("Bleibt gespeichert"));
        assertTrue(open("Player", "Notes").contains("text \"Bleibt gespeichert\""));
    }

    @Test
    void relayAnswersCallActionsAndReachesOnlyOtherOnlineParticipants() {
        run("login Player");
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        ServerPlayer player = server.getPlayerList().getPlayer(TestGame.PLAYER);
        // The random third UUID belongs to no online player, so nothing is ever sent to it.
        List<UUID> participants = List.of(TestGame.PLAYER, TestGame.ALEX, UUID.randomUUID());
        List<String> sent = new ArrayList<>();
        // Records each send as the recipient's name plus either the call status or the payload
        // type's path.
        BiConsumer<ServerPlayer, CustomPacketPayload> sender = (to, payload) -> sent.add(to.getGameProfile().getName() + " "
                + (payload instanceof PhoneCallStatePayload state ? state.status() : payload.type().id().getPath()));

        PhoneServerRelay.relayCall(player, new PhoneCallInvitePayload("accept", "dm:x", TestGame.PLAYER, participants, PhoneCallInvitePayload.Action.ACCEPT), sender);
        // ACCEPT answers the acting player with ACTIVE and forwards the invite only to the other
        // online participant.
        assertEquals(List.of("Player ACTIVE", "Alex phone_call_invite"), sent);
        sent.clear();
        PhoneServerRelay.relayCall(player, new PhoneCallInvitePayload("accept", "dm:x", TestGame.PLAYER, participants, PhoneCallInvitePayload.Action.DECLINE), sender);
        PhoneServerRelay.relayCall(player, new PhoneCallInvitePayload("accept", "dm:x", TestGame.PLAYER, participants, PhoneCallInvitePayload.Action.END), sender);
        // DECLINE and END are only forwarded; the acting player gets no state back.
        assertEquals(List.of("Alex phone_call_invite", "Alex phone_call_invite"), sent);
        String voice = run("tick 1");
        assertTrue(voice.contains("voice: Alex joins group JaltaRio accept"));
        // Split with -1 gives one more part than there are matches, so this shows the group was
        // removed exactly once after both actions.
        assertEquals(1, voice.split("group JaltaRio accept removed", -1).length - 1);

        sent.clear();
        String group = PhoneThread.groupId(participants);
        // The payload gives Alex's UUID and "Fake" as sender, yet the one delivered copy carries
        // Player as sender name and goes only to Alex.
        PhoneServerRelay.relayMessage(player, new PhoneMessagePayload(group, "m", TestGame.ALEX, "Fake", "Hi", 0L, PhoneMessage.Kind.TEXT), (to, payload) -> sent.add(
                to.getGameProfile().getName() + " from " + ((PhoneMessagePayload) payload).senderName()));
        assertEquals(List.of("Alex from Player"), sent);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void voiceServiceForgetsItsCallsWhenTheVoiceServerStops() {
        open("Player", "Calls");
        click("Alex");
        assertTrue((click("Anrufen") + run("tick 1")).contains("JaltaRio-Call aktiv."));
        run("quit");
        assertFalse(click("Auflegen").contains("removed"));
        click("Alex");
        assertTrue((click("Anrufen") + run("tick 1")).contains("text \"Simple Voice Chat ist nicht\""));
    }
}
