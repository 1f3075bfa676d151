// Stand-in for the Hytale server, not the real one: hands each dispatched event to the listeners of its type.
package com.hypixel.hytale.server.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistry {
    private static final EventRegistry INSTANCE = new EventRegistry();

    private final List<Map.Entry<Class<?>, Consumer<Object>>> listeners = new CopyOnWriteArrayList<>();

    public static EventRegistry get() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, Consumer<T> listener) {
        listeners.add(Map.entry(type, event -> listener.accept(type.cast(event))));
    }

    public void dispatch(Object event) {
        listeners.stream().filter(entry -> entry.getKey().isInstance(event)).forEach(entry -> entry.getValue().accept(event));
    }
}
