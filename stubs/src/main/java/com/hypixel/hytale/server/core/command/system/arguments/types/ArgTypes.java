// Stand-in for the Hytale server, not the real one: the argument types, each a parser of one word.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import java.util.function.Function;

public final class ArgTypes {
    public static final Function<String, Integer> INTEGER = Integer::valueOf;

    private ArgTypes() {
    }
}
