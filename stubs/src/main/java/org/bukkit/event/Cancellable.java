package org.bukkit.event;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's cancellable events: the stand-in Server does not go on with one that is cancelled. */
public abstract class Cancellable extends Event {

    private boolean cancelled;

    protected Cancellable(Player player) {
        super(player);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
