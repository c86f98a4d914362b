package com.jaltario.service;

public final class TelephoneFilter {
    // Kept from frame to frame, so the voice stream runs on without a ramp from silence at each frame.
    private static double low;
    private static double previousLow;

    private TelephoneFilter() {
    }

    // One-pole low-pass with a bit of its first difference mixed back in, for a narrow phone-like sound.
    public static short[] apply(short[] input) {
        // Returns a new empty array for null or empty input, never null.
        if (input == null || input.length == 0) {
            return new short[0];
        }

        short[] output = new short[input.length];
        for (int index = 0; index < input.length; index++) {
            double sample = input[index];
            // low moves 18% of the way toward each sample. For a sample of 1000 after silence:
            // low = 180, high = 180, and the output is 93.6 + 32.4, which rounds to 126.
            low += (sample - low) * 0.18;
            double high = low - previousLow;
            previousLow = low;
            double shaped = low * 0.52 + high * 0.18;
            output[index] = clamp(shaped);
        }
        return output;
    }

    private static short clamp(double value) {
        if (value > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (value < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }
        // Rounding only happens after the range checks, so the cast cannot wrap.
        return (short) Math.round(value);
    }
}
