// Stand-in for the Hytale server, not the real one: what the server hands a plug-in it constructs.
package com.hypixel.hytale.server.core.plugin;

public class JavaPluginInit {
    private final PluginManifest manifest;

    public JavaPluginInit(PluginManifest manifest) {
        this.manifest = manifest;
    }

    public PluginManifest getManifest() {
        return manifest;
    }
}
