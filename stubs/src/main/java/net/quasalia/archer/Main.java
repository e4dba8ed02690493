package net.quasalia.archer;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the archer plug-in that the grade plug-in depends on: it only tells who is in a game. */
public class Main extends JavaPlugin {

    /** The names of the players now in a game: none at start. */
    public final Set<String> inGame = new HashSet<>();

    public boolean isPlayerInGame(Player p) {
        return inGame.contains(p.getName());
    }
}
