/*
 * Queues one task on the given executor that first notifies the player and then reopens the
 * gallery.
 */
package com.jaltario.client;

import java.util.concurrent.Executor;

final class PhotoCaptureFlow {
    private PhotoCaptureFlow() {
    }

    static void afterScreenshotSaved(Executor clientExecutor, Runnable notifyPlayer, Runnable reopenGallery) {
        clientExecutor.execute(() -> {
            notifyPlayer.run();
            reopenGallery.run();
        });
    }
}
