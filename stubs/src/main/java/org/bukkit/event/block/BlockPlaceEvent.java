package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's BlockPlaceEvent: fired by the stand-in Server's `place NAME` line. */
public class BlockPlaceEvent extends Cancellable {

    public BlockPlaceEvent(Player player) {
        super(player);
    }
}
