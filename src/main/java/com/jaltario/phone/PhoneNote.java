/*
 * A note with its id, title, body and last update time.
 */
package com.jaltario.phone;

import java.time.Instant;

public record PhoneNote(String id, String title, String body, Instant updatedAt) {
}
