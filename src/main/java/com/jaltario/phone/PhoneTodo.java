package com.jaltario.phone;

import java.time.Instant;

public record PhoneTodo(
	String id,
	String title,
	boolean done,
	Instant updatedAt
) {
}
