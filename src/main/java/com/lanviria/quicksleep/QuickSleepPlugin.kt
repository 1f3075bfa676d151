/*
 * Entry point of a server plugin that loads the sleep configuration, builds a SleepManager and
 * then calls its scheduleCheck once per second from a single background thread. The order in start
 * matters: the config is loaded before the SleepManager is built, and the manager is built before
 * the repeating task begins, so no tick runs before sleepManager is assigned. A QuickSleepCommand
 * is also registered, and two helpers let other code run server commands through an in-memory
 * sender. Shutdown stops the timer before it shuts down the manager.
 */
package com.lanviria.quicksleep

import com.hypixel.hytale.server.core.Message
import com.hypixel.hytale.server.core.command.system.CommandManager
import com.hypixel.hytale.server.core.command.system.CommandSender
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent
import com.hypixel.hytale.server.core.plugin.JavaPlugin
import com.hypixel.hytale.server.core.plugin.JavaPluginInit
import com.lanviria.quicksleep.commands.QuickSleepCommand
import com.lanviria.quicksleep.config.PluginConfig
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.logging.Level

class QuickSleepPlugin(init: JavaPluginInit) : JavaPlugin(init) {

    /**
     * Replaced as a whole by reloadConfig, so code that reads it later sees the new object.
     */
    lateinit var pluginConfig: PluginConfig

    lateinit var sleepManager: SleepManager
        private set

    private lateinit var scheduler: ScheduledExecutorService

    companion object {
        /**
         * Set in the init block, so it is available once the constructor has run, before start is
         * called.
         */
        lateinit var instance: QuickSleepPlugin
            private set
    }

    val pluginVersion: String
        get() = manifest?.version?.toString() ?: "1.0.0"

    init {
        instance = this
    }

    override fun start() {
        logger.at(Level.INFO).log("Enabling QuickSleep Plugin...")

        // Load configuration
        pluginConfig = PluginConfig.load(this)
        // The value is a fraction, so 0.5 is logged as "50%", and %% prints a literal percent
        // sign.
        logger.at(Level.INFO).log("Sleep percentage set to %.0f%%", pluginConfig.clampedSleepPercentage * 100)

        // Initialize scheduler
        scheduler = Executors.newSingleThreadScheduledExecutor()

        // Initialize sleep manager
        sleepManager = SleepManager(this)

        // Register event listeners
        registerListeners()

        // Register commands
        registerCommands()

        // Start the sleep check scheduler (checks every second)
        scheduler.scheduleAtFixedRate({
            // Exceptions are caught inside the task because one that escaped a scheduleAtFixedRate
            // task would cancel every later run. The first run starts after 1 second and then
            // repeats every second.
            try {
                sleepManager.scheduleCheck()
            } catch (e: Exception) {
                logger.at(Level.WARNING).log("Error scheduling sleep check: %s", e.message)
            }
        }, 1, 1, TimeUnit.SECONDS)

        logger.at(Level.INFO).log("QuickSleep Plugin enabled!")
    }

    override fun shutdown() {
        logger.at(Level.INFO).log("Disabling QuickSleep Plugin...")

        // Shutdown scheduler
        scheduler.shutdown()
        // Waits up to one second for a tick in progress to finish and interrupts it otherwise,
        // before the manager is shut down.
        try {
            if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                scheduler.shutdownNow()
            }
        } catch (e: InterruptedException) {
            scheduler.shutdownNow()
        }

        // Clean up sleep manager
        sleepManager.shutdown()

        logger.at(Level.INFO).log("QuickSleep Plugin disabled!")
    }

    private fun registerListeners() {
        // Register player disconnect event
        eventRegistry.register(PlayerDisconnectEvent::class.java) { event ->
            val playerRef = event.playerRef
            // The listener only logs at FINE level and changes no sleep state.
            logger.at(Level.FINE).log("Player %s disconnected", playerRef.username)
        }

        logger.at(Level.INFO).log("Event listeners registered")
    }

    private fun registerCommands() {
        commandRegistry.registerCommand(QuickSleepCommand(this))
        logger.at(Level.INFO).log("Commands registered")
    }

    /**
     * Execute a command as the console sender.
     */
    fun executeCommand(command: String) {
        // A new sender is built on each call, and its replies go only to the log.
        try {
            // Create a console command sender
            val consoleSender = object : CommandSender {
                override fun sendMessage(message: Message) {
                    logger.at(Level.INFO).log("[Command] %s", message.rawText)
                }

                override fun getDisplayName(): String = "QuickSleep"
                override fun getUuid(): UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
                override fun hasPermission(permission: String): Boolean = true
                override fun hasPermission(permission: String, defaultValue: Boolean): Boolean = true
            }

            // Execute the command
            CommandManager.get().handleCommand(consoleSender, command)
            // Logged whenever handleCommand returns, even if the command reported a failure; only
            // thrown exceptions reach the catch.
            logger.at(Level.INFO).log("Executed command: %s", command)
        } catch (e: Exception) {
            logger.at(Level.SEVERE).log("Failed to execute command '%s': %s", command, e.message)
        }
    }

    /**
     * Execute a command as the console sender and capture the output.
     * Returns the raw text of the messages sent to the sender during execution.
     */
    fun executeCommandWithOutput(command: String): List<String> {
        // Collects the raw text of every message sent to the sender while handleCommand runs, and
        // skips messages whose rawText is null.
        val outputs = mutableListOf<String>()
        try {
            val consoleSender = object : CommandSender {
                override fun sendMessage(message: Message) {
                    message.rawText?.let {
                        outputs.add(it)
                        logger.at(Level.INFO).log("[CommandOutput] %s", it)
                    }
                }
                override fun getDisplayName(): String = "QuickSleep"
                override fun getUuid(): UUID = UUID.fromString("00000000-0000-0000-0000-000000000000")
                override fun hasPermission(permission: String): Boolean = true
                override fun hasPermission(permission: String, defaultValue: Boolean): Boolean = true
            }

            CommandManager.get().handleCommand(consoleSender, command)
        } catch (e: Exception) {
            // After a failure the list still holds any messages captured before the exception, so
            // the caller may get a partial or empty result.
            logger.at(Level.WARNING).log("Failed to execute command '%s': %s", command, e.message)
        }
        return outputs
    }

    /**
     * Reload configuration from file.
     */
    fun reloadConfig() {
        // Only the config object is replaced; the SleepManager and scheduler already running are
        // kept.
        pluginConfig = PluginConfig.load(this)
        logger.at(Level.INFO).log("Configuration reloaded. Sleep percentage: %.0f%%",
            pluginConfig.clampedSleepPercentage * 100)
    }
}
