/*
 * Sends one question to a chat-completion endpoint with the JDK HTTP client and returns the
 * model's reply text, or empty on any problem. The key, base URL and model each come from
 * LocalLlmManager.setting under two names. A blank URL falls back to the public OpenAI API and a
 * blank model to gpt-4o-mini. The key is read twice: once by hasOpenAiKey and again for the
 * Authorization header.
 */
package com.jaltario.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;

/**
 * Online AI for CraftGPT: an OpenAI-style chat completion, used only when a key is set.
 */
public final class LlmService {
    /**
     * One client shared by all requests; its 5-second limit covers only connecting, while each
     * request sets its own 30-second limit.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5L))
            .build();

    private LlmService() {
    }

    public static boolean hasOpenAiKey() {
        return !openAiKey().isBlank();
    }

    private static String openAiKey() {
        return LocalLlmManager.setting("JALTARIO_OPENAI_KEY", "jaltario.openai.key");
    }

    /**
     * Asks the model with the world context in the system message. Empty on any failure.
     */
    public static Optional<String> ask(String question, String worldContext) {
        try {
            // Both lookups sit inside the try, so a failing setting also ends in Optional.empty.
            String baseUrl = LocalLlmManager.setting("JALTARIO_OPENAI_URL", "jaltario.openai.url");
            String model = LocalLlmManager.setting("JALTARIO_OPENAI_MODEL", "jaltario.openai.model");
            JsonArray messages = new JsonArray();
            messages.add(message("system", "Du bist CraftGPT in Minecraft. Antworte kurz auf Deutsch. Welt: " + worldContext));
            messages.add(message("user", question));
            JsonObject body = new JsonObject();
            body.addProperty("model", model.isBlank() ? "gpt-4o-mini" : model);
            body.add("messages", messages);
            // /chat/completions is appended directly to the base, so a configured base names the
            // API root without that path.
            HttpRequest request = HttpRequest.newBuilder(URI.create((baseUrl.isBlank() ? "https://api.openai.com/v1" : baseUrl) + "/chat/completions"))
                    .timeout(Duration.ofSeconds(30L))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + openAiKey())
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                return Optional.empty();
            }
            // Reads choices[0].message.content; a missing field, a non-object body or an empty
            // choices array throws inside the try and ends in Optional.empty.
            String answer = JsonParser.parseString(response.body()).getAsJsonObject()
                    .getAsJsonArray("choices").get(0).getAsJsonObject()
                    .getAsJsonObject("message").get("content").getAsString().strip();
            // A reply of only whitespace counts as no answer.
            return answer.isEmpty() ? Optional.empty() : Optional.of(answer);
        } catch (Exception exception) {
            return Optional.empty();
        }
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }
}
