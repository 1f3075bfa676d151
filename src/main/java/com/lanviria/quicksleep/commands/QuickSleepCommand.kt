/*
 * Implements the /quicksleep command tree for viewing and changing sleep settings at runtime. The
 * root command prints the current settings and usage. Percentage and delay each build an edited
 * copy of the immutable config, assign it back to plugin.pluginConfig and write it to disk
 * straight away. Reload asks the plugin to re-read the file and then echoes the result.
 */
package com.lanviria.quicksleep.commands

import com.hypixel.hytale.server.core.Message
import com.hypixel.hytale.server.core.command.system.CommandContext
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase
import com.lanviria.quicksleep.QuickSleepPlugin
import com.lanviria.quicksleep.config.PluginConfig
import java.util.logging.Level

class QuickSleepCommand(private val plugin: QuickSleepPlugin) :
    CommandBase("quicksleep", "QuickSleep configuration commands") {

    /**
     * Registering the subcommands makes "/quicksleep percentage", "delay" and "reload" dispatch to
     * them, while bare "/quicksleep" falls through to executeSync below.
     */
    init {
        addSubCommand(PercentageCommand(plugin))
        addSubCommand(DelayCommand(plugin))
        addSubCommand(ReloadCommand(plugin))
    }

    override fun executeSync(context: CommandContext) {
        val config = plugin.pluginConfig
        context.sendMessage(Message.raw("=== QuickSleep Settings ==="))
        // The clamped fraction is scaled and truncated, so 0.333 shows as 33% and an out-of-range
        // 1.7 from the file shows as 100%.
        context.sendMessage(Message.raw("Sleep percentage: ${(config.clampedSleepPercentage * 100).toInt()}%"))
        context.sendMessage(Message.raw("Skip delay: ${config.skipDelayMs}ms"))
        context.sendMessage(Message.raw("Broadcast messages: ${config.broadcastMessages}"))
        context.sendMessage(Message.raw(""))
        context.sendMessage(Message.raw("Commands:"))
        context.sendMessage(Message.raw("  /quicksleep percentage <0-100> - Set required sleep %"))
        context.sendMessage(Message.raw("  /quicksleep delay <ms> - Set skip delay (0 = instant)"))
        context.sendMessage(Message.raw("  /quicksleep reload - Reload config from file"))
    }

    class PercentageCommand(private val plugin: QuickSleepPlugin) :
        CommandBase("percentage", "Set the required sleep percentage") {

        private val valueArg: RequiredArg<Int> = withRequiredArg(
            "value",
            "Percentage (0-100)",
            ArgTypes.INTEGER
        )

        override fun executeSync(context: CommandContext) {
            // Out-of-range input is clamped rather than rejected, so 150 becomes 100 and -5
            // becomes 0; 75 then yields 0.75.
            val value = valueArg.get(context).coerceIn(0, 100)
            val percentage = value / 100.0

            // The config is immutable, so the change is applied by copying and reassigning; saving
            // after the assignment writes the new values.
            plugin.pluginConfig = plugin.pluginConfig.copy(sleepPercentage = percentage)
            plugin.pluginConfig.save(plugin)

            context.sendMessage(Message.raw("Sleep percentage set to $value%"))
            // The template produces text such as "75%%", and the logger's format step turns the
            // doubled sign into a single "%".
            plugin.logger.at(Level.INFO).log("Sleep percentage changed to $value%% by %s", context.sender().displayName)
        }
    }

    class DelayCommand(private val plugin: QuickSleepPlugin) :
        CommandBase("delay", "Set the delay before skipping night") {

        private val valueArg: RequiredArg<Int> = withRequiredArg(
            "ms",
            "Delay in milliseconds (0 = instant)",
            ArgTypes.INTEGER
        )

        override fun executeSync(context: CommandContext) {
            // Negative delays are raised to 0, which means an instant skip.
            val value = valueArg.get(context).coerceAtLeast(0)

            plugin.pluginConfig = plugin.pluginConfig.copy(skipDelayMs = value.toLong())
            plugin.pluginConfig.save(plugin)

            if (value == 0) {
                context.sendMessage(Message.raw("Skip delay set to instant (0ms)"))
            } else {
                // Dividing by 1000.0 keeps the fraction, so 1500 shows as 1.5 seconds.
                context.sendMessage(Message.raw("Skip delay set to ${value}ms (${value / 1000.0} seconds)"))
            }
            plugin.logger.at(Level.INFO).log("Skip delay changed to %dms by %s", value, context.sender().displayName)
        }
    }

    class ReloadCommand(private val plugin: QuickSleepPlugin) :
        CommandBase("reload", "Reload configuration from file") {

        override fun executeSync(context: CommandContext) {
            // Only the reloaded percentage and delay are echoed, not the broadcast flag.
            plugin.reloadConfig()
            val config = plugin.pluginConfig
            context.sendMessage(Message.raw("QuickSleep configuration reloaded!"))
            context.sendMessage(Message.raw("  Sleep percentage: ${(config.clampedSleepPercentage * 100).toInt()}%"))
            context.sendMessage(Message.raw("  Skip delay: ${config.skipDelayMs}ms"))
        }
    }
}
