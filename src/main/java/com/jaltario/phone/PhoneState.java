package com.jaltario.phone;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class PhoneState {
	private UUID ownerId;
	private String ownerName;
	private PhoneSettings settings;
	private List<PhoneNote> notes;
	private List<PhoneTodo> todos;
	private List<PhoneContact> contacts;
	private List<PhoneThread> threads;

	private PhoneState() {
		this.normalize();
	}

	private PhoneState(UUID ownerId, String ownerName) {
		this.ownerId = ownerId;
		this.ownerName = ownerName;
		this.normalize();
	}

	public static PhoneState defaults(UUID ownerId, String ownerName) {
		return new PhoneState(ownerId, ownerName);
	}

	/**
	 * Fills only the fields that are still null, so repeated calls keep existing data; the no-arg
	 * constructor relies on this to start with empty lists and default settings.
	 */
	public void normalize() {
		if (this.settings == null) {
			this.settings = new PhoneSettings();
		}
		if (this.notes == null) {
			this.notes = new ArrayList<>();
		}
		if (this.todos == null) {
			this.todos = new ArrayList<>();
		}
		if (this.contacts == null) {
			this.contacts = new ArrayList<>();
		}
		if (this.threads == null) {
			this.threads = new ArrayList<>();
		}
	}

	public UUID ownerId() {
		return this.ownerId;
	}

	public String ownerName() {
		return this.ownerName;
	}

	public PhoneSettings settings() {
		this.normalize();
		return this.settings;
	}

	public List<PhoneNote> notes() {
		this.normalize();
		return this.notes;
	}

	public List<PhoneTodo> todos() {
		this.normalize();
		return this.todos;
	}

	public List<PhoneContact> contacts() {
		this.normalize();
		return this.contacts;
	}

	public List<PhoneThread> threads() {
		this.normalize();
		return this.threads;
	}

	public Optional<PhoneThread> thread(String id) {
		return this.threads().stream().filter(thread -> thread.id().equals(id)).findFirst();
	}

	/**
	 * Drops every thread with the same id before appending, so a replaced thread moves to the end
	 * of the list and earlier duplicates collapse into one.
	 */
	public void upsertThread(PhoneThread thread) {
		this.threads().removeIf(existing -> existing.id().equals(thread.id()));
		this.threads().add(thread);
	}
}
