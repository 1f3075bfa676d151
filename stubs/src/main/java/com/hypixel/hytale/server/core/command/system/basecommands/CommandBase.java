// Stand-in for the Hytale server, not the real one: a command with sub-commands and required arguments.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public abstract class CommandBase {
    private final String name;
    private final String description;
    private final Map<String, CommandBase> subCommands = new LinkedHashMap<>();
    private final List<RequiredArg<?>> requiredArgs = new ArrayList<>();

    protected CommandBase(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    protected void addSubCommand(CommandBase command) {
        subCommands.put(command.name, command);
    }

    protected <T> RequiredArg<T> withRequiredArg(String name, String description, Function<String, T> type) {
        RequiredArg<T> argument = new RequiredArg<>(name, type);
        requiredArgs.add(argument);
        return argument;
    }

    protected abstract void executeSync(CommandContext context);

    /** Runs this command, or the sub-command the first word names, on the words after the command's name. */
    public void run(CommandSender sender, String path, List<String> words) {
        if (!words.isEmpty() && subCommands.containsKey(words.get(0))) {
            subCommands.get(words.get(0)).run(sender, path + " " + words.get(0), words.subList(1, words.size()));
            return;
        }
        if (words.size() != requiredArgs.size()) {
            StringBuilder usage = new StringBuilder("Usage: /" + path);
            requiredArgs.forEach(argument -> usage.append(" <").append(argument.getName()).append('>'));
            sender.sendMessage(Message.raw(usage + " - " + description));
            return;
        }
        Map<RequiredArg<?>, Object> values = new HashMap<>();
        for (int i = 0; i < words.size(); i++) {
            RequiredArg<?> argument = requiredArgs.get(i);
            try {
                values.put(argument, argument.parse(words.get(i)));
            } catch (RuntimeException e) {
                sender.sendMessage(Message.raw("Invalid value for <" + argument.getName() + ">: " + words.get(i)));
                return;
            }
        }
        executeSync(new CommandContext(sender, values));
    }
}
