package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Stand-in for Bukkit's AsyncPlayerChatEvent: the chat line is String.format of the format with the
 * player's display name and the message.
 */
public class AsyncPlayerChatEvent extends Event {

    private String format = "<%s> %s";

    public AsyncPlayerChatEvent(Player player) {
        super(player);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
