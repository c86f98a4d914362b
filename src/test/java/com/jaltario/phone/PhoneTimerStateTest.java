/*
 * Drives PhoneTimerState with fixed clocks, so every result that depends on time is exact. It
 * covers the accepted duration range and hh:mm:ss formatting, and how remaining seconds round. It
 * also covers pause and resume keeping the time left, and the alarm flag that is raised once when
 * the timer finishes.
 */
package com.jaltario.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class PhoneTimerStateTest {
    /**
     * Returns a clock frozen at the given epoch millisecond; each call site passes a new one to
     * simulate time passing.
     */
    private static Clock at(long millis) {
        return Clock.fixed(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
    }

    @Test
    void durationsOutsideOneSecondTo235959AreRefused() {
        // Accepted durations run from 1 to 86399 seconds, one second under a day; 0 and 86400
        // throw.
        assertThrows(IllegalArgumentException.class, () -> PhoneTimerState.validateDurationSeconds(0));
        assertThrows(IllegalArgumentException.class, () -> PhoneTimerState.validateDurationSeconds(86400));
        assertEquals(86399, PhoneTimerState.validateDurationSeconds(86399));
        assertThrows(IllegalArgumentException.class, () -> new PhoneTimerState().start(0, at(0)));
        assertEquals("23:59:59", PhoneTimerState.formatDuration(86399));
        assertEquals("01:02:05", PhoneTimerState.formatDuration(3725));
        // A negative duration is expected to format as all zeros.
        assertEquals("00:00:00", PhoneTimerState.formatDuration(-4));
    }

    @Test
    void pauseKeepsTheRestAndResumeCountsOnFromThere() {
        PhoneTimerState timer = new PhoneTimerState();
        timer.start(10, at(1000));
        // Remaining seconds round up. 1 ms after a 10 s start, 9.999 s remain and 10 is reported;
        // at 10999 ms, 1 ms remains and 1 is reported.
        assertEquals(10, timer.remainingSeconds(at(1001)));
        assertEquals(1, timer.remainingSeconds(at(10999)));
        // Paused at 5000 ms, 4 s have passed, so 6 s remain, and that stays 6 however long the
        // pause lasts.
        timer.pause(at(5000));
        assertEquals(PhoneTimerState.Status.PAUSED, timer.status());
        assertEquals(6, timer.remainingSeconds(at(99000)));
        timer.resume(at(100000));
        assertEquals(PhoneTimerState.Status.RUNNING, timer.status());
        // Resumed at 100000 ms with 6 s left, the timer ends at 106000, so at 105500 the 0.5 s
        // left rounds up to 1.
        assertEquals(1, timer.remainingSeconds(at(105500)));
        timer.update(at(105999));
        assertEquals(PhoneTimerState.Status.RUNNING, timer.status());
        // Resuming a timer that is already running must not move its end: the update at 106000
        // still finds it FINISHED.
        timer.resume(at(105999));
        timer.update(at(106000));
        assertEquals(PhoneTimerState.Status.FINISHED, timer.status());
        assertEquals(0, timer.remainingSeconds(at(106000)));
    }

    @Test
    void theAlarmIsGivenOncePerFinishAndNotAfterAPauseTooLate() {
        PhoneTimerState timer = new PhoneTimerState();
        timer.start(2, at(0));
        assertFalse(timer.consumeAlarmDue());
        // The 2 s timer ran out at 2000 ms, so a pause at 2500 finds it FINISHED instead of
        // pausing it, and the alarm becomes due.
        timer.pause(at(2500));
        assertEquals(PhoneTimerState.Status.FINISHED, timer.status());
        assertTrue(timer.consumeAlarmDue());
        // Consuming clears the flag, so the second call gives false.
        assertFalse(timer.consumeAlarmDue());
        timer.resume(at(3000));
        // Resume does not restart a finished timer, and stop resets it to IDLE with a zero
        // duration.
        assertEquals(PhoneTimerState.Status.FINISHED, timer.status());
        timer.stop();
        assertEquals(PhoneTimerState.Status.IDLE, timer.status());
        assertEquals(0, timer.durationSeconds());
    }
}
