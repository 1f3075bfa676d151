/*
 * Drives the plug-in end to end through console lines. Each test gets a freshly loaded and started
 * plug-in, with the config file deleted beforehand by loadPlugin, and shuts it down afterwards.
 * Commands go through console, which returns the lines sent back. The tests check both those
 * replies and the JSON written to mods/QuickSleep/config.json. Log lines are read through
 * capturedLog, which must be attached before the action that logs.
 */
package com.lanviria.quicksleep

import com.lanviria.quicksleep.config.PluginConfig
import java.io.File
import java.util.concurrent.ExecutorService
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class QuickSleepPluginTest {
    /**
     * Read back after each change, so the tests see what reached the disk and not only the config
     * held in memory.
     */
    private val configFile = File("mods/QuickSleep/config.json")
    private lateinit var plugin: QuickSleepPlugin

    @BeforeEach
    fun start() {
        plugin = loadPlugin()
        plugin.start()
    }

    @AfterEach
    fun stop() {
        plugin.shutdown()
    }

    private fun console(line: String) = plugin.executeCommandWithOutput(line)

    @Test
    fun `start writes the default config and registers quicksleep, shutdown stops the scheduler`() {
        assertEquals(PluginConfig(), PluginConfig.load(plugin))
        assertTrue(configFile.readText().contains("\"skipDelayMs\": 500"))
        assertEquals("=== QuickSleep Settings ===", console("/quicksleep").first())
        // Shut down inside the test so the scheduler's state can be read before stop runs.
        plugin.shutdown()
        // The scheduler field is private, so it is reached by reflection. isTerminated is true
        // only once every task has finished after shutdown.
        val scheduler = QuickSleepPlugin::class.java.getDeclaredField("scheduler")
            .apply { isAccessible = true }.get(plugin) as ExecutorService
        assertTrue(scheduler.isTerminated)
    }

    @Test
    fun `quicksleep shows the settings and the commands`() {
        val lines = console("quicksleep")
        // subList(1, 4) skips the header line and takes the three setting lines, with the defaults
        // shown as 50% and 500ms.
        assertEquals(listOf("Sleep percentage: 50%", "Skip delay: 500ms", "Broadcast messages: true"), lines.subList(1, 4))
        assertEquals("  /quicksleep reload - Reload config from file", lines.last())
    }

    @Test
    fun `percentage is saved and clamped to 0-100`() {
        assertEquals(listOf("Sleep percentage set to 75%"), console("quicksleep percentage 75"))
        assertTrue(configFile.readText().contains("\"sleepPercentage\": 0.75"))
        // 150 is clamped to 100 and held as the fraction 1.0, just as 75 was written as 0.75.
        assertEquals(listOf("Sleep percentage set to 100%"), console("quicksleep percentage 150"))
        assertEquals(1.0, plugin.pluginConfig.sleepPercentage)
        // Below the range, -5 is clamped to 0 and written as 0.0.
        console("quicksleep percentage -5")
        assertTrue(configFile.readText().contains("\"sleepPercentage\": 0.0"))
    }

    @Test
    fun `delay is saved, negatives become instant`() {
        // The delay is also shown in seconds: 1500 / 1000 = 1.5.
        assertEquals(listOf("Skip delay set to 1500ms (1.5 seconds)"), console("quicksleep delay 1500"))
        assertTrue(configFile.readText().contains("\"skipDelayMs\": 1500"))
        // A negative delay is saved as 0, which the reply calls instant.
        assertEquals(listOf("Skip delay set to instant (0ms)"), console("quicksleep delay -3"))
        assertTrue(configFile.readText().contains("\"skipDelayMs\": 0"))
    }

    @Test
    fun `a missing or non-numeric argument gets a reply and changes nothing`() {
        // With no word after percentage, the word count differs from the one required argument, so
        // CommandBase.run answers with the usage line built from the path and the argument name.
        assertEquals(listOf("Usage: /quicksleep percentage <value> - Set the required sleep percentage"),
            console("quicksleep percentage"))
        // abc cannot be parsed as the <ms> argument, so the reply comes before the command body
        // runs, and the config stays at its defaults.
        assertEquals(listOf("Invalid value for <ms>: abc"), console("quicksleep delay abc"))
        assertEquals(PluginConfig(), plugin.pluginConfig)
    }

    @Test
    fun `reload reads a hand-edited file, above 100 percent as 100, and a broken one as the defaults`() {
        // A fraction of 1.5 is reported as 100% after reload, the same clamp the percentage
        // command applies.
        configFile.writeText("{\"sleepPercentage\": 1.5, \"skipDelayMs\": 250}")
        assertEquals(listOf("QuickSleep configuration reloaded!", "  Sleep percentage: 100%", "  Skip delay: 250ms"),
            console("quicksleep reload"))
        // Attached before the broken file is read, so the warning is captured.
        val log = capturedLog()
        // The file is not valid JSON, so the reload falls back to the default PluginConfig and
        // logs a line starting Failed to load config.
        configFile.writeText("{ broken")
        console("quicksleep reload")
        assertEquals(PluginConfig(), plugin.pluginConfig)
        assertTrue(log.any { it.startsWith("Failed to load config, using defaults") })
    }

    @Test
    fun `a player leaving is logged at FINE`() {
        // capturedLog lowers the logger to FINE. At the default INFO level the disconnect line
        // would be dropped.
        val log = capturedLog()
        console("join Alice")
        // leave removes the player, and Universe.removePlayer then dispatches a
        // PlayerDisconnectEvent, which the logged line answers.
        console("leave Alice")
        assertTrue(log.contains("Player Alice disconnected"))
    }

    @Test
    fun `console commands run and return what they sent back`() {
        val log = capturedLog()
        // executeCommand returns no output, so its effect is checked through gameTime and the log.
        plugin.executeCommand("time 23:00")
        assertEquals("23:00", gameTime())
        assertTrue(log.contains("Executed command: time 23:00"))
        // time day moves the clock to the next 07:00. Since 07:00 on the same day is before 23:00,
        // it lands on the following day.
        assertEquals(listOf("Game time set to 07:00"), console("time day"))
    }
}
