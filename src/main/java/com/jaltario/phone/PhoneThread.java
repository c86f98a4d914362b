/*
 * Models a conversation as an id, name, type, participant list and ordered messages, with an
 * unread counter and a mute flag. Direct and group ids are a prefix followed by the participants'
 * UUID strings, deduplicated, sorted and joined with colons, so the same participants give the
 * same id whatever the argument order. participantIdsFromThreadId reverses that encoding. Messages
 * keep insertion order, and the last one appended counts as the latest.
 */
package com.jaltario.phone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class PhoneThread {
	private String id;
	private String name;
	private Type type;
	private List<UUID> participantIds;
	private List<PhoneMessage> messages;
	private int unreadCount;
	private boolean muted;

	private PhoneThread() {
		this.participantIds = new ArrayList<>();
		this.messages = new ArrayList<>();
	}

	private PhoneThread(String id, String name, Type type, List<UUID> participantIds) {
		this.id = id;
		this.name = name;
		this.type = type;
		// Copies into an ArrayList because sorted returns an unmodifiable list, while
		// participantIds() hands this list out for editing.
		this.participantIds = new ArrayList<>(participantIds);
		this.messages = new ArrayList<>();
	}

	public static PhoneThread direct(UUID first, UUID second, String name) {
		// If both UUIDs are equal, distinct leaves a single participant and the id is "dm:" plus
		// that one UUID.
		return new PhoneThread(directId(first, second), name, Type.DIRECT, sorted(List.of(first, second)));
	}

	public static PhoneThread group(String id, String name, List<UUID> participantIds) {
		return new PhoneThread(id, name, Type.GROUP, sorted(participantIds));
	}

	public static String directId(UUID first, UUID second) {
		return "dm:" + sorted(List.of(first, second)).stream().map(UUID::toString).collect(Collectors.joining(":"));
	}

	public static String groupId(List<UUID> participantIds) {
		return "group:" + sorted(participantIds).stream().map(UUID::toString).collect(Collectors.joining(":"));
	}

	/**
	 * Skips the first segment, which is the prefix, and parses every later segment. A single
	 * unparseable segment makes the whole result empty, as does a null or blank id. "dm:" alone
	 * splits to ["dm"] and also gives an empty list.
	 */
	public static List<UUID> participantIdsFromThreadId(String threadId) {
		if (threadId == null || threadId.isBlank()) {
			return List.of();
		}

		String[] parts = threadId.split(Pattern.quote(":"));
		List<UUID> ids = new ArrayList<>();
		for (int i = 1; i < parts.length; i++) {
			try {
				ids.add(UUID.fromString(parts[i]));
			} catch (IllegalArgumentException ignored) {
				return List.of();
			}
		}
		return sorted(ids);
	}

	private static List<UUID> sorted(List<UUID> ids) {
		// Orders by the string form rather than UUID.compareTo, so the list order matches the
		// order of the UUIDs in the id text.
		return ids.stream().distinct().sorted(Comparator.comparing(UUID::toString)).toList();
	}

	public String id() {
		return this.id;
	}

	public String name() {
		return this.name;
	}

	public Type type() {
		return this.type;
	}

	public List<UUID> participantIds() {
		// Recreates a null list, so callers always receive a mutable list that is the stored one.
		if (this.participantIds == null) {
			this.participantIds = new ArrayList<>();
		}
		return this.participantIds;
	}

	public List<PhoneMessage> messages() {
		if (this.messages == null) {
			this.messages = new ArrayList<>();
		}
		return this.messages;
	}

	public int unreadCount() {
		return this.unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		// Negative counts are clamped to 0.
		this.unreadCount = Math.max(0, unreadCount);
	}

	public boolean muted() {
		return this.muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public void addMessage(PhoneMessage message) {
		this.messages().add(message);
	}

	public Optional<PhoneMessage> latestMessage() {
		List<PhoneMessage> values = this.messages();
		// Means "last appended", not newest by any timestamp.
		return values.isEmpty() ? Optional.empty() : Optional.of(values.get(values.size() - 1));
	}

	public enum Type {
		DIRECT,
		GROUP
	}
}
