/*
 * Static client mailbox that payload receivers fill and UI code reads, with every method
 * synchronized on the class. The directory is replaced wholesale and read as a copy, messages
 * queue until drained, and only the latest call status is kept until taken, after which it reads
 * empty.
 */
package com.jaltario.client;

import com.jaltario.network.PhoneCallInvitePayload;
import com.jaltario.network.PhoneCallStatePayload;
import com.jaltario.network.PhoneDirectoryPayload;
import com.jaltario.network.PhoneMessagePayload;
import com.jaltario.phone.PhoneCallSession;
import com.jaltario.phone.PhoneContact;
import com.jaltario.phone.PhoneMessage;

import java.util.ArrayList;
import java.util.List;

public final class PhoneClientInbox {
    private static final List<PhoneMessage> MESSAGES = new ArrayList<>();
    private static List<PhoneContact> directory = new ArrayList<>();
    private static String callStatus = "";

    private PhoneClientInbox() {
    }

    public static synchronized void receiveDirectory(PhoneDirectoryPayload payload) {
        directory = new ArrayList<>(payload.contacts());
    }

    public static synchronized List<PhoneContact> directorySnapshot() {
        return new ArrayList<>(directory);
    }

    public static synchronized void receiveMessage(PhoneMessagePayload payload) {
        MESSAGES.add(payload.toMessage());
    }

    public static synchronized List<PhoneMessage> drainMessages() {
        List<PhoneMessage> copy = new ArrayList<>(MESSAGES);
        MESSAGES.clear();
        return copy;
    }

    public static synchronized void receiveCallInvite(PhoneCallInvitePayload payload) {
        // The switch expression must cover every action to compile, so a new action needs its own
        // line here.
        callStatus = switch (payload.action()) {
            case INVITE -> "Eingehender JaltaRio-Call.";
            case ACCEPT -> "JaltaRio-Call angenommen.";
            case DECLINE -> "JaltaRio-Call abgelehnt.";
            case END -> "JaltaRio-Call beendet.";
        };
    }

    public static synchronized void receiveCallState(PhoneCallStatePayload payload) {
        // A blank detail falls back to the status name, such as ACTIVE; any status other than
        // ACTIVE also clears the voice call flag.
        callStatus = payload.detail().isBlank() ? payload.status().name() : payload.detail();
        JaltaRioVoiceState.setJaltaRioCallActive(payload.status() == PhoneCallSession.Status.ACTIVE);
    }

    public static synchronized String takeCallStatus() {
        String value = callStatus;
        callStatus = "";
        return value;
    }
}
