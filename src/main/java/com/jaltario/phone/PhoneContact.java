/*
 * One stored contact: its id, display name, and favorite, muted and blocked flags.
 */
package com.jaltario.phone;

import java.util.UUID;

public record PhoneContact(UUID id, String name, boolean favorite, boolean muted, boolean blocked) {
}
