// Stand-in for the Hytale server, not the real one: a command argument that must be given.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import java.util.function.Function;

public class RequiredArg<T> {
    private final String name;
    private final Function<String, T> type;

    public RequiredArg(String name, Function<String, T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /** Throws when the word is not of the argument's type. */
    public T parse(String word) {
        return type.apply(word);
    }

    @SuppressWarnings("unchecked")
    public T get(CommandContext context) {
        return (T) context.getValue(this);
    }
}
