// Stand-in for the Hytale server, not the real one: runs console and plug-in command lines.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSleep;
import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSomnolence;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandManager {
    private static final CommandManager INSTANCE = new CommandManager();

    private final Map<String, CommandBase> commands = new ConcurrentHashMap<>();

    public static CommandManager get() {
        return INSTANCE;
    }

    public void registerCommand(CommandBase command) {
        commands.put(command.getName(), command);
    }

    /**
     * Runs one line: the server's own say and time, the stand-in's join, leave, bed and wake
     * (what real players and the clock would do), else a registered command.
     */
    public void handleCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        String name = words[0];
        String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
        Universe universe = Universe.get();
        switch (name) {
            case "say" -> {
                System.out.println("[Server] " + rest);
                universe.getPlayers().forEach(player -> player.sendMessage(Message.raw(rest)));
            }
            case "time" -> setTime(sender, rest);
            case "join" -> sender.sendMessage(Message.raw(universe.addPlayer(rest).getUsername() + " joined"));
            case "leave", "bed", "wake" -> {
                PlayerRef player = universe.getPlayer(rest);
                if (player == null) {
                    sender.sendMessage(Message.raw("No player named " + rest));
                } else if (name.equals("leave")) {
                    universe.removePlayer(player);
                } else {
                    player.getComponent(PlayerSomnolence.getComponentType())
                        .setSleepState(name.equals("bed") ? new PlayerSleep.InBed() : new PlayerSleep.FullyAwake());
                }
            }
            default -> {
                CommandBase command = commands.get(name);
                if (command == null) {
                    sender.sendMessage(Message.raw("Unknown command: " + name));
                } else {
                    command.run(sender, name, Arrays.asList(words).subList(1, words.length));
                }
            }
        }
    }

    /** time day: the next morning; time hh:mm: that time of the current day. */
    private void setTime(CommandSender sender, String value) {
        WorldTimeResource clock = Universe.get().getDefaultWorld().getEntityStore().getStore()
            .getResource(WorldTimeResource.getResourceType());
        LocalDateTime now = clock.getGameDateTime();
        if (value.equals("day")) {
            LocalDateTime morning = now.with(LocalTime.of(7, 0));
            clock.setGameDateTime(morning.isAfter(now) ? morning : morning.plusDays(1));
        } else if (value.matches("\\d\\d:\\d\\d")) {
            clock.setGameDateTime(now.with(LocalTime.parse(value)));
        } else {
            sender.sendMessage(Message.raw("Game time is " + now.toLocalTime() + ". Usage: time <day|hh:mm>"));
            return;
        }
        sender.sendMessage(Message.raw("Game time set to " + clock.getGameDateTime().toLocalTime()));
    }
}
