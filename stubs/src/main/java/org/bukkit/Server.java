/*
 * Simulates the host a plug-in runs in: load builds each plug-in named by a plugin.yml on the
 * classpath, registers its declared commands by lower-case name, and enables them all once every
 * one is created; line parses one console line into a join, op, reload, block event, chat, slash
 * command or console command. Bukkit's Server is an interface reached through Bukkit.getServer();
 * here it is a final class of static methods.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server, the host's part and no more: it loads every plug-in whose plugin.yml
 * is on the classpath, with its data folder in plugins/NAME, then reads lines from standard input:
 * join NAME, op NAME, NAME: TEXT (chat, or a command with its slash), break NAME, place NAME, reload,
 * and anything else as a console command.
 */
public final class Server {

    private static final Set<String> ops = new HashSet<>();
    private static final Map<String, JavaPlugin> commands = new HashMap<>();
    private static final CommandSender console = message -> System.out.println(message);

    private Server() {
    }

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                line(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A fresh start: nobody online, no operator, the plug-ins created and enabled. */
    public static void start() throws Exception {
        Bukkit.players.clear();
        ops.clear();
        load();
    }

    /** Creates and enables the plug-ins, dropping those there were, as a reload does. */
    @SuppressWarnings("unchecked")
    private static void load() throws Exception {
        PluginManager manager = Bukkit.getPluginManager();
        // Unlike Bukkit's reload, old plug-ins are not disabled first: they and their handlers are
        // simply dropped, while online players stay.
        manager.clearPlugins();
        commands.clear();
        List<JavaPlugin> loaded = new ArrayList<>();
        for (URL url : Collections.list(Server.class.getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> description;
            try (InputStream in = url.openStream()) {
                description = new Yaml().load(in);
            }
            String name = (String) description.get("name");
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
            plugin.init(new File("plugins", name), url);
            manager.addPlugin(name, plugin);
            for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
                commands.put(command.toLowerCase(), plugin);
            }
            loaded.add(plugin);
        }
        for (JavaPlugin plugin : loaded) {
            plugin.onEnable();
        }
    }

    /** Carries out one line of the console. */
    public static void line(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String verb = words[0];
        String rest = words.length > 1 ? words[1] : "";
        boolean typed = verb.endsWith(":");
        if (verb.equals("reload")) {
            load();
        } else if (verb.equals("join")) {
            Player player = new Player(rest, ops.contains(rest));
            Bukkit.players.put(rest, player);
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
        } else if (verb.equals("op")) {
            ops.add(rest);
            if (Bukkit.getPlayerExact(rest) != null) {
                Bukkit.getPlayerExact(rest).setOp(true);
            }
        } else if (!typed && !verb.equals("break") && !verb.equals("place")) {
            command(console, line);
        } else {
            String name = typed ? verb.substring(0, verb.length() - 1) : rest;
            Player player = Bukkit.getPlayerExact(name);
            if (player == null) {
                System.out.println(name + " is not online");
            } else if (!typed) {
                Cancellable event = verb.equals("break") ? new BlockBreakEvent(player) : new BlockPlaceEvent(player);
                Bukkit.getPluginManager().callEvent(event);
                System.out.println(name + " " + verb + (event.isCancelled() ? ": cancelled" : ": done"));
            } else if (rest.startsWith("/")) {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, rest);
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    command(player, rest.substring(1));
                }
            } else {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
                Bukkit.getPluginManager().callEvent(event);
                System.out.println(String.format(event.getFormat(), player.getDisplayName(), rest));
            }
        }
    }

    /** Runs the command of the plug-in whose plugin.yml declares it. */
    private static void command(CommandSender sender, String text) {
        String[] words = text.split(" ");
        JavaPlugin plugin = commands.get(words[0].toLowerCase());
        if (plugin == null) {
            System.out.println("Unknown command: " + words[0]);
        } else {
            plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
