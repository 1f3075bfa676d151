package com.lanviria.quicksleep

import com.hypixel.hytale.server.core.HytaleServer
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource
import com.hypixel.hytale.server.core.universe.Universe
import java.io.File
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Empties the stand-in server and the config folder, then loads the plug-in as the server does. */
fun loadPlugin(): QuickSleepPlugin {
    // The universe is a static singleton, so players from earlier tests stay until removed here.
    Universe.get().players.forEach { Universe.get().removePlayer(it) }
    // With no file, the plug-in starts from its default config.
    File("mods/QuickSleep/config.json").delete()
    return HytaleServer.load(QuickSleepPlugin::class.java.classLoader) as QuickSleepPlugin
}

fun gameTime(): String = Universe.get().defaultWorld.entityStore.store
    .getResource(WorldTimeResource.getResourceType()).gameDateTime.toLocalTime().toString()

/** The plug-in's log lines from now on, FINE included. */
fun capturedLog(): List<String> {
    val lines = mutableListOf<String>()
    // Each call adds another handler, and every handler stays attached for the rest of the run.
    Logger.getLogger(QuickSleepPlugin::class.java.name).apply { level = Level.FINE }.addHandler(object : Handler() {
        override fun publish(record: LogRecord) {
            lines.add(record.message)
        }

        override fun flush() {}

        override fun close() {}
    })
    return lines
}
