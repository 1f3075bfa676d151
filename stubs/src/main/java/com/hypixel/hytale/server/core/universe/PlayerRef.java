// Stand-in for the Hytale server, not the real one: a player on the server and its components.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.builtin.beds.sleep.components.PlayerSomnolence;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerRef {
    private final UUID uuid;
    private final String username;
    private final Map<ComponentType<EntityStore, ?>, Object> components =
        Map.of(PlayerSomnolence.getComponentType(), new PlayerSomnolence());
    private final List<String> receivedMessages = new CopyOnWriteArrayList<>();

    public PlayerRef(UUID uuid, String username) {
        this.uuid = uuid;
        this.username = username;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(ComponentType<EntityStore, T> type) {
        return (T) components.get(type);
    }

    /** The stand-in keeps no separate holder: the player answers for its components. */
    public PlayerRef getHolder() {
        return this;
    }

    public void sendMessage(Message message) {
        receivedMessages.add(message.getRawText());
        System.out.println("[to " + username + "] " + message.getRawText());
    }

    public List<String> getReceivedMessages() {
        return receivedMessages;
    }
}
