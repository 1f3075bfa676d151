// Stand-in for the Hytale server, not the real one: the key under which an entity's component is held.
package com.hypixel.hytale.component;

public final class ComponentType<ECS_TYPE, T> {
}
