/*
 * Holds the plugin's settings as an immutable value and persists them as pretty-printed JSON in
 * config.json. Loading falls back to defaults when the file is missing or unreadable.
 */
package com.lanviria.quicksleep.config

import com.hypixel.hytale.server.core.plugin.JavaPlugin
import com.google.gson.GsonBuilder
import java.io.File
import java.util.logging.Level

data class PluginConfig(
    val sleepPercentage: Double = 0.5,
    val skipDelayMs: Long = 500,
    val broadcastMessages: Boolean = true,
    val sleepStartMessage: String = "&e%player% is now sleeping (%sleeping%/%required% players)",
    val nightSkippedMessage: String = "&aGood morning! The night has been skipped.",
    val excludeSpectators: Boolean = true
) {
    /**
     * Values edited by hand in the file are not range-checked on load, so callers use this view to
     * keep the fraction within 0.0 to 1.0.
     */
    val clampedSleepPercentage: Double
        get() = sleepPercentage.coerceIn(0.0, 1.0)

    fun save(plugin: JavaPlugin) {
        val configFile = getConfigFile(plugin)
        // Overwrites the whole file with the current object.
        configFile.writeText(gson.toJson(this))
    }

    companion object {
        private val gson = GsonBuilder().setPrettyPrinting().create()

        fun load(plugin: JavaPlugin): PluginConfig {
            val configFile = getConfigFile(plugin)

            // A missing file gets the defaults written out. A file that fails to parse is left
            // untouched while defaults are used in memory.
            return if (configFile.exists()) {
                try {
                    gson.fromJson(configFile.readText(), PluginConfig::class.java)
                } catch (e: Exception) {
                    plugin.logger.at(Level.WARNING).log("Failed to load config, using defaults: %s", e.message)
                    PluginConfig()
                }
            } else {
                PluginConfig().also { it.save(plugin) }
            }
        }

        private fun getConfigFile(plugin: JavaPlugin): File {
            // This relative path resolves against the server process's working directory, and the
            // folder is created on first access.
            val dataFolder = File("mods/QuickSleep")
            if (!dataFolder.exists()) {
                dataFolder.mkdirs()
            }
            return File(dataFolder, "config.json")
        }
    }
}
