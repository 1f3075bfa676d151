// Stand-in for the Hytale server, not the real one: the one world, which every player is in.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.List;

public class World {
    private final EntityStore entityStore = new EntityStore();

    /** Runs the task at once, one task at a time: the stand-in world has no tick thread. */
    public synchronized void execute(Runnable task) {
        task.run();
    }

    public List<PlayerRef> getPlayerRefs() {
        return Universe.get().getPlayers();
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }
}
