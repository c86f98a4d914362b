/*
 * Holds the callbacks that actually send phone payloads, installed together by configure; before
 * that, or for any callback left null, the send and request methods do nothing.
 */
package com.jaltario.client;

import com.jaltario.network.PhoneCallInvitePayload;
import com.jaltario.network.PhoneMessagePayload;

import java.util.function.Consumer;

public final class PhoneClientNetwork {
    private static Consumer<PhoneMessagePayload> messageSender;
    private static Consumer<PhoneCallInvitePayload> callSender;
    private static Runnable directoryRequester;

    private PhoneClientNetwork() {
    }

    public static void configure(
            Consumer<PhoneMessagePayload> messageSender,
            Consumer<PhoneCallInvitePayload> callSender,
            Runnable directoryRequester
    ) {
        // Each call replaces all three callbacks, so passing null for one disables it.
        PhoneClientNetwork.messageSender = messageSender;
        PhoneClientNetwork.callSender = callSender;
        PhoneClientNetwork.directoryRequester = directoryRequester;
    }

    /**
     * Checks only the message sender; the call sender and directory requester are not considered.
     */
    public static boolean canSend() {
        return messageSender != null;
    }

    public static void sendMessage(PhoneMessagePayload payload) {
        if (messageSender != null) {
            messageSender.accept(payload);
        }
    }

    public static void sendCall(PhoneCallInvitePayload payload) {
        if (callSender != null) {
            callSender.accept(payload);
        }
    }

    public static void requestDirectory() {
        if (directoryRequester != null) {
            directoryRequester.run();
        }
    }
}
