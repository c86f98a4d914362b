// The stand-in game. Minecraft with NeoForge, Simple Voice Chat and MCEF can't be had here, so this
// does their part and no more: as the loader it constructs the @Mod class on the client side and
// fires the registry, payload and creative-tab events; it runs an integrated server with three
// players and the mod's commands; as the voice host it loads the @ForgeVoicechatPlugin class and
// posts its events; and it lets a player drive the client with input lines (see README), printing
// what happens and, after each line, the open screen.
package standin;

import com.cinemamod.mcef.MCEF;
import com.mojang.authlib.GameProfile;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Game {
    private static final StringBuilder OUTPUT = new StringBuilder();
    /** Settings that point the phone's browser and online AI at the stand-in web, unless already set. */
    private static final String[][] WEB_SETTINGS = {
            {"jaltario.search.url", "JALTARIO_SEARCH_URL", "/search?q="},
            {"jaltario.openai.url", "JALTARIO_OPENAI_URL", "/v1"}
    };
    private final MinecraftServer server = new MinecraftServer();
    private final Minecraft client;
    private final EventRegistration voiceEvents = new EventRegistration();
    private StandInWeb web;

    private Game(File gameDirectory) {
        client = new Minecraft(gameDirectory, server);
    }

    public static synchronized void say(String line) {
        OUTPUT.append(line).append('\n');
    }

    private static synchronized String takeOutput() {
        String text = OUTPUT.toString();
        OUTPUT.setLength(0);
        return text;
    }

    public static void main(String[] args) throws Exception {
        File gameDirectory = new File(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "run");
        gameDirectory.mkdirs();
        Game game = start(gameDirectory);
        System.out.print(game.run("tick 1"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("quit"); line = input.readLine()) {
            if (!line.isBlank()) {
                System.out.print("> " + line + "\n" + game.run(line));
            }
        }
        System.out.print(game.run("quit"));
    }

    /** Loads the mod, starts the server with its players and the voice host, and logs in as "Player". */
    public static Game start(File gameDirectory) throws Exception {
        // The event buses log through log4j-api; its simple logger needs no log4j-core.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Game game = new Game(gameDirectory);
        for (String[] setting : WEB_SETTINGS) {
            if (System.getProperty(setting[0]) == null && System.getenv(setting[1]) == null) {
                game.web = game.web == null ? new StandInWeb() : game.web;
                System.setProperty(setting[0], game.web.url() + setting[2]);
            }
        }
        MCEF.initialized = true;
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> modClass : annotated(Mod.class)) {
            // Only a public constructor taking exactly an IEventBus is looked up here, whereas
            // NeoForge's loader also accepts a mod constructor that takes the ModContainer or the
            // Dist as well, or no arguments at all.
            modClass.getConstructor(IEventBus.class).newInstance(modBus);
            say("mod loaded: " + modClass.getAnnotation(Mod.class).value());
        }
        // Only the item registry gets a RegisterEvent here, whereas NeoForge fires one for every
        // registry, so a DeferredRegister created for any other registry never builds its values
        // and its suppliers keep throwing.
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterPayloadHandlersEvent());
        BuiltInRegistries.ITEM.stream().map(BuiltInRegistries.ITEM::getKey).filter(id -> !id.getNamespace().equals("minecraft"))
                .forEach(id -> say("item registered: " + id + " (" + BuiltInRegistries.ITEM.get(id).getDescription().getString() + ")"));
        // Contents are built for this one creative tab only, whereas NeoForge fires
        // BuildCreativeModeTabContentsEvent for each tab, so entries a mod adds to any other tab
        // never appear.
        BuildCreativeModeTabContentsEvent tab = modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES));
        say("creative tab " + CreativeModeTabs.TOOLS_AND_UTILITIES.location() + ": " + tab.getEntries().stream().map(ItemStack::new).toList());

        game.join("Player", new BlockPos(0, 64, 0), "minecraft:diamond");
        game.join("Alex", new BlockPos(8, 64, 6), "minecraft:bread");
        game.join("Steve", new BlockPos(120, 70, -40), "minecraft:torch");
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(game.server.getCommandDispatcher()));

        VoicechatServerApi voice = new VoicechatServerApi();
        game.server.getPlayerList().getPlayers().forEach(player -> voice.connect(player.getUUID(), player.getGameProfile().getName()));
        for (Class<?> pluginClass : annotated(ForgeVoicechatPlugin.class)) {
            // Unlike Simple Voice Chat, which calls a plugin's initialize with the voice chat API
            // before registerEvents, this host only constructs the plugin and registers its
            // events.
            VoicechatPlugin plugin = (VoicechatPlugin) pluginClass.getConstructor().newInstance();
            plugin.registerEvents(game.voiceEvents);
            say("voice plugin loaded: " + plugin.getPluginId());
        }
        game.voiceEvents.post(new VoicechatServerStartedEvent(voice));

        game.client.level = new ClientLevel();
        game.login("Player");
        return game;
    }

    /** The classes beside the mod's neoforge.mods.toml that carry the marker, as the hosts find them. */
    private static List<Class<?>> annotated(Class<? extends Annotation> marker) throws Exception {
        Path root = Path.of(Game.class.getResource("/META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Game.class.getClassLoader());
                if (type.isAnnotationPresent(marker)) {
                    found.add(type);
                }
            }
        }
        return found;
    }

    private void join(String name, BlockPos position, String enderChestItem) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(id, name), position);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(phone()));
        player.getEnderChestInventory().setItem(0, new ItemStack(BuiltInRegistries.ITEM.get(parse(enderChestItem))));
        server.getPlayerList().getPlayers().add(player);
        say("player joined: " + name + " at " + position.getX() + " " + position.getY() + " " + position.getZ());
    }

    private static ResourceLocation parse(String id) {
        return ResourceLocation.fromNamespaceAndPath(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1));
    }

    private static Item phone() {
        return BuiltInRegistries.ITEM.get(parse("jaltario:jaltario"));
    }

    /** The client switches to another online player, who gets the packets held for them. */
    private void login(String name) {
        ServerPlayer player = server.getPlayerList().getPlayers().stream()
                .filter(online -> online.getGameProfile().getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No online player named " + name));
        if (client.screen != null) {
            client.setScreen(null);
        }
        client.player = new LocalPlayer(player.getGameProfile(), player.blockPosition(), new ClientPacketListener(server, player.getUUID()));
        client.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(phone()));
        say("logged in as " + name);
        PacketDistributor.flushHeld();
    }

    /** Runs one input line, then one tick (or the ticks asked for), and returns what it printed. */
    public String run(String line) {
        String[] words = line.strip().split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        int ticks = 1;
        try {
            switch (words[0]) {
                case "use" -> use();
                case "click" -> {
                    String[] xy = argument.split("\\s+");
                    screen().mouseClicked(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0);
                    if (client.screen != null) {
                        client.screen.mouseReleased(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), 0);
                    }
                }
                case "type" -> argument.chars().forEach(character -> screen().charTyped((char) character, 0));
                case "key" -> {
                    screen().keyPressed(Integer.parseInt(argument), 0, 0);
                    if (client.screen != null) {
                        client.screen.keyReleased(Integer.parseInt(argument), 0, 0);
                    }
                }
                case "tick" -> ticks = Integer.parseInt(argument);
                case "login" -> login(argument);
                case "voice" -> voice();
                case "weather" -> weather(argument);
                case "time" -> forEachLevel(level -> level.dayTime = Long.parseLong(argument));
                case "quit" -> quit();
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("Unknown input: " + line);
                    }
                    client.player.connection.sendCommand(line.substring(1));
                }
            }
            for (int i = 0; i < ticks && !words[0].equals("quit"); i++) {
                Thread.sleep(50L);
                forEachLevel(level -> level.dayTime++);
                client.tick();
            }
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException exception) {
            say("error: " + exception);
        }
        if (!words[0].equals("quit")) {
            try {
                printScreen();
            } catch (RuntimeException exception) {
                say("error: " + exception);
            }
        }
        return takeOutput();
    }

    private Screen screen() {
        if (client.screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return client.screen;
    }

    /** The local player uses the held item, on the client and then on the server. */
    private void use() {
        ItemStack stack = client.player.getItemInHand(InteractionHand.MAIN_HAND);
        String result = stack.getItem().use(client.level, client.player, InteractionHand.MAIN_HAND).result();
        stack.getItem().use(server.overworld(), server.getPlayerList().getPlayer(client.player.getUUID()), InteractionHand.MAIN_HAND);
        say(client.player.getGameProfile().getName() + " uses " + stack + ": " + result);
    }

    /** An incoming voice frame from another player: 20 ms of a 3 kHz tone at 48 kHz. */
    private void voice() {
        short[] frame = new short[960];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (short) (8000 * Math.sin(2 * Math.PI * 3000 * i / 48000.0));
        }
        ClientSoundEvent event = new ClientSoundEvent(frame);
        long before = level(frame);
        voiceEvents.post(event);
        say("voice frame level " + before + " before listeners, " + level(event.getRawAudio()) + " after");
    }

    private static long level(short[] samples) {
        double sum = 0;
        for (short sample : samples) {
            sum += (double) sample * sample;
        }
        return Math.round(Math.sqrt(sum / Math.max(1, samples.length)));
    }

    private void weather(String weather) {
        if (!List.of("clear", "rain", "thunder").contains(weather)) {
            throw new IllegalArgumentException("Weather is clear, rain or thunder");
        }
        forEachLevel(level -> {
            level.raining = !weather.equals("clear");
            level.thundering = weather.equals("thunder");
        });
    }

    private void forEachLevel(Consumer<Level> change) {
        change.accept(client.level);
        change.accept(server.overworld());
    }

    private void quit() {
        voiceEvents.post(new VoicechatServerStoppedEvent());
        if (web != null) {
            web.close();
        }
        say("game stopped");
    }

    private void printScreen() {
        if (client.screen == null) {
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, -1, -1, 0.0F);
        say("--- screen " + client.screen.getTitle().getString() + " ---");
        graphics.drawn.forEach(Game::say);
        for (AbstractWidget widget : client.screen.children()) {
            say("%s \"%s\"%s at %d,%d size %dx%d%s".formatted(widget.getClass().getSimpleName(), widget.getMessage().getString(),
                    widget instanceof EditBox box ? " value \"" + box.getValue() + "\"" : "",
                    widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.isFocused() ? " focused" : ""));
        }
    }
}
