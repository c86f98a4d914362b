// Stand-in for Simple Voice Chat's client sound event: one incoming audio frame that listeners may replace.
package de.maxhenkel.voicechat.api.events;

public final class ClientSoundEvent {
    private short[] rawAudio;

    public ClientSoundEvent(short[] rawAudio) {
        this.rawAudio = rawAudio;
    }

    public short[] getRawAudio() {
        return rawAudio;
    }

    public void setRawAudio(short[] rawAudio) {
        this.rawAudio = rawAudio;
    }
}
