/*
 * Client-wide call flags kept in static volatile fields, so a write on one thread is visible to
 * readers on another; the call starts inactive and the telephone filter starts enabled.
 */
package com.jaltario.client;

public final class JaltaRioVoiceState {
    private static volatile boolean jaltaRioCallActive;
    private static volatile boolean telephoneFilterEnabled = true;

    private JaltaRioVoiceState() {
    }

    /**
     * Detects the voice chat mod only by whether its plugin interface class can be loaded.
     */
    public static boolean isVoiceChatAvailable() {
        try {
            Class.forName("de.maxhenkel.voicechat.api.VoicechatPlugin");
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }

    public static boolean isJaltaRioCallActive() {
        return jaltaRioCallActive;
    }

    public static void setJaltaRioCallActive(boolean jaltaRioCallActive) {
        JaltaRioVoiceState.jaltaRioCallActive = jaltaRioCallActive;
    }

    public static boolean telephoneFilterEnabled() {
        return telephoneFilterEnabled;
    }

    public static void setTelephoneFilterEnabled(boolean telephoneFilterEnabled) {
        JaltaRioVoiceState.telephoneFilterEnabled = telephoneFilterEnabled;
    }
}
