/*
 * Points WebSearchService and LlmService at a single loopback HTTP server through system
 * properties, and checks the requests they send and how they read the answers. The one handler
 * records the last exchange and its body, then replies with the answer and status the test set, so
 * each test sets these before calling a service. After each test all properties are cleared,
 * including the key property that one test sets.
 */
package com.jaltario.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The browser's search and page reading, and CraftGPT's online AI, against a server on loopback. */
class OnlineServicesTest {
    private HttpServer server;
    private String url;
    /**
     * These are shared between the test thread and the server's handler thread, which reads the
     * reply and writes what it captured.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();
    /**
     * Starts at 200, and tests set an error status to check how failures are handled.
     */
    private final AtomicReference<Integer> status = new AtomicReference<>(200);
    private final AtomicReference<HttpExchange> lastRequest = new AtomicReference<>();
    private final AtomicReference<String> lastBody = new AtomicReference<>();

    @BeforeEach
    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The request body is read before replying, so the body of a POST can be inspected after
        // the call.
        server.createContext("/", exchange -> {
            lastRequest.set(exchange);
            lastBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = answer.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status.get(), bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The query is appended straight to this prefix, so search requests arrive as
        // /search?q=...
        System.setProperty("jaltario.search.url", url + "/search?q=");
        System.setProperty("jaltario.openai.url", url + "/v1");
    }

    @AfterEach
    void stop() {
        server.stop(0);
        System.clearProperty("jaltario.search.url");
        System.clearProperty("jaltario.openai.url");
        System.clearProperty("jaltario.openai.key");
    }

    @Test
    void searchListsResultsAndTopicsIncludingGroups() throws Exception {
        answer.set("""
                {"Results": [{"Text": "Official", "FirstURL": "https://a.example"}],
                 "RelatedTopics": [{"Text": "Torch", "FirstURL": "https://b.example"},
                                   {"Name": "More", "Topics": [{"Text": "Lever", "FirstURL": "https://c.example"}]},
                                   {"Name": "Empty"}]}
                """);
        // The query is trimmed and its inner space sent as +. Results come first, then related
        // topics, with a named group's Topics flattened in and a group without Topics skipped.
        assertEquals(List.of("Official - https://a.example", "Torch - https://b.example", "Lever - https://c.example"), WebSearchService.search(" redstone torch "));
        assertEquals("/search?q=redstone+torch", lastRequest.get().getRequestURI().toString());
        answer.set("{\"RelatedTopics\": []}");
        // No hits give a single German line naming the query instead of an empty list.
        assertEquals(List.of("Keine Treffer fuer: nichts"), WebSearchService.search("nichts"));
        // A blank query throws IllegalArgumentException, and a 500 reply raises IOException.
        assertThrows(IllegalArgumentException.class, () -> WebSearchService.search(" "));
        status.set(500);
        assertThrows(IOException.class, () -> WebSearchService.search("redstone"));
    }

    @Test
    void pagesAreReadAsTitleHeadingsAndParagraphs() throws Exception {
        // Title, heading and paragraph text is kept, while script, style, nav and div text, the
        // footer included, is left out. Inline tags inside a heading are joined, &amp; is decoded
        // and blank paragraphs are dropped.
        answer.set("""
                <html><head><title>Guide</title><style>p { color: red; }</style><script>var hidden = 1;</script></head>
                <body><nav>Menu</nav><h2>Nether <b>Portal</b></h2><p>Obsidian &amp; flint.</p><p> </p><div>Footer</div></body></html>
                """);
        assertEquals(List.of("Guide", "Nether Portal", "Obsidian & flint."), WebSearchService.openPage(url + "/guide"));
        status.set(404);
        // A 404 page raises IOException instead of returning the error body.
        assertThrows(IOException.class, () -> WebSearchService.openPage(url + "/missing"));
    }

    @Test
    void onlineAiAsksWithTheWorldContextOnlyWithAKey() {
        // The key comes from the jaltario.openai.key property, which is not set until the next
        // line.
        assertFalse(LlmService.hasOpenAiKey());
        System.setProperty("jaltario.openai.key", "secret");
        assertTrue(LlmService.hasOpenAiKey());
        answer.set("{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\" Baue eine Farm. \"}}]}");
        // The content of the reply's first choice is returned trimmed.
        assertEquals(Optional.of("Baue eine Farm."), LlmService.ask("Was tun?", "Es regnet."));
        // The request must go to chat/completions under the configured base, with the key as a
        // Bearer token and the gpt-4o-mini model. The first message must end with the world text,
        // and the question must be the second message.
        assertEquals("/v1/chat/completions", lastRequest.get().getRequestURI().getPath());
        assertEquals("Bearer secret", lastRequest.get().getRequestHeaders().getFirst("Authorization"));
        JsonObject request = JsonParser.parseString(lastBody.get()).getAsJsonObject();
        assertEquals("gpt-4o-mini", request.get("model").getAsString());
        assertTrue(request.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString().endsWith("Welt: Es regnet."));
        assertEquals("Was tun?", request.getAsJsonArray("messages").get(1).getAsJsonObject().get("content").getAsString());

        // An empty choices list, or an error status, gives Optional.empty rather than an
        // exception.
        answer.set("{\"choices\": []}");
        assertEquals(Optional.empty(), LlmService.ask("Was tun?", ""));
        status.set(401);
        answer.set("{\"error\":{}}");
        assertEquals(Optional.empty(), LlmService.ask("Was tun?", ""));
    }
}
