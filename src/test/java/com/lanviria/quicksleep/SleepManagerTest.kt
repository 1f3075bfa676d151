/*
 * Exercises the night-skip logic mostly through direct calls to scheduleCheck. Each test loads a
 * plug-in, sets a zero skip delay and sets the clock to 23:00. Players are joined and put to bed
 * or woken through console lines. The tests then read the game time and each player's received
 * messages. Only the first test starts the plug-in and lets it check on its own.
 */
package com.lanviria.quicksleep

import com.hypixel.hytale.server.core.universe.PlayerRef
import com.hypixel.hytale.server.core.universe.Universe
import com.lanviria.quicksleep.config.PluginConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class SleepManagerTest {
    private lateinit var plugin: QuickSleepPlugin
    private lateinit var manager: SleepManager

    @BeforeEach
    fun setUp() {
        plugin = loadPlugin()
        // Set before the manager is built. Later tests change pluginConfig again and expect the
        // existing manager to use the new values.
        plugin.pluginConfig = PluginConfig(skipDelayMs = 0)
        manager = SleepManager(plugin)
        // Universe is a single shared instance whose clock keeps the last time set, so each test
        // puts it back at a night hour.
        plugin.executeCommand("time 23:00")
    }

    /**
     * Returns each name's PlayerRef in order, so a test can destructure the first player and read
     * its messages.
     */
    private fun join(vararg names: String): List<PlayerRef> = names.map {
        plugin.executeCommand("join $it")
        Universe.get().getPlayer(it)
    }

    @Test
    fun `the started plug-in skips the night when enough players lie in bed`() {
        // start puts the default 500 ms delay back in place of the zero set in setUp, as the first
        // expected message shows. The loop below polls every 100 ms for up to 5 seconds.
        plugin.start()
        // One of two players in bed is 50%, which meets the default share.
        val (alice) = join("Alice", "Bob")
        plugin.executeCommand("bed Alice")
        val until = System.currentTimeMillis() + 5000
        while (gameTime() != "07:00" && System.currentTimeMillis() < until) Thread.sleep(100)
        // Shut down before asserting, so no further check runs while the results are read.
        plugin.shutdown()
        assertEquals("07:00", gameTime())
        assertEquals(listOf("QuickSleep: Skipping night in 0.5 seconds...",
            "QuickSleep: Good morning! The night has been skipped."), alice.receivedMessages)
    }

    @Test
    fun `only 21 00 to 04 45 is night, and by day nothing is said`() {
        val (alice) = join("Alice")
        plugin.executeCommand("bed Alice")
        // 04:44 still counts as night and 04:45 does not, so night runs from 21:00 up to, but not
        // including, 04:45.
        for ((time, night) in listOf("21:00" to true, "04:44" to true, "04:45" to false, "12:00" to false)) {
            alice.receivedMessages.clear()
            plugin.executeCommand("time $time")
            // A fresh manager each round, so a skip done in one round does not hold back the next.
            SleepManager(plugin).scheduleCheck()
            // On a night time the skip jumps to 07:00. By day the time stays as set.
            assertEquals(if (night) "07:00" else time, gameTime(), time)
            assertEquals(night, alice.receivedMessages.isNotEmpty(), time)
        }
    }

    @Test
    fun `the required count is the rounded-up share, with a status line below it`() {
        val (alice) = join("Alice", "Bob", "Carol")
        plugin.executeCommand("bed Alice")
        // With 3 players at 50%, 3 × 0.5 = 1.5 rounds up to 2 needed. The second check, with
        // nothing changed, adds no new line, so the status is sent only once.
        manager.scheduleCheck()
        manager.scheduleCheck()
        assertEquals(listOf("QuickSleep: 1/3 players in bed (2 needed to skip night)"), alice.receivedMessages)
        // Bob makes 2 of 3, which is enough, and with a zero delay the skip happens within this
        // single check.
        plugin.executeCommand("bed Bob")
        manager.scheduleCheck()
        assertEquals("07:00", gameTime())
    }

    @Test
    fun `the night is skipped once the delay has passed, at once for 0`() {
        plugin.pluginConfig = PluginConfig(skipDelayMs = 300)
        val (alice) = join("Alice")
        plugin.executeCommand("bed Alice")
        // The first check announces the 300 ms delay. The second, still within it, neither skips
        // nor repeats the announcement.
        manager.scheduleCheck()
        manager.scheduleCheck()
        assertEquals("23:00", gameTime())
        assertEquals(listOf("QuickSleep: Skipping night in 0.3 seconds..."), alice.receivedMessages)
        // Sleeping the full delay lets the next check find that it has passed.
        Thread.sleep(300)
        manager.scheduleCheck()
        assertEquals("07:00", gameTime())

        plugin.pluginConfig = PluginConfig(skipDelayMs = 0)
        plugin.executeCommand("time 23:00")
        alice.receivedMessages.clear()
        // A new manager, so the earlier skip does not block this one. With a zero delay the
        // announcement gives no time, and the good-morning line follows in the same check.
        SleepManager(plugin).scheduleCheck()
        assertEquals(listOf("QuickSleep: Skipping night...", "QuickSleep: Good morning! The night has been skipped."),
            alice.receivedMessages)
    }

    @Test
    fun `after a skip the night is not skipped again until everyone has left bed`() {
        join("Alice")
        plugin.executeCommand("bed Alice")
        // This check skips to 07:00. Moving the clock back to 23:00 with Alice still in bed must
        // not skip again.
        manager.scheduleCheck()
        plugin.executeCommand("time 23:00")
        manager.scheduleCheck()
        assertEquals("23:00", gameTime())
        plugin.executeCommand("wake Alice")
        // The check while nobody is in bed lets the manager see the wake before Alice lies down
        // again. Only after that does the next bed and check skip once more.
        manager.scheduleCheck()
        plugin.executeCommand("bed Alice")
        manager.scheduleCheck()
        assertEquals("07:00", gameTime())
    }
}
