package com.lanviria.quicksleep

import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSleep
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSomnolence
import com.hypixel.hytale.component.ComponentType
import com.hypixel.hytale.component.ResourceType
import com.hypixel.hytale.server.core.Message
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource
import com.hypixel.hytale.server.core.universe.PlayerRef
import com.hypixel.hytale.server.core.universe.Universe
import com.hypixel.hytale.server.core.universe.world.World
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import kotlin.math.ceil

/**
 * Manages player sleep state tracking and night skipping logic.
 */
class SleepManager(private val plugin: QuickSleepPlugin) {

    // Lazily resolved component and resource types
    companion object {
        // Night time configuration: 21:00 → 04:45
        const val NIGHT_START_HOUR = 21  // 9 PM
        const val NIGHT_END_HOUR = 4     // 4 AM
        const val NIGHT_END_MINUTE = 45  // :45

        /**
         * Resolved on first use rather than at class load.
         */
        private val somnolenceType: ComponentType<EntityStore, PlayerSomnolence> by lazy {
            PlayerSomnolence.getComponentType()
        }
        private val timeResourceType: ResourceType<EntityStore, WorldTimeResource> by lazy {
            WorldTimeResource.getResourceType()
        }

        // Regex for stripping any remaining color codes from config
        private val COLOR_CODE_REGEX = Regex("&[0-9a-fk-or]")
    }

    // Cached UUIDs of players currently sleeping (for efficient comparison)
    private val currentlySleepingPlayers: MutableSet<UUID> = ConcurrentHashMap.newKeySet()

    // Reusable set for UUID filtering (avoid allocating new set each check)
    private val tempUuidSet: HashSet<UUID> = HashSet()

    // Delay timer tracking
    private var thresholdReachedTime: Long = 0L
    private var thresholdAnnounced: Boolean = false

    // Track if night was already skipped this sleep session
    private var nightAlreadySkipped: Boolean = false

    // Atomic flag to prevent overlapping checks (safer than boolean)
    private val checkInProgress = AtomicBoolean(false)

    /**
     * Schedules a check of sleeping players on the default world, which may skip the night.
     */
    fun scheduleCheck() {
        // Prevent overlapping checks with atomic compare-and-set
        if (!checkInProgress.compareAndSet(false, true)) {
            // A check is already pending, so this request is ignored.
            return
        }
        
        try {
            val world = Universe.get().defaultWorld
            if (world != null) {
                world.execute {
                    try {
                        checkSleepingPlayers()
                    } finally {
                        // Runs on the world thread, so the flag is released only once the queued
                        // check has finished. Checks requested while one is queued or running are
                        // dropped, not deferred.
                        checkInProgress.set(false)
                    }
                }
            } else {
                checkInProgress.set(false)
            }
        } catch (e: Exception) {
            checkInProgress.set(false)
            plugin.logger.at(Level.WARNING).log("Error scheduling sleep check: %s", e.message)
        }
    }

    /**
     * Checks how many players are sleeping and whether to skip the night.
     */
    private fun checkSleepingPlayers() {
        val universe = Universe.get()
        val world = universe.defaultWorld
        val allPlayers = universe.players

        if (allPlayers.isEmpty() || world == null) return // No players or no world

        val eligiblePlayers = getEligiblePlayers(allPlayers)
        val playersInBed = getPlayersInBed(allPlayers)

        // Collect UUIDs of players in bed once for tracking
        val playersInBedUuids = playersInBed.map { it.uuid }.toSet()
        val totalCount = eligiblePlayers.size
        val sleepingCount = playersInBed.size

        // An empty world leaves all session state untouched.
        if (totalCount == 0) return

        // Reset when nobody is in bed
        if (sleepingCount == 0) {
            // This reset runs before the nightAlreadySkipped check. The skip flag clears only once
            // every player has left bed, which stops a second skip while the same sleepers stay in
            // bed.
            nightAlreadySkipped = false
            thresholdReachedTime = 0L
            thresholdAnnounced = false
            currentlySleepingPlayers.clear()
            return
        }

        // If night was already skipped this session, just track who's sleeping
        if (nightAlreadySkipped) {
            // No announcement or skip happens while the flag is set. Only the cache is kept
            // current.
            updateSleepingPlayersIfChanged(playersInBedUuids)
            return
        }

        // Clear bed tracking when not night
        if (!isNightTime()) {
            if (currentlySleepingPlayers.isNotEmpty()) {
                plugin.logger.at(Level.FINE).log("Not nighttime - clearing bed tracking")
                currentlySleepingPlayers.clear()
                thresholdReachedTime = 0L
                thresholdAnnounced = false
            }
            return
        }

        val percentage = plugin.pluginConfig.clampedSleepPercentage
        // Rounds up and never asks for fewer than one sleeper. With 5 players at 0.5, ceil(2.5) =
        // 3 are needed. At 0.0 one is still needed.
        val requiredPlayers = ceil(totalCount * percentage).toInt().coerceAtLeast(1)

        // Find newly sleeping players (players in bed not in our cached list)
        val newSleepingUuids = playersInBedUuids.filter { !currentlySleepingPlayers.contains(it) }
        
        val currentTime = System.currentTimeMillis()
        val thresholdMet = sleepingCount >= requiredPlayers

        // Handle new player entering with threshold not yet met
        if (newSleepingUuids.isNotEmpty() && !thresholdMet) {
            // Announced only when a new sleeper arrives and the threshold is still unmet. Reaching
            // the threshold gets its own message below.
            val statusMessage = "QuickSleep: $sleepingCount/$totalCount players in bed " +
                    "($requiredPlayers needed to skip night)"
            plugin.executeCommand("say $statusMessage")
        }

        // Update tracked sleeping players if changed
        updateSleepingPlayersIfChanged(playersInBedUuids)

        if (thresholdMet) {
            val skipDelay = plugin.pluginConfig.skipDelayMs.coerceAtLeast(0L)
            
            // Start the delay timer when the threshold is first reached
            if (thresholdReachedTime == 0L) {
                // 0 marks that the timer has not started, so any nonzero value means it is
                // running.
                thresholdReachedTime = currentTime

                if (!thresholdAnnounced) {
                    val delayCommand = if (skipDelay > 0) {
                        // For example, 3000 ms is shown as "3.0". The decimal separator follows
                        // the default locale.
                        val seconds = skipDelay / 1000.0
                        "say QuickSleep: Skipping night in ${String.format("%.1f", seconds)} seconds..."
                    } else {
                        "say QuickSleep: Skipping night..."
                    }
                    plugin.executeCommand(delayCommand)
                    thresholdAnnounced = true
                }
            }

            val elapsed = currentTime - thresholdReachedTime
            // The delay is checked only when a check is scheduled. The skip happens on the first
            // check at or after the delay, and on the same check when the delay is 0.
            if (elapsed >= skipDelay) {
                skipNight()
                nightAlreadySkipped = true
                thresholdReachedTime = 0L
                thresholdAnnounced = false
            }
        } else {
            // Reset if threshold fell below required
            if (thresholdReachedTime != 0L) {
                // Dropping below the threshold restarts the full delay the next time it is met.
                thresholdReachedTime = 0L
                thresholdAnnounced = false
            }
        }
    }

    private fun updateSleepingPlayersIfChanged(newSet: Set<UUID>) {
        // When the sizes are equal, containsAll proves the sets are equal. The cache is rewritten
        // only on a real change.
        if (currentlySleepingPlayers.size != newSet.size || !currentlySleepingPlayers.containsAll(newSet)) {
            currentlySleepingPlayers.clear()
            currentlySleepingPlayers.addAll(newSet)
        }
    }

    /**
     * Gets all players in the current world who are eligible to sleep.
     */
    private fun getEligiblePlayers(allPlayers: List<PlayerRef>): List<PlayerRef> {
        val world = Universe.get().defaultWorld ?: return emptyList()

        val worldPlayers = world.playerRefs

        // Reuse cached set instead of allocating new one
        tempUuidSet.clear()
        // The set is shared across calls, so its contents are valid only during this call.
        worldPlayers.forEach { tempUuidSet.add(it.uuid) }

        val playersInWorld = allPlayers.filter { tempUuidSet.contains(it.uuid) }
        // Spectator check can be added here if needed
        return if (plugin.pluginConfig.excludeSpectators) playersInWorld else playersInWorld
    }

    /**
     * Gets only the players who are currently sleeping in beds.
     */
    private fun getPlayersInBed(allPlayers: List<PlayerRef>): List<PlayerRef> {
        return allPlayers.filter { isPlayerInBed(it) }
    }

    /**
     * Checks if a player is currently sleeping in a bed.
     */
    private fun isPlayerInBed(player: PlayerRef): Boolean {
        return try {
            val world = Universe.get().defaultWorld
            
            if (world == null) {
                false
            } else {
                // Verify player is in current world
                val playersInWorld = world.playerRefs
                // Players outside the default world are never counted as sleeping, which matches
                // the eligible count.
                if (playersInWorld.none { it.uuid == player.uuid }) {
                    false
                } else {
                    // Primary method: via PlayerRef component
                    val component = player.getComponent(somnolenceType)
                    if (component != null) {
                        // Any state other than FullyAwake counts as in bed. A null state counts as
                        // awake.
                        component.sleepState?.let { state ->
                            state !is PlayerSleep.FullyAwake
                        } ?: false
                    } else {
                        // Fallback: via Holder
                        val holder = player.holder
                        if (holder != null) {
                            val holderComponent = holder.getComponent(somnolenceType)
                            if (holderComponent != null) {
                                holderComponent.sleepState?.let { state ->
                                    state !is PlayerSleep.FullyAwake
                                } ?: false
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    }
                }
            }
        } catch (e: Exception) {
            plugin.logger.at(Level.FINE).log(
                "Could not check bed state for %s: %s",
                player.username,
                e.message
            )
            // Any lookup failure counts the player as awake. It is logged only at FINE.
            false
        }
    }

    /**
     * Skips the night by announcing it and setting the time to day.
     */
    private fun skipNight() {
        // Announce night skip
        plugin.executeCommand("say QuickSleep: Good morning! The night has been skipped.")
        
        // Set time to day
        plugin.executeCommand("time day")
    }

    /**
     * Broadcasts the configured sleep start message with its placeholders filled in.
     */
    private fun broadcastSleepMessage(playerName: String, sleepingCount: Int, requiredPlayers: Int) {
        val message = plugin.pluginConfig.sleepStartMessage
            .replace("%player%", playerName)
            .replace("%sleeping%", sleepingCount.toString())
            .replace("%required%", requiredPlayers.toString())
        broadcastMessage(message)
    }

    /**
     * Broadcasts the configured night skipped message.
     */
    private fun broadcastNightSkipped() {
        broadcastMessage(plugin.pluginConfig.nightSkippedMessage)
    }

    /**
     * Broadcasts a message to all players using Message.raw().
     * Strips any remaining color codes from the message.
     */
    private fun broadcastMessage(message: String) {
        val cleanMessage = stripColorCodes(message)
        try {
            // One message object is built and sent to every recipient.
            val hytaleMessage = Message.raw(cleanMessage)
            // Sends to every player in the universe, not only those in the default world. An
            // exception stops delivery to the remaining players.
            for (player in Universe.get().players) {
                player.sendMessage(hytaleMessage)
            }
        } catch (e: Exception) {
            plugin.logger.at(Level.WARNING).log("Failed to broadcast message: %s", e.message)
        }
    }
    
    /**
     * Strips any color codes (&X format) from a message.
     */
    private fun stripColorCodes(message: String): String = message.replace(COLOR_CODE_REGEX, "")

    /**
     * Checks if it's currently nighttime (21:00 - 04:45) using actual game time.
     * Night cycle configuration: 21:00 → 04:45
     * @return true if current time is within the night range
     */
    private fun isNightTime(): Boolean {
        try {
            val world = Universe.get().defaultWorld
            if (world == null) {
                return false
            }

            // Get the world's time resource via EntityStore
            val timeResource = world.entityStore.store.getResource(timeResourceType)
            
            // Get current game time (in-game time, not real time)
            val gameDateTime = timeResource.gameDateTime
            val hour = gameDateTime.hour
            val minute = gameDateTime.minute
            
            // Night is from 21:00 to 04:45
            // Check for: hour >= 21 (night start), hour < 4 (middle of night), or hour == 4 && minute < 45 (end of night)
            val isNight = hour >= NIGHT_START_HOUR || 
                          hour < NIGHT_END_HOUR || 
                          (hour == NIGHT_END_HOUR && minute < NIGHT_END_MINUTE)
            
            plugin.logger.at(Level.FINE).log(
                "Time check: %d:%02d, isNight=%s (night is %d:00-%d:%02d)",
                hour, minute, isNight, NIGHT_START_HOUR, NIGHT_END_HOUR, NIGHT_END_MINUTE
            )
            
            return isNight
        } catch (e: Exception) {
            plugin.logger.at(Level.WARNING).log("Error checking time: %s", e.message)
            // A failed time lookup counts as daytime, so the night is never skipped on error.
            return false
        }
    }

    /**
     * Cleans up resources.
     */
    fun shutdown() {
        // Leaves checkInProgress as it is. A check already queued on the world can still run after
        // this.
        currentlySleepingPlayers.clear()
        nightAlreadySkipped = false
        thresholdReachedTime = 0L
        thresholdAnnounced = false
    }
}
