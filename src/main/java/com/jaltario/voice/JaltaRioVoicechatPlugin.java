/*
 * Registers with the voice chat API as a plugin under the mod's id and wires its events to this
 * code. Server start and stop hand the API to JaltaRioVoiceService or clear it, and each client
 * sound event goes through TelephoneFilter while the client voice state reports an active call
 * with the filter on.
 */
package com.jaltario.voice;

import com.jaltario.JaltaRio;
import com.jaltario.client.JaltaRioVoiceState;
import com.jaltario.service.TelephoneFilter;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

@ForgeVoicechatPlugin
public final class JaltaRioVoicechatPlugin implements VoicechatPlugin {
    @Override
    public String getPluginId() {
        return JaltaRio.MOD_ID;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, event -> JaltaRioVoiceService.serverStarted(event.getVoicechat()));
        registration.registerEvent(VoicechatServerStoppedEvent.class, event -> JaltaRioVoiceService.serverStopped());
        // Filters incoming sound only during an active JaltaRio call with the filter enabled.
        // The output has the same length as the input.
        registration.registerEvent(ClientSoundEvent.class, event -> {
            if (JaltaRioVoiceState.isJaltaRioCallActive() && JaltaRioVoiceState.telephoneFilterEnabled()) {
                // The filter keeps its state between frames, so consecutive frames of a call join
                // without a jump; a null frame becomes an empty array.
                event.setRawAudio(TelephoneFilter.apply(event.getRawAudio()));
            }
        });
    }
}
