/*
 * Scales a source image to fit a box with its aspect ratio kept, and centres it with offsets
 * relative to the box.
 */
package com.jaltario.client;

final class PhotoPreviewLayout {
    private PhotoPreviewLayout() {
    }

    static Fit fit(int sourceWidth, int sourceHeight, int maxWidth, int maxHeight) {
        int safeSourceWidth = Math.max(1, sourceWidth);
        int safeSourceHeight = Math.max(1, sourceHeight);
        int safeMaxWidth = Math.max(1, maxWidth);
        int safeMaxHeight = Math.max(1, maxHeight);
        // Inputs below 1 become 1, so there is no division by zero; a 400 by 200 source in a 100
        // by 100 box takes scale 0.25, giving 100 by 50 at offset (0, 25).
        double scale = Math.min((double) safeMaxWidth / safeSourceWidth, (double) safeMaxHeight / safeSourceHeight);
        int width = Math.max(1, (int) Math.round(safeSourceWidth * scale));
        int height = Math.max(1, (int) Math.round(safeSourceHeight * scale));
        int x = Math.max(0, (safeMaxWidth - width) / 2);
        int y = Math.max(0, (safeMaxHeight - height) / 2);
        return new Fit(x, y, width, height);
    }

    record Fit(int x, int y, int width, int height) {
    }
}
