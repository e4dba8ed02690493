package org.bukkit.event;

/** Stand-in for Bukkit's EventPriority: handlers run in this order, LOWEST first. */
public enum EventPriority {
    LOWEST, NORMAL
}
