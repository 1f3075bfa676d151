// Stand-in for the Hytale server, not the real one: a chat message of plain text.
package com.hypixel.hytale.server.core;

public final class Message {
    private final String rawText;

    private Message(String rawText) {
        this.rawText = rawText;
    }

    public static Message raw(String text) {
        return new Message(text);
    }

    public String getRawText() {
        return rawText;
    }
}
