/*
 * Runs LocalLlmManager against a fake local model server on loopback, which the manager finds
 * through the jaltario.ollama.url system property. Each test starts the server on a free port, and
 * prepare collects the status lines the manager reports until they stop coming. Some tests put a
 * shell script where the bundled server binary is expected, to check that the manager pulls a
 * configured model with it or starts it when no server answers. Parsing of the model list is
 * checked on malformed JSON.
 */
package com.jaltario.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalLlmManagerTest {
    @TempDir
    Path gameDirectory;
    private HttpServer ollama;
    private String url;

    @BeforeEach
    void startOllama() throws Exception {
        startOllama(0);
    }

    /**
     * Port 0 lets the system pick a free port, and a fixed port is passed to restart the server
     * where the manager already looks. The property gets a trailing slash, and tests expect
     * baseUrl() without it.
     */
    private void startOllama(int port) throws Exception {
        ollama = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ollama.createContext("/api/version", exchange -> reply(exchange, "{\"version\":\"0.5.0\"}"));
        // The first model name has spaces around it, so tests can see the manager trim it.
        ollama.createContext("/api/tags", exchange -> reply(exchange, "{\"models\":[{\"name\":\" qwen2.5:0.5b \"},{\"name\":\"phi3\"}]}"));
        ollama.start();
        url = "http://127.0.0.1:" + ollama.getAddress().getPort();
        System.setProperty("jaltario.ollama.url", url + "/");
    }

    /**
     * System properties are shared by the whole process, so both are cleared to stop a URL or
     * model set by one test from reaching the next.
     */
    @AfterEach
    void stopOllama() {
        ollama.stop(0);
        System.clearProperty("jaltario.ollama.url");
        System.clearProperty("jaltario.ollama.model");
    }

    /**
     * Sends status 200 with the exact byte length, then closes the exchange to finish the
     * response.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * The callback may be called from another thread, so statuses go through a blocking queue. The
     * first status may take up to 10 s to arrive; after that, a 1 s gap with nothing new ends the
     * list.
     */
    private List<String> prepare() throws InterruptedException {
        BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
        LocalLlmManager.prepare(gameDirectory.toFile(), statuses::add);
        List<String> seen = new ArrayList<>();
        for (String status = statuses.poll(10, TimeUnit.SECONDS); status != null; status = statuses.poll(1, TimeUnit.SECONDS)) {
            seen.add(status);
        }
        return seen;
    }

    @Test
    void findsTheConfiguredOllamaAndUsesItsFirstInstalledModel() throws Exception {
        assertTrue(LocalLlmManager.isReachable());
        assertEquals(url, LocalLlmManager.baseUrl());
        // The first installed model is expected, with its spaces trimmed.
        assertEquals("qwen2.5:0.5b", LocalLlmManager.model());
        assertEquals(List.of("Suche lokales Ollama...", "Lokales Modell gefunden: qwen2.5:0.5b."), prepare());
    }

    // The bundled ollama notes its arguments, prints a megabyte of progress or log, and then
    // leaves a file named after its command.
    private Path bundledOllama() throws Exception {
        // The script sits at jaltario/llm/ollama/ollama under the game directory, where the
        // manager is expected to look for it.
        File bundled = gameDirectory.resolve("jaltario/llm/ollama/ollama").toFile();
        bundled.getParentFile().mkdirs();
        // If the script's output is not read, a megabyte fills the pipe buffer and the script
        // stalls before touch, so the file the tests wait for never appears.
        Files.writeString(bundled.toPath(), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/args\"\nyes progress | head -c 1000000\ntouch \"$(dirname \"$0\")/$1\"\n");
        // Without the executable bit, the script could not be run as a program.
        bundled.setExecutable(true);
        return bundled.toPath();
    }

    @Test
    void pullsAConfiguredModelWithTheBundledOllama() throws Exception {
        // The configured model is not among the models the fake server lists, so the manager is
        // expected to pull it with the bundled binary.
        System.setProperty("jaltario.ollama.model", "mistral");
        Path bundled = bundledOllama();
        assertEquals(List.of("Suche lokales Ollama...", "Installiere lokales Modell mistral...", "Lokales LLM ist bereit."), prepare());
        // The script recorded its arguments, which shows the command was pull followed by the
        // model name.
        assertEquals("pull mistral", Files.readString(bundled.resolveSibling("args")).strip());
    }

    @Test
    void startsTheBundledOllamaWhenNoneAnswers() throws Exception {
        // The old port is kept so that the server can come back at the address the manager checks
        // after launching the script.
        int port = ollama.getAddress().getPort();
        ollama.stop(0);
        Path served = bundledOllama().resolveSibling("serve");
        BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
        LocalLlmManager.prepare(gameDirectory.toFile(), statuses::add);
        // Waits up to 5 s, as 50 polls of 100 ms, for the serve file, which shows the manager ran
        // the script with serve as its first argument.
        for (int wait = 0; wait < 50 && !Files.exists(served); wait++) {
            Thread.sleep(100L);
        }
        assertTrue(Files.exists(served));
        // A server answers only from here on, so the manager can get past its wait for the started
        // server and go on to find a model.
        startOllama(port);
        List<String> seen = new ArrayList<>();
        // Exactly four statuses are taken, each waited for up to 10 s, because the server had to
        // be restarted partway and prepare() cannot be used.
        for (int count = 0; count < 4; count++) {
            seen.add(statuses.poll(10, TimeUnit.SECONDS));
        }
        assertEquals(List.of("Suche lokales Ollama...", "Starte lokalen LLM-Server...", "Ollama lauft.", "Lokales Modell gefunden: qwen2.5:0.5b."), seen);
    }

    @Test
    void anUnreachableServerFallsBackToTheConfiguredAddressAndDefaultModel() {
        // With nothing listening, the configured address is still reported and the model falls
        // back to llama3.2:1b.
        ollama.stop(0);
        assertFalse(LocalLlmManager.isReachable());
        assertEquals(url, LocalLlmManager.baseUrl());
        assertEquals("llama3.2:1b", LocalLlmManager.model());
    }

    @Test
    void installedModelsAreReadLeniently() {
        // Entries that are not objects, blank names and missing or null names are skipped, and the
        // valid names keep their order.
        assertEquals(List.of("a", "b"), LocalLlmManager.parseInstalledModels("{\"models\":[{\"name\":\"a\"},3,{\"name\":\"  \"},{\"size\":1},{\"name\":null},{\"name\":\"b\"}]}"));
        // A name that is an object is expected to empty the whole result, not just to skip that
        // entry.
        assertEquals(List.of(), LocalLlmManager.parseInstalledModels("{\"models\":[{\"name\":{\"x\":1}},{\"name\":\"a\"}]}"));
        // A missing models key, a top-level array or text that is not JSON each give an empty list
        // instead of an exception.
        assertEquals(List.of(), LocalLlmManager.parseInstalledModels("{}"));
        assertEquals(List.of(), LocalLlmManager.parseInstalledModels("[1]"));
        assertEquals(List.of(), LocalLlmManager.parseInstalledModels("not json"));
    }
}
