/*
 * Holds one rank: its name, chat prefix, assigned player names, the commands its members may run,
 * and flags for full command access and world editing; Main keeps a list of these and writes every
 * field back to its config.
 */
package net.quasalia.grade;

import java.util.ArrayList;
import java.util.List;

public class Grade {

    String name;
    /**
     * Entries carry a leading slash so they compare directly with the first word of a typed
     * command, such as "/spawn".
     */
    List<String> commands = new ArrayList<String>();
    /**
     * When true, Main skips the per-command check for this rank's members.
     */
    boolean all = false;
    boolean canEditWorld = false;
    String prefix;
    List<String> players = new ArrayList<String>();

    public Grade(String name, String prefix) {
        this.name = name;
        this.prefix = prefix;
    }


    public boolean canEditWorld() {
        return canEditWorld;
    }

    public void setCanEditWorld(boolean canEditWorld) {
        this.canEditWorld = canEditWorld;
    }

    public List<String> getCommands() {
        return commands;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public List<String> getPlayers() {
        return players;
    }

    /**
     * The slash is prepended here and in removeCommand alike, so callers pass "home" and "/home"
     * is stored or removed.
     */
    public void addCommand(String command) {
        commands.add("/" + command);
    }

    public void removeCommand(String command) {
        commands.remove("/" + command);
    }

    public void removePlayer(String p) {
        players.remove(p);
    }

    public void addPlayer(String p) {
        players.add(p);
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }


    public void setPlayers(List<String> players) {
        this.players = players;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }
}
