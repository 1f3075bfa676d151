// Stand-in for the Hytale server, not the real one: loads the plug-ins in mods/ and reads console lines.
package com.hypixel.hytale.server.core;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.plugin.PluginManifest;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HytaleServer {
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    private HytaleServer() {
    }

    /** Reads manifest.json through the plug-in's class loader and constructs its Main. */
    public static JavaPlugin load(ClassLoader loader) throws Exception {
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("manifest.json"), StandardCharsets.UTF_8)) {
            PluginManifest manifest = GSON.fromJson(reader, PluginManifest.class);
            return (JavaPlugin) Class.forName(manifest.getMain(), true, loader)
                .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(manifest));
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        List<JavaPlugin> plugins = new ArrayList<>();
        File[] jars = new File("mods").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            JavaPlugin plugin = load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, HytaleServer.class.getClassLoader()));
            plugin.start();
            plugins.add(plugin);
        }
        CommandSender console = new CommandSender() {
            @Override
            public void sendMessage(Message message) {
                System.out.println(message.getRawText());
            }

            @Override
            public String getDisplayName() {
                return "Console";
            }

            @Override
            public UUID getUuid() {
                return new UUID(0, 0);
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public boolean hasPermission(String permission, boolean defaultValue) {
                return true;
            }
        };
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            if (!line.isBlank()) {
                CommandManager.get().handleCommand(console, line);
            }
        }
        plugins.forEach(JavaPlugin::shutdown);
        System.exit(0);
    }
}
