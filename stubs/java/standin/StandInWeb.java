// Stand-in for the web the phone reaches, on loopback: a few small HTML pages, a search service that
// answers in the JSON form WebSearchService reads (the pages that hold the query's words, most
// matches first), and an OpenAI-style chat completion whose answer is computed from the request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public final class StandInWeb implements AutoCloseable {
    private static final List<String> PAGES = List.of("redstone.html", "diamonds.html", "farming.html");
    private final HttpServer server;

    public StandInWeb() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::page);
        server.createContext("/search", this::search);
        server.createContext("/v1/chat/completions", this::chat);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        if (!PAGES.contains(name)) {
            send(exchange, 404, "text/html", "<html><head><title>404</title></head><body><h1>Not found</h1></body></html>");
            return;
        }
        send(exchange, 200, "text/html", read(name));
    }

    private void search(HttpExchange exchange) throws IOException {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String query = rawQuery == null ? "" : URLDecoder.decode(rawQuery.replaceFirst("^q=", ""), StandardCharsets.UTF_8);
        List<String> words = Arrays.stream(query.toLowerCase(Locale.ROOT).split("\\W+")).filter(word -> !word.isBlank()).toList();
        record Hit(String title, String url, long matches) {
        }
        List<Hit> hits = new ArrayList<>();
        for (String name : PAGES) {
            Document page = Jsoup.parse(read(name));
            String text = page.text().toLowerCase(Locale.ROOT);
            long matches = words.stream().filter(text::contains).count();
            if (matches > 0) {
                hits.add(new Hit(page.title(), url() + "/" + name, matches));
            }
        }
        JsonArray topics = new JsonArray();
        hits.stream().sorted(Comparator.comparingLong(Hit::matches).reversed()).forEach(hit -> {
            JsonObject topic = new JsonObject();
            topic.addProperty("Text", hit.title());
            topic.addProperty("FirstURL", hit.url());
            topics.add(topic);
        });
        JsonObject answer = new JsonObject();
        answer.addProperty("Heading", query);
        answer.add("RelatedTopics", topics);
        send(exchange, 200, "application/json", answer.toString());
    }

    /** Needs a bearer key; answers with the model's name, the question and the world context it got. */
    private void chat(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-blank bearer value is accepted here, whereas the OpenAI API checks the key
        // itself and answers 401 for one it does not know.
        if (authorization == null || authorization.replaceFirst("^Bearer", "").isBlank()) {
            send(exchange, 401, "application/json", "{\"error\":{\"message\":\"No API key\"}}");
            return;
        }
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String system = "";
        String user = "";
        for (JsonElement element : request.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            String content = message.get("content").getAsString();
            if (message.get("role").getAsString().equals("system")) {
                system = content;
            } else {
                user = content;
            }
        }
        String answer = "[%s] Zu \"%s\": %s".formatted(request.get("model").getAsString(), user, system.replaceFirst("^.*?Welt:", "").strip());
        // The reply carries only choices[0].message, whereas an OpenAI chat completion also
        // includes fields such as id, model, usage and each choice's finish_reason, so a client
        // reading those gets nothing from this server.
        send(exchange, 200, "application/json", "{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":" + new JsonPrimitive(answer) + "}}]}");
    }

    private static String read(String name) throws IOException {
        try (InputStream in = StandInWeb.class.getResourceAsStream("/web/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (var out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
