package org.bukkit.event;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's events: each one the plug-in handles is caused by a player. */
public abstract class Event {

    private final Player player;

    protected Event(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
