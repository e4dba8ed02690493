package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for a Bukkit player on the stand-in Server: each message received and each tab list name
 * set is printed with the player's name.
 */
public class Player implements CommandSender {

    private final String name;
    private boolean op;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("to " + name + ": " + message);
    }

    public void setPlayerListName(String listName) {
        System.out.println("tab list of " + name + ": " + listName);
    }
}
