// Stand-in for the Hytale server, not the real one: the fields of a plug-in's manifest.json that the server reads.
package com.hypixel.hytale.server.core.plugin;

public class PluginManifest {
    private String version;
    private String main;

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }
}
