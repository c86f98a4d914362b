/*
 * Tracks a countdown as wall-clock millisecond timestamps read from a passed-in Clock, moving
 * between IDLE, RUNNING, PAUSED and FINISHED. start sets an end time, pause saves the remaining
 * milliseconds, resume turns them into a new end time, and stop resets everything to IDLE. Expiry
 * is detected only inside update, which pause also calls. Until then an overdue timer still
 * reports RUNNING with 0 seconds left. update then switches it to FINISHED and raises a one-shot
 * alarm flag that consumeAlarmDue reads and clears.
 */
package com.jaltario.phone;

import java.time.Clock;
import java.time.Instant;

public final class PhoneTimerState {
	public static final int MIN_DURATION_SECONDS = 1;
	/**
	 * 86399 seconds, shown as 23:59:59.
	 */
	public static final int MAX_DURATION_SECONDS = 23 * 3600 + 59 * 60 + 59;

	public enum Status {
		IDLE,
		RUNNING,
		PAUSED,
		FINISHED
	}

	private int durationSeconds;
	private long startedAtMillis;
	private long endAtMillis;
	private long pausedRemainingMillis;
	private Status status = Status.IDLE;
	private boolean alarmDue;

	public static int validateDurationSeconds(int seconds) {
		if (seconds < MIN_DURATION_SECONDS || seconds > MAX_DURATION_SECONDS) {
			throw new IllegalArgumentException("Timer duration must be between 00:00:01 and 23:59:59");
		}
		return seconds;
	}

	public static String formatDuration(long seconds) {
		// Negative input shows as 00:00:00. Hours are not capped, so 3725 gives 01:02:05 and 90000
		// gives 25:00:00.
		long clamped = Math.max(0, seconds);
		long hours = clamped / 3600;
		long minutes = (clamped % 3600) / 60;
		long secs = clamped % 60;
		return "%02d:%02d:%02d".formatted(hours, minutes, secs);
	}

	public void normalize() {
		if (this.status == null) {
			this.status = Status.IDLE;
		}
		if (this.durationSeconds < 0) {
			this.durationSeconds = 0;
		}
		if (this.pausedRemainingMillis < 0) {
			this.pausedRemainingMillis = 0;
		}
	}

	public void start(int seconds, Clock clock) {
		int validSeconds = validateDurationSeconds(seconds);
		long now = clock.millis();
		this.durationSeconds = validSeconds;
		this.startedAtMillis = now;
		this.endAtMillis = now + validSeconds * 1000L;
		this.pausedRemainingMillis = 0;
		this.status = Status.RUNNING;
		this.alarmDue = false;
	}

	public void pause(Clock clock) {
		// Updates first, so a timer already past its end becomes FINISHED and raises its alarm
		// instead of pausing with zero left.
		this.update(clock);
		if (this.status != Status.RUNNING) {
			return;
		}
		this.pausedRemainingMillis = Math.max(0, this.endAtMillis - clock.millis());
		this.status = Status.PAUSED;
	}

	public void resume(Clock clock) {
		this.normalize();
		// A paused timer with nothing left has nothing to resume, so the call is ignored.
		if (this.status != Status.PAUSED || this.pausedRemainingMillis <= 0) {
			return;
		}
		this.startedAtMillis = clock.millis();
		this.endAtMillis = clock.millis() + this.pausedRemainingMillis;
		this.status = Status.RUNNING;
	}

	public void stop() {
		this.durationSeconds = 0;
		this.startedAtMillis = 0;
		this.endAtMillis = 0;
		this.pausedRemainingMillis = 0;
		this.status = Status.IDLE;
		this.alarmDue = false;
	}

	public void update(Clock clock) {
		this.normalize();
		// Uses >=, so reaching the exact end instant counts as finished.
		if (this.status == Status.RUNNING && clock.millis() >= this.endAtMillis) {
			this.status = Status.FINISHED;
			this.pausedRemainingMillis = 0;
			this.endAtMillis = 0;
			this.alarmDue = true;
		}
	}

	public boolean consumeAlarmDue() {
		this.normalize();
		if (!this.alarmDue) {
			return false;
		}
		this.alarmDue = false;
		return true;
	}

	public long remainingSeconds(Clock clock) {
		this.normalize();
		if (this.status == Status.PAUSED) {
			return millisToDisplaySeconds(this.pausedRemainingMillis);
		}
		if (this.status == Status.RUNNING) {
			return millisToDisplaySeconds(Math.max(0, this.endAtMillis - clock.millis()));
		}
		return 0;
	}

	public int durationSeconds() {
		this.normalize();
		return this.durationSeconds;
	}

	public Status status() {
		this.normalize();
		return this.status;
	}

	public Instant startedAt() {
		// A zero or negative start time, as left by stop, is reported as the epoch.
		return this.startedAtMillis <= 0 ? Instant.EPOCH : Instant.ofEpochMilli(this.startedAtMillis);
	}

	private static long millisToDisplaySeconds(long millis) {
		// Rounds up so the display never shows 0 while time remains: 1 ms gives 1 s, 1000 ms gives
		// 1 s and 1001 ms gives 2 s.
		return millis <= 0 ? 0 : (millis + 999) / 1000;
	}
}
