// Stand-in for Simple Voice Chat's server-stopped event.
package de.maxhenkel.voicechat.api.events;

public record VoicechatServerStoppedEvent() {
}
