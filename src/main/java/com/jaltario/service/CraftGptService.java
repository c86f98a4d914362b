/*
 * Answers free-text questions about the loaded client world with fixed German replies, choosing a
 * topic by keyword matching on the lowercased question. Checks run in a fixed order: weather,
 * current time, a ten-minute time forecast, position and biome, then item lookup. The first match
 * wins, so a question containing both a weather word and a time word gets the weather reply. Item
 * lookup strips filler words, maps aliases to registry paths, scores every registered item and
 * returns a crafting hint for the best one. All world data comes from Minecraft.getInstance(), and
 * with no player or level only fallback text is returned.
 */
package com.jaltario.service;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class CraftGptService {
	/**
	 * Insertion order matters because alias returns the first key that matches. The specific keys
	 * come before the bare material words: if "diamant" came first, "diamant schwert" would match
	 * it as a whole word and resolve to diamond instead of diamond_sword.
	 */
	private static final Map<String, String> GERMAN_ITEM_ALIASES = new LinkedHashMap<>();

	static {
		GERMAN_ITEM_ALIASES.put("diamantschwert", "diamond_sword");
		GERMAN_ITEM_ALIASES.put("diamant schwert", "diamond_sword");
		GERMAN_ITEM_ALIASES.put("diamantspitzhacke", "diamond_pickaxe");
		GERMAN_ITEM_ALIASES.put("diamant spitzhacke", "diamond_pickaxe");
		GERMAN_ITEM_ALIASES.put("eisenschwert", "iron_sword");
		GERMAN_ITEM_ALIASES.put("eisen schwert", "iron_sword");
		GERMAN_ITEM_ALIASES.put("eisenspitzhacke", "iron_pickaxe");
		GERMAN_ITEM_ALIASES.put("eisen spitzhacke", "iron_pickaxe");
		GERMAN_ITEM_ALIASES.put("holz", "oak_log");
		GERMAN_ITEM_ALIASES.put("stamm", "oak_log");
		GERMAN_ITEM_ALIASES.put("bretter", "oak_planks");
		GERMAN_ITEM_ALIASES.put("glas", "glass");
		GERMAN_ITEM_ALIASES.put("redstone", "redstone");
		GERMAN_ITEM_ALIASES.put("diamant", "diamond");
		GERMAN_ITEM_ALIASES.put("eisen", "iron_ingot");
		GERMAN_ITEM_ALIASES.put("gold", "gold_ingot");
		GERMAN_ITEM_ALIASES.put("netherite", "netherite_ingot");
	}

	private CraftGptService() {
	}

	public static String answer(String question) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		ClientLevel level = minecraft.level;
		if (player == null || level == null) {
			return "CraftGPT braucht eine geladene Welt.";
		}

		String normalized = question == null ? "" : question.toLowerCase(Locale.ROOT);
		if (normalized.isBlank()) {
			return "Frag mich etwas uber deine Minecraft-Welt.";
		}
		if (containsAny(normalized, "wetter", "weather", "regen", "gewitter")) {
			return weather(level);
		}
		// These are substring tests, so a keyword found inside a longer word also selects the time
		// reply.
		if (containsAny(normalized, "zeit", "uhr", "tag", "nacht")) {
			return time(level, 0);
		}
		// Reached only when no time keyword matched first. 20 ticks per second × 60 × 10 gives
		// 12000 ticks, ten real minutes ahead.
		if (normalized.contains("10") && normalized.contains("minute")) {
			return time(level, 20 * 60 * 10) + " Das Wetter wird lokal ohne Server-Timer geschatzt.";
		}
		if (containsAny(normalized, "wo bin", "position", "koordinaten", "biom", "biome")) {
			return position(player, level);
		}
		if (containsAny(normalized, "bekomme", "krieg", "craft", "herstellen", "item", "rezept", "mache")) {
			return itemHint(normalized);
		}
		return "Ich kann Wetter, Zeit, Position, Biome und Item-Fragen beantworten.";
	}

	public static String worldContext() {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		ClientLevel level = minecraft.level;
		if (player == null || level == null) {
			return "Keine Welt geladen.";
		}
		return weather(level) + " " + time(level, 0) + " " + position(player, level);
	}

	private static String weather(Level level) {
		if (level.isThundering()) {
			return "Es gewittert gerade in dieser Welt.";
		}
		if (level.isRaining()) {
			return "Es regnet gerade in dieser Welt.";
		}
		return "Das Wetter ist gerade klar.";
	}

	private static String time(Level level, long offsetTicks) {
		// floorMod keeps the value in 0..23999 even for a negative sum. Tick 0 is 06:00 and each
		// 1000 ticks is one hour, so day time 6500 gives hour (6+6)%24 = 12 and minutes
		// 500×60/1000 = 30, shown as "12:30".
		long dayTime = Math.floorMod(level.getDayTime() + offsetTicks, 24000);
		int hours = (int) ((dayTime / 1000 + 6) % 24);
		int minutes = (int) ((dayTime % 1000) * 60 / 1000);
		return "Weltzeit: %s Minecraft-Zeit.".formatted(String.format(Locale.ROOT, "%02d:%02d", hours, minutes));
	}

	private static String position(Player player, Level level) {
		BlockPos pos = player.blockPosition();
		// Falls back to the unknown text when the biome holder carries no registry key.
		String biome = level.getBiome(pos).unwrapKey().map(ResourceKey::location).map(ResourceLocation::toString).orElse("unbekannt");
		return "Du bist bei X %d, Y %d, Z %d in %s. Biom: %s.".formatted(pos.getX(), pos.getY(), pos.getZ(), level.dimension().location(), biome);
	}

	private static String itemHint(String normalized) {
		// Turns disallowed characters into spaces, removes filler words as whole words and
		// collapses whitespace. For example, "wie bekomme ich ein diamantschwert?" becomes
		// "diamantschwert".
		String cleaned = normalized
			.replaceAll("[^a-z0-9_ äöüß-]", " ")
			.replaceAll("\\b(wie|bekomme|bekomm|krieg|kriege|ich|man|ein|eine|einen|das|den|die|item|craft|crafte|herstellen|mache|macht|rezept|fur|für)\\b", " ")
			.replaceAll("\\s+", " ")
			.trim();
		if (cleaned.isBlank()) {
			return "Schreib den Itemnamen dazu, zum Beispiel: Wie bekomme ich Diamantschwert?";
		}

		String query = alias(cleaned);
		// Scans the whole item registry, drops items scoring 0 and keeps the highest score. An
		// exact path therefore beats partial hits: the alias "diamond" picks diamond (100) over
		// diamond_sword (80).
		Item match = BuiltInRegistries.ITEM.stream()
			.filter(item -> score(item, query, cleaned) > 0)
			.max(Comparator.comparingInt(item -> score(item, query, cleaned)))
			.orElse(null);
		if (match == null) {
			return "Ich finde '%s' nicht als Item. Versuch den deutschen Namen oder die Minecraft-ID, zum Beispiel diamond_sword.".formatted(cleaned);
		}

		ResourceLocation id = BuiltInRegistries.ITEM.getKey(match);
		String path = id.getPath();
		if (path.endsWith("_sword")) {
			return "%s: Meist brauchst du 1 Stock und 2 Material oben druber. ID: %s.".formatted(match.getDescription().getString(), id);
		}
		if (path.endsWith("_pickaxe")) {
			return "%s: Meist brauchst du 2 Stocke und 3 Material oben in der Werkbank. ID: %s.".formatted(match.getDescription().getString(), id);
		}
		// Must follow the _pickaxe test, because every pickaxe path also ends in "_axe".
		if (path.endsWith("_axe")) {
			return "%s: Meist brauchst du 2 Stocke und 3 Material seitlich/oben. ID: %s.".formatted(match.getDescription().getString(), id);
		}
		if (path.endsWith("_shovel")) {
			return "%s: Meist brauchst du 2 Stocke und 1 Material oben. ID: %s.".formatted(match.getDescription().getString(), id);
		}
		if (path.endsWith("_hoe")) {
			return "%s: Meist brauchst du 2 Stocke und 2 Material oben. ID: %s.".formatted(match.getDescription().getString(), id);
		}
		return "Gefunden: %s (%s). Wenn es craftbar ist, zeigt dir das Rezeptbuch das genaue Rezept; sonst kommt es durch Loot, Handel, Farmen oder Abbauen.".formatted(match.getDescription().getString(), id);
	}

	/**
	 * Returns a registry-path guess. If an alias key stands in the query as whole words, or the
	 * query without spaces is the key without spaces, its target is used; otherwise spaces become
	 * underscores. For example, "diamant schwert" gives "diamond_sword" and "golden apple" gives
	 * "golden_apple".
	 */
	private static String alias(String query) {
		String compact = query.replace(" ", "");
		for (Map.Entry<String, String> entry : GERMAN_ITEM_ALIASES.entrySet()) {
			if ((" " + query + " ").contains(" " + entry.getKey() + " ") || compact.equals(entry.getKey().replace(" ", ""))) {
				return entry.getValue();
			}
		}
		return query.replace(' ', '_');
	}

	/**
	 * Returns a tier rather than a graded score: 100 for an exact path, 95 for a full namespaced
	 * id, 80 when the path contains the query, 60 when the path contains the query with its
	 * underscores removed, 50 when the lowercased display name contains the cleaned text, 40 when
	 * the path contains that text without spaces, and otherwise 0. The display name follows the
	 * client language.
	 */
	private static int score(Item item, String query, String original) {
		ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
		String path = id.getPath();
		String name = item.getDescription().getString().toLowerCase(Locale.ROOT);
		String compactOriginal = original.replace(" ", "");
		if (path.equals(query)) {
			return 100;
		}
		if (id.toString().equals(query) || ("minecraft:" + query).equals(id.toString())) {
			return 95;
		}
		if (path.contains(query)) {
			return 80;
		}
		if (query.contains("_") && path.contains(query.replace("_", ""))) {
			return 60;
		}
		if (name.contains(original) || name.replace(" ", "").contains(compactOriginal)) {
			return 50;
		}
		if (path.contains(compactOriginal)) {
			return 40;
		}
		return 0;
	}

	private static boolean containsAny(String text, String... words) {
		for (String word : words) {
			if (text.contains(word)) {
				return true;
			}
		}
		return false;
	}
}
