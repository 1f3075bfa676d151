// Stand-in for the Hytale server, not the real one: the players on the server and its default world.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.event.events.player.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Universe {
    private static final Universe INSTANCE = new Universe();

    private final List<PlayerRef> players = new CopyOnWriteArrayList<>();
    private final World defaultWorld = new World();

    public static Universe get() {
        return INSTANCE;
    }

    public World getDefaultWorld() {
        return defaultWorld;
    }

    public List<PlayerRef> getPlayers() {
        return List.copyOf(players);
    }

    public PlayerRef getPlayer(String username) {
        return players.stream().filter(player -> player.getUsername().equals(username)).findFirst().orElse(null);
    }

    public PlayerRef addPlayer(String username) {
        PlayerRef player = new PlayerRef(UUID.randomUUID(), username);
        players.add(player);
        return player;
    }

    public void removePlayer(PlayerRef player) {
        if (players.remove(player)) {
            EventRegistry.get().dispatch(new PlayerDisconnectEvent(player));
        }
    }
}
