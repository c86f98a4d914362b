/*
 * Finds, starts and prepares a local LLM server that answers over HTTP, and picks which model to
 * use. The server address and the model come from a system property or environment variable
 * through setting, otherwise from fixed loopback defaults. Each address is probed with a version
 * request. prepare works on a background thread: if no server answers, it locates an executable
 * (bundled under the game directory, then PATH, then usual install folders), starts it with serve,
 * polls until it answers, then pulls the chosen model unless an installed one is enough. Progress
 * goes to the caller's status consumer as text.
 */
package com.jaltario.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.Util;

public final class LocalLlmManager {
    /**
     * Tried in this order only when no URL is configured: the literal loopback address first, then
     * the host name, both on the same port.
     */
    private static final List<String> DEFAULT_BASE_URLS = List.of(
            "http://127.0.0.1:11434",
            "http://localhost:11434"
    );
    /**
     * Shared by every request here; the 3 second connect timeout bounds each attempt, and each
     * request also sets its own overall timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(3L))
            .build();

    /**
     * Holds the server process started by prepare; a shutdown hook destroys it when the JVM exits.
     */
    private static Process serverProcess;

    private LocalLlmManager() {
    }

    public static boolean isReachable() {
        return reachableBaseUrl().isPresent();
    }

    public static String baseUrl() {
        return reachableBaseUrl().orElseGet(() -> candidateBaseUrls().get(0));
    }

    public static String model() {
        // Precedence is the configured model, then the first model the server lists as installed,
        // then a fixed default name. firstInstalledModel goes through baseUrl, so this can cost
        // several HTTP probes.
        return configuredModel()
                .or(LocalLlmManager::firstInstalledModel)
                .orElse("llama3.2:1b");
    }

    /**
     * Probes the candidates one after another and returns the first that answers; a host that
     * never answers costs up to the request timeout before the next is tried.
     */
    private static Optional<String> reachableBaseUrl() {
        for (String candidate : candidateBaseUrls()) {
            if (isReachable(candidate)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    private static boolean isReachable(String baseUrl) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "/api/version"))
                    .timeout(Duration.ofSeconds(2L))
                    .GET()
                    .build();
            HttpResponse<Void> response = CLIENT.send(request, HttpResponse.BodyHandlers.discarding());
            // Any status below 500 counts as reachable, so a 404 still counts; only 5xx answers,
            // timeouts and connection errors count as down.
            return response.statusCode() < 500;
        } catch (Exception ignored) {
            // Refused connections, timeouts, interruption and an invalid configured URL, which
            // makes URI.create throw, all read as unreachable.
            return false;
        }
    }

    public static void prepare(File gameDirectory, Consumer<String> status) {
        // Runs on the common fork-join pool, so status is called from that worker thread, not from
        // the caller's.
        CompletableFuture.runAsync(() -> {
            status.accept("Suche lokales Ollama...");
            // A server is already answering, so nothing is started and only model preparation
            // remains.
            if (isReachable()) {
                pullModel(gameDirectory, status);
                return;
            }

            Optional<File> executable = findOllamaExecutable(gameDirectory);
            if (executable.isEmpty()) {
                status.accept("Ollama ist nicht installiert. Download-Seite wurde geoffnet.");
                // Opens the download page through the platform helper and stops; prepare has to be
                // called again after installing.
                Util.getPlatform().openUri("https://ollama.com/download");
                return;
            }

            try {
                status.accept("Starte lokalen LLM-Server...");
                // Output is merged and discarded so the child cannot block on a full pipe buffer.
                serverProcess = new ProcessBuilder(executable.get().getAbsolutePath(), "serve")
                        .redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .start();
                // Ties the server's lifetime to the JVM, which destroys it on exit.
                Runtime.getRuntime().addShutdownHook(new Thread(serverProcess::destroy));
                // Goes on to the pull even if waiting ran out; pullModel then reports its own
                // outcome.
                waitUntilReachable(status);
                pullModel(gameDirectory, status);
            } catch (IOException exception) {
                status.accept("Ollama konnte nicht gestartet werden: " + exception.getMessage());
            }
        });
    }

    private static void waitUntilReachable(Consumer<String> status) {
        // At most 15 probes with 700 ms sleeps between them, about 10.5 seconds plus probe time,
        // before reporting that the server is still starting.
        for (int attempt = 0; attempt < 15; attempt++) {
            if (isReachable()) {
                status.accept("Ollama lauft.");
                return;
            }
            try {
                Thread.sleep(700L);
            } catch (InterruptedException exception) {
                // Restores the interrupt flag and stops waiting without a final status message.
                Thread.currentThread().interrupt();
                return;
            }
        }
        status.accept("Ollama startet noch oder ist blockiert.");
    }

    private static void pullModel(File gameDirectory, Consumer<String> status) {
        Optional<String> installedModel = firstInstalledModel();
        // Without an explicitly configured model, any already installed one is good enough.
        if (configuredModel().isEmpty() && installedModel.isPresent()) {
            status.accept("Lokales Modell gefunden: " + installedModel.get() + ".");
            return;
        }

        // A server reached through a configured URL may have no executable on this machine; then
        // no pull is attempted and only a status is reported.
        Optional<File> executable = findOllamaExecutable(gameDirectory);
        if (executable.isEmpty()) {
            status.accept("Ollama lauft. Modell wird beim ersten Chat geladen.");
            return;
        }

        try {
            // This is the configured name if set; with none configured and none installed, model()
            // falls back to the fixed default, which is what gets pulled.
            String model = model();
            status.accept("Installiere lokales Modell " + model + "...");
            Process process = new ProcessBuilder(executable.get().getAbsolutePath(), "pull", model)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // Blocks this background thread until the pull exits, with no timeout, so a long
            // download holds it the whole time.
            int exitCode = process.waitFor();
            // A non-zero exit code is reported but does not stop anything.
            status.accept(exitCode == 0
                    ? "Lokales LLM ist bereit."
                    : "Modell-Pull fehlgeschlagen. CraftGPT versucht es trotzdem.");
        } catch (IOException exception) {
            status.accept("Modell konnte nicht installiert werden: " + exception.getMessage());
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            status.accept("Modell-Installation abgebrochen.");
        }
    }

    private static Optional<File> findOllamaExecutable(File gameDirectory) {
        // Search order is the bundled copy under the game directory, then each PATH entry, then
        // the platform install folders; the first existing regular file wins.
        String executableName = isWindows() ? "ollama.exe" : "ollama";
        File bundled = new File(gameDirectory, "jaltario/llm/ollama/" + executableName);
        if (bundled.isFile()) {
            return Optional.of(bundled);
        }

        String path = System.getenv("PATH");
        if (path != null) {
            for (String entry : path.split(File.pathSeparator)) {
                // Blank entries, for example from a doubled separator, are skipped instead of
                // being turned into a path.
                if (entry.isBlank()) {
                    continue;
                }
                File candidate = new File(entry, executableName);
                if (candidate.isFile()) {
                    return Optional.of(candidate);
                }
            }
        }

        for (File candidate : platformInstallCandidates(executableName)) {
            if (candidate.isFile()) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    private static List<File> platformInstallCandidates(String executableName) {
        List<File> candidates = new ArrayList<>();
        // On Windows: per-user and machine-wide program folders from environment variables, plus a
        // fallback under the user home; elsewhere: three fixed bin directories.
        if (isWindows()) {
            addEnvCandidate(candidates, "LOCALAPPDATA", "Programs/Ollama/" + executableName);
            addEnvCandidate(candidates, "LOCALAPPDATA", "Ollama/" + executableName);
            addEnvCandidate(candidates, "ProgramFiles", "Ollama/" + executableName);
            addEnvCandidate(candidates, "ProgramFiles(x86)", "Ollama/" + executableName);

            String userHome = System.getProperty("user.home");
            if (userHome != null && !userHome.isBlank()) {
                candidates.add(new File(userHome, "AppData/Local/Programs/Ollama/" + executableName));
            }
        } else {
            candidates.add(new File("/usr/local/bin", executableName));
            candidates.add(new File("/opt/homebrew/bin", executableName));
            candidates.add(new File("/usr/bin", executableName));
        }
        return candidates;
    }

    private static void addEnvCandidate(List<File> candidates, String env, String relativePath) {
        String root = System.getenv(env);
        // Unset or blank variables add no candidate.
        if (root != null && !root.isBlank()) {
            candidates.add(new File(root, relativePath));
        }
    }

    private static Optional<String> firstInstalledModel() {
        try {
            // Any network or parse failure, or an empty model list, gives an empty result; the
            // first entry is whichever the server lists first.
            HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl() + "/api/tags"))
                    .timeout(Duration.ofSeconds(3L))
                    .GET()
                    .build();
            String response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body();
            return parseInstalledModels(response).stream().findFirst();
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    // Reads the model names from an /api/tags response; malformed input yields an empty list.
    static List<String> parseInstalledModels(String response) {
        try {
            // A non-object root, a non-array models field or a non-string name throws and falls
            // into the catch, emptying the whole result. Example: {"models":[{"name":" a
            // "},{"name":""},3]} gives [a].
            JsonObject root = JsonParser.parseString(response).getAsJsonObject();
            JsonArray models = root.getAsJsonArray("models");
            if (models == null) {
                return List.of();
            }

            List<String> names = new ArrayList<>();
            for (JsonElement element : models) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonElement name = element.getAsJsonObject().get("name");
                if (name != null && !name.isJsonNull()) {
                    String modelName = name.getAsString().strip();
                    if (!modelName.isBlank()) {
                        names.add(modelName);
                    }
                }
            }
            return names;
        } catch (RuntimeException ignored) {
            return List.of();
        }
    }

    private static Optional<String> configuredModel() {
        // Blank means unset; setting returns an empty string rather than null, so Optional.of is
        // never passed null.
        return Optional.of(setting("JALTARIO_OLLAMA_MODEL", "jaltario.ollama.model"))
                .filter(value -> !value.isBlank());
    }

    private static List<String> candidateBaseUrls() {
        String configured = setting("JALTARIO_OLLAMA_URL", "jaltario.ollama.url");
        // A configured URL replaces the defaults instead of being tried before them.
        if (!configured.isBlank()) {
            return List.of(stripTrailingSlash(configured));
        }
        return DEFAULT_BASE_URLS;
    }

    // System property wins over the environment variable.
    static String setting(String env, String property) {
        // A blank property counts as unset, so the environment variable still applies; the result
        // is stripped and never null.
        String value = System.getProperty(property);
        if (value == null || value.isBlank()) {
            value = System.getenv(env);
        }
        return value == null ? "" : value.strip();
    }

    private static String stripTrailingSlash(String value) {
        String stripped = value.strip();
        while (stripped.endsWith("/")) {
            stripped = stripped.substring(0, stripped.length() - 1);
        }
        return stripped;
    }

    private static boolean isWindows() {
        // Lower-cases with the root locale so the match does not depend on the default locale's
        // case rules.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }
}
