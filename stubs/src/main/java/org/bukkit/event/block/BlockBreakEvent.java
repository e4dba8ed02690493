package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Stand-in for Bukkit's BlockBreakEvent: fired by the stand-in Server's `break NAME` line. */
public class BlockBreakEvent extends Cancellable {

    public BlockBreakEvent(Player player) {
        super(player);
    }
}
