/*
 * Checks two layout helpers by their results: the phone frame sizes worked out from a viewport,
 * and the rectangle a photo of a given size gets inside a box.
 */
package com.jaltario.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LayoutTest {
    @Test
    void phoneSizeFollowsTheViewport() {
        PhoneLayoutMetrics portrait = PhoneLayoutMetrics.forViewport(800, 600, false);
        assertEquals(288, portrait.phoneWidth());
        assertEquals(256, portrait.screenWidth());
        assertEquals(3, portrait.homeColumns());
        assertEquals(56, portrait.homeIconSize());
        assertFalse(portrait.compact());
        // When the third argument is true, a 1000 by 600 viewport is expected to give a 640-wide
        // phone.
        assertEquals(640, PhoneLayoutMetrics.forViewport(1000, 600, true).phoneWidth());

        // A 10 by 10 viewport is expected to equal the 220 by 180 result, so viewports that small
        // are raised to that floor and count as compact.
        PhoneLayoutMetrics tiny = PhoneLayoutMetrics.forViewport(10, 10, false);
        assertEquals(PhoneLayoutMetrics.forViewport(220, 180, false), tiny);
        assertTrue(tiny.compact());
        assertEquals(23, tiny.screenInsetTop());
        assertEquals(32, tiny.navHeight());
    }

    @Test
    void photosFitTheirBoxAtTheirAspectRatio() {
        // A 1920 by 1080 photo in a 200 box fills the width, and its height of 200*1080/1920 =
        // 112.5 is expected as 113. It is centred with (200-113)/2 = 43.5, which is expected as 43
        // from the top; the 10 by 20 case fills the height instead, giving x = (200-100)/2 = 50.
        assertEquals(new PhotoPreviewLayout.Fit(0, 43, 200, 113), PhotoPreviewLayout.fit(1920, 1080, 200, 200));
        assertEquals(new PhotoPreviewLayout.Fit(50, 0, 100, 200), PhotoPreviewLayout.fit(10, 20, 200, 200));
        // All-zero sizes are expected to give a 1 by 1 fit at the origin, so even that input
        // yields a rectangle that is not empty.
        assertEquals(new PhotoPreviewLayout.Fit(0, 0, 1, 1), PhotoPreviewLayout.fit(0, 0, 0, 0));
    }
}
