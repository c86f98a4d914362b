// Stand-in for Simple Voice Chat's EventRegistration: keeps each plugin listener and posts events to
// the listeners of the event's type.
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class EventRegistration {
    private final List<Listener<?>> listeners = new ArrayList<>();

    public <T> void registerEvent(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener<>(type, listener));
    }

    public void post(Object event) {
        listeners.forEach(listener -> listener.offer(event));
    }

    private record Listener<T>(Class<T> type, Consumer<T> consumer) {
        void offer(Object event) {
            if (type.isInstance(event)) {
                consumer.accept(type.cast(event));
            }
        }
    }
}
