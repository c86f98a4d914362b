/*
 * Derives frame size, insets, bar heights and the home grid from the viewport in one static
 * factory; the screen size accessors subtract the stored insets.
 */
package com.jaltario.client;

/** Responsive phone shell metrics derived from the viewport size. */
public record PhoneLayoutMetrics(
        int phoneWidth,
        int phoneHeight,
        int screenInsetX,
        int screenInsetTop,
        int screenInsetBottom,
        int statusHeight,
        int navHeight,
        int homeColumns,
        int homeIconSize,
        int homeGap,
        boolean compact
) {
    public static PhoneLayoutMetrics forViewport(int viewportWidth, int viewportHeight, boolean landscapeBrowser) {
        int safeWidth = Math.max(220, viewportWidth);
        int safeHeight = Math.max(180, viewportHeight);
        int phoneWidth;
        int phoneHeight;

        if (landscapeBrowser) {
            phoneWidth = clamp((int) (safeWidth * 0.64F), 500, Math.max(500, safeWidth - 34));
            phoneHeight = clamp((int) (safeHeight * 0.66F), 292, Math.max(240, safeHeight - 26));
        } else {
            // For a 400 by 300 portrait viewport, width is clamp(144, 286, 360) = 286, and the
            // height bounds 392 and 282 are swapped by clamp, giving 282.
            phoneWidth = clamp((int) (safeWidth * 0.36F), 286, Math.max(230, Math.min(360, safeWidth - 34)));
            phoneHeight = clamp((int) (safeHeight * 0.78F), 392, Math.max(220, safeHeight - 18));
        }

        // Frames under 280 wide or 310 high get smaller insets and bars; 282 high gives insets 23
        // and 16, status 19, nav 32.
        int insetX = phoneWidth < 280 ? 12 : 16;
        int insetTop = phoneHeight < 310 ? 23 : 30;
        int insetBottom = phoneHeight < 310 ? 16 : 22;
        int status = phoneHeight < 310 ? 19 : 24;
        int nav = phoneHeight < 310 ? 32 : 40;
        int screenWidth = phoneWidth - insetX * 2;
        int usable = screenWidth - 32; // 16 px home padding on each side
        int columns = screenWidth >= 260 ? 4 : 3;
        int gap = screenWidth >= 260 ? 12 : 10;
        // A 254 wide screen gives 3 columns, gap 10 and (222 - 20) / 3 = 67, capped to 56.
        int icon = Math.max(32, Math.min(56, (usable - gap * (columns - 1)) / columns));
        boolean compact = phoneHeight < 330 || safeHeight < 320;

        return new PhoneLayoutMetrics(phoneWidth, phoneHeight, insetX, insetTop, insetBottom, status, nav, columns, icon, gap, compact);
    }

    public int screenWidth() {
        return phoneWidth - screenInsetX * 2;
    }

    public int screenHeight() {
        return phoneHeight - screenInsetTop - screenInsetBottom;
    }

    /**
     * When min exceeds max the bounds are swapped, so the range becomes [max, min] instead of
     * failing.
     */
    private static int clamp(int value, int min, int max) {
        int realMin = Math.min(min, max);
        int realMax = Math.max(min, max);
        return Math.max(realMin, Math.min(realMax, value));
    }
}
