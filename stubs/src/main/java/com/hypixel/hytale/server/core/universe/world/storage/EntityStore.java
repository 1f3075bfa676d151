// Stand-in for the Hytale server, not the real one: a world's store and its resources.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import java.util.Map;

public class EntityStore {
    private final Map<ResourceType<EntityStore, ?>, Object> resources =
        Map.of(WorldTimeResource.getResourceType(), new WorldTimeResource());

    /** The stand-in keeps its resources in the entity store itself. */
    public EntityStore getStore() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getResource(ResourceType<EntityStore, T> type) {
        return (T) resources.get(type);
    }
}
