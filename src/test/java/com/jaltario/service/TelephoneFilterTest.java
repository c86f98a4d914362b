/*
 * Checks TelephoneFilter.apply, which returns a filtered frame of the same length and carries its
 * state from one call to the next.
 */
package com.jaltario.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TelephoneFilterTest {
    @Test
    void smoothsEachSampleAndKeepsTheFrameLength() {
        // State carries across calls, so a frame of silence first brings it to a known point, and
        // the 126 that follows from a step to 1000 does not depend on earlier tests.
        TelephoneFilter.apply(new short[200]);
        short[] output = TelephoneFilter.apply(new short[] {1000, 1000, 1000});
        assertEquals(3, output.length);
        assertEquals(126, output[0]);
        assertEquals(3, TelephoneFilter.apply(new short[] {0, 0, 0}).length);
        // Null and empty input both give an empty array.
        assertArrayEquals(new short[0], TelephoneFilter.apply(null));
        assertArrayEquals(new short[0], TelephoneFilter.apply(new short[0]));
    }

    @Test
    void aSteadyStreamRunsOnAcrossFrames() {
        short[] steady = new short[200];
        Arrays.fill(steady, (short) 1000);
        short[] settled = TelephoneFilter.apply(steady);
        // After 200 samples of 1000, one more 1000 is expected to match the last output, so the
        // filter has settled and its state carries into the next call instead of restarting.
        assertEquals(settled[199], TelephoneFilter.apply(new short[] {1000})[0]);
    }
}
