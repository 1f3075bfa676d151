// Stand-in for the Hytale server, not the real one: a player's component that holds the sleep state.
package com.hypixel.hytale.builtin.beds.sleep.components;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class PlayerSomnolence {
    private static final ComponentType<EntityStore, PlayerSomnolence> TYPE = new ComponentType<>();

    private volatile PlayerSleep sleepState = new PlayerSleep.FullyAwake();

    public static ComponentType<EntityStore, PlayerSomnolence> getComponentType() {
        return TYPE;
    }

    public PlayerSleep getSleepState() {
        return sleepState;
    }

    public void setSleepState(PlayerSleep sleepState) {
        this.sleepState = sleepState;
    }
}
