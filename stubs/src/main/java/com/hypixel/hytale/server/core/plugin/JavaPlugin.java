// Stand-in for the Hytale server, not the real one: the base class of a plug-in.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.event.EventRegistry;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class JavaPlugin {
    private final JavaPluginInit init;
    private final PluginLogger logger;

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
        this.logger = new PluginLogger(Logger.getLogger(getClass().getName()));
    }

    public PluginLogger getLogger() {
        return logger;
    }

    public EventRegistry getEventRegistry() {
        return EventRegistry.get();
    }

    public CommandManager getCommandRegistry() {
        return CommandManager.get();
    }

    public PluginManifest getManifest() {
        return init.getManifest();
    }

    public abstract void start();

    public abstract void shutdown();

    /** Logs printf-style onto java.util.logging: logger.at(level).log(format, args). */
    public static final class PluginLogger {
        private final Logger logger;

        PluginLogger(Logger logger) {
            this.logger = logger;
        }

        public Entry at(Level level) {
            return (format, args) -> logger.log(level, () -> String.format(format, args));
        }

        public interface Entry {
            void log(String format, Object... args);
        }
    }
}
