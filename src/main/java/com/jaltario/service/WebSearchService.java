package com.jaltario.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Text-mode browser backend: a public search service's JSON answers and readable page text.
 * Failures throw; the phone turns them into an error line.
 */
public final class WebSearchService {
    private static final String DEFAULT_SEARCH_URL = "https://api.duckduckgo.com/?format=json&no_html=1&q=";
    private static final int TIMEOUT_MILLIS = 10000;

    private WebSearchService() {
    }

    /**
     * One line per result, "title - address", from the Results and RelatedTopics of the search
     * service's answer (topic groups included).
     */
    public static List<String> search(String query) throws IOException {
        if (query == null || query.isBlank()) {
            throw new IllegalArgumentException("Suchbegriff fehlt.");
        }
        String searchUrl = LocalLlmManager.setting("JALTARIO_SEARCH_URL", "jaltario.search.url");
        String body = Jsoup.connect((searchUrl.isBlank() ? DEFAULT_SEARCH_URL : searchUrl) + URLEncoder.encode(query.strip(), StandardCharsets.UTF_8))
                .ignoreContentType(true)
                .timeout(TIMEOUT_MILLIS)
                .execute()
                .body();
        JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
        List<String> lines = new ArrayList<>();
        for (String field : new String[] {"Results", "RelatedTopics"}) {
            if (answer.get(field) instanceof JsonArray results) {
                addResults(results, lines);
            }
        }
        return lines.isEmpty() ? List.of("Keine Treffer fuer: " + query.strip()) : lines;
    }

    private static void addResults(JsonArray results, List<String> lines) {
        for (JsonElement element : results) {
            JsonObject result = element.getAsJsonObject();
            if (result.get("Topics") instanceof JsonArray topics) {
                addResults(topics, lines);
            } else if (result.has("Text") && result.has("FirstURL")) {
                lines.add(result.get("Text").getAsString() + " - " + result.get("FirstURL").getAsString());
            }
        }
    }

    /**
     * The page's title, headings and paragraphs as plain text lines, without tags, scripts or
     * styles.
     */
    public static List<String> openPage(String url) throws IOException {
        Document page = Jsoup.connect(url).timeout(TIMEOUT_MILLIS).get();
        List<String> lines = new ArrayList<>();
        for (Element element : page.select("title, h1, h2, h3, h4, h5, h6, p")) {
            String text = element.text().strip();
            if (!text.isEmpty()) {
                lines.add(text);
            }
        }
        return lines;
    }
}
