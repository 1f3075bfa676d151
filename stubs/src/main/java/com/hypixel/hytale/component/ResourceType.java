// Stand-in for the Hytale server, not the real one: the key under which a store's resource is held.
package com.hypixel.hytale.component;

public final class ResourceType<ECS_TYPE, T> {
}
