package com.jaltario.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TelephoneFilterTest {
    @Test
    void smoothsEachSampleAndKeepsTheFrameLength() {
        short[] output = TelephoneFilter.apply(new short[] {1000, 1000, 1000});
        assertEquals(3, output.length);
        assertEquals(126, output[0]);
        assertEquals(3, TelephoneFilter.apply(new short[] {0, 0, 0}).length);
        assertArrayEquals(new short[0], TelephoneFilter.apply(null));
        assertArrayEquals(new short[0], TelephoneFilter.apply(new short[0]));
    }
}
