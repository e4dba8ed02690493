/*
 * Assigns each player name to a rank (Grade), persists the ranks under "grades" in config.yml and
 * enforces them in game. The list `grades` is the shared state: onEnable and /gradereload fill it
 * through getGradesOfConfig, and each method that changes it rewrites the whole section through
 * saveGrades and usually refreshes tab-list names through updatePrefixes. Chat messages get the
 * rank prefix, and block breaking and placing are cancelled unless the player is exempt. Every
 * typed command passes through the preprocess handler, which runs the op-only /grade*
 * administration itself and otherwise lets a command through only if the player's rank lists it or
 * has the all flag. Joining puts any unranked online player into "default".
 */
package net.quasalia.grade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * A player's rank is found by scanning each grade's player list, so the first grade containing
     * the name wins.
     */
    List<Grade> grades = new ArrayList<Grade>();

    /**
     * Only non-player senders such as the console get any effect, and only for "platinium" with at
     * least one argument: args[0] is moved into the grade named "platinium" if it exists, and that
     * player is told if online under that exact name. Returning true in every case stops Bukkit
     * from printing a usage message.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (!(sender instanceof Player)) {
            if (cmd.getName().equalsIgnoreCase("platinium")) {
                if (args.length >= 1) {
                    if (getGradeByName("platinium") != null) {
                        changeGrade(args[0], getGradeByName("platinium"));
                        if (Bukkit.getPlayerExact(args[0]) != null) {
                            Bukkit.getPlayerExact(args[0]).sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "Vous êtes désormais membre Platinium !");
                        }
                    }
                }
            }
        }
        return true;
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        // & codes become $ before translation, so both & and $ act as colour markers; for example
        // "&6[VIP]" becomes "$6[VIP]" and then gold "[VIP]".
        String prefix = getGradeOfPlayer(e.getPlayer().getName()).getPrefix();
        prefix = prefix.replace('&', '$');
        prefix = ChatColor.translateAlternateColorCodes('$', prefix);
        // A '%' in the prefix is doubled so the format keeps only its two %s.
        prefix = prefix.replace("%", "%%");
        // Bukkit fills the two %s slots with the display name and then the message; "default" and
        // "platinium" (any case) get their own name colours, and every other grade gets white.
        if (getGradeOfPlayer(e.getPlayer().getName()).getName().equalsIgnoreCase("default")) {
            e.setFormat("<" + prefix + ChatColor.DARK_GREEN + "%s" + ChatColor.WHITE + "> %s");
        } else if (getGradeOfPlayer(e.getPlayer().getName()).getName().equalsIgnoreCase("platinium")) {
            e.setFormat("<" + prefix + ChatColor.BLUE + ChatColor.BOLD + "%s" + ChatColor.RESET + "> %s");
        } else {
            e.setFormat("<" + prefix + ChatColor.WHITE + "%s> %s");
        }
    }

    /**
     * A default config is copied only when no file exists, so edits survive restarts. Grades load
     * before updatePrefixes so tab names follow the file. A missing "default" grade is created and
     * saved because join handling places unranked players in it.
     */
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
        if (!new File(getDataFolder(), "config.yml").exists()) {
            saveDefaultConfig();
        }
        grades = getGradesOfConfig();
        updatePrefixes();
        if (getGradeByName("default") == null) {
            grades.add(new Grade("default", "[Joueur]"));
            saveGrades();
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(ChatColor.GOLD + "[" + ChatColor.AQUA + "Ktd" + ChatColor.YELLOW + "Grade" + ChatColor.GOLD + "] -> Activé | Entrez /gradehelp pour voir les commandes !");
        }
    }

    /**
     * Rebuilds the grade list from the "grades" section, where each direct key becomes a grade
     * name; a missing prefix reads as null and missing booleans as false. If the section is
     * absent, getConfigurationSection returns null, the resulting exception is caught, and
     * whatever was built so far (here an empty list) is returned.
     */
    private List<Grade> getGradesOfConfig() {
        List<Grade> g = new ArrayList<Grade>();
        try {
            for (String s : getConfig().getConfigurationSection("grades").getKeys(false)) {
                String prefix = getConfig().getString("grades." + s + ".prefix");
                boolean all = getConfig().getBoolean("grades." + s + ".all");
                boolean canEditWorld = getConfig().getBoolean("grades." + s + ".canEditWorld");
                List<String> commands = new ArrayList<String>();
                List<String> players = new ArrayList<String>();
                try {
                    commands = getConfig().getStringList("grades." + s + ".commands");
                } catch (Exception e) {
                }
                try {
                    players = getConfig().getStringList("grades." + s + ".players");
                } catch (Exception e) {
                }
                Grade gr = new Grade(s, prefix);
                gr.setAll(all);
                gr.setCanEditWorld(canEditWorld);
                gr.setPlayers(players);
                gr.setCommands(commands);
                g.add(gr);
            }
            return g;
        } catch (Exception e) {
        }
        return g;
    }

    /**
     * The section is cleared and saved before rewriting, so grades dropped from the list also
     * leave the file. Each grade is then written under its name with five keys and the file saved
     * again. Every change goes through here, so the file mirrors the list.
     */
    private void saveGrades() {
        getConfig().set("grades", null);
        saveConfig();
        for (Grade g : grades) {
            getConfig().set("grades." + g.getName() + ".prefix", g.getPrefix());
            getConfig().set("grades." + g.getName() + ".all", g.isAll());
            getConfig().set("grades." + g.getName() + ".canEditWorld", g.canEditWorld());
            getConfig().set("grades." + g.getName() + ".commands", g.getCommands());
            getConfig().set("grades." + g.getName() + ".players", g.getPlayers());
        }
        saveConfig();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        net.quasalia.archer.Main pl = (net.quasalia.archer.Main) Bukkit.getPluginManager().getPlugin("KTDArcher");
        if (pl.isPlayerInGame(p)) {
            return;
        }
        if (p.isOp()) {
            return;
        }
        if (getGradeOfPlayer(p.getName()).canEditWorld()) {
            return;
        }
        e.setCancelled(true);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        net.quasalia.archer.Main pl = (net.quasalia.archer.Main) Bukkit.getPluginManager().getPlugin("KTDArcher");
        if (pl.isPlayerInGame(p)) {
            return;
        }
        if (p.isOp()) {
            return;
        }
        if (getGradeOfPlayer(p.getName()).canEditWorld()) {
            return;
        }
        e.setCancelled(true);
    }

    /**
     * Only players online under the exact name are updated, and offline names are covered later
     * because each join runs this again. The list name is the translated prefix, then white, then
     * the display name: "&c[Admin]" with "Steve" gives red "[Admin]" followed by white "Steve". No
     * % doubling is needed because this is not a format string.
     */
    public void updatePrefixes() {
        for (Grade g : grades) {
            for (String p : g.getPlayers()) {
                if (Bukkit.getPlayerExact(p) == null) {
                    continue;
                }
                String prefix = g.getPrefix();
                prefix = prefix.replace('&', '$');
                prefix = ChatColor.translateAlternateColorCodes('$', prefix);
                Bukkit.getPlayerExact(p).setPlayerListName(prefix + ChatColor.WHITE + Bukkit.getPlayerExact(p).getDisplayName());
            }
        }
    }

    /**
     * Runs on every join and after a grade is removed, so the chat and command handlers find a
     * grade for each online player. It saves and refreshes list names even when nobody was moved.
     */
    public void checkIfEverybodyHasAGrade() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (getGradeOfPlayer(p.getName()) == null) {
                changeGrade(p.getName(), getGradeByName("default"));
            }
        }
        saveGrades();
        updatePrefixes();
    }

    /**
     * Adds without a duplicate check, so /gradecreate checks getGradeByName first.
     */
    public void createGrade(String name, String prefix) {
        grades.add(new Grade(name, prefix));
        saveGrades();
    }

    /**
     * Matches the name exactly and case-sensitively, unlike getGradeByName; it returns the first
     * grade listing the name, or null.
     */
    public Grade getGradeOfPlayer(String p) {
        for (Grade g : grades) {
            if (g.getPlayers().contains(p)) {
                return g;
            }
        }
        return null;
    }

    /**
     * "all" in any case sets the full-access flag instead of storing "/all"; other words get their
     * slash from Grade.addCommand.
     */
    public void addCommandToGrade(Grade g, String command) {
        if (command.equalsIgnoreCase("all")) {
            g.setAll(true);
        } else {
            g.addCommand(command);
        }
        saveGrades();
    }

    /**
     * Mirrors addCommandToGrade. If no entry matches, nothing changes, but the file is still
     * rewritten.
     */
    public void removeCommandOfGrade(Grade g, String command) {
        if (command.equalsIgnoreCase("all")) {
            g.setAll(false);
        } else {
            g.removeCommand(command);
        }
        saveGrades();
    }

    /**
     * Case-insensitive, so "VIP" and "vip" find the same grade; it returns the first match in list
     * order, or null.
     */
    public Grade getGradeByName(String name) {
        for (Grade g : grades) {
            if (g.getName().equalsIgnoreCase(name)) {
                return g;
            }
        }
        return null;
    }

    /**
     * For an unknown name, remove(null) finds nothing and the list stays the same. Members of a
     * removed grade are left without a grade until checkIfEverybodyHasAGrade runs.
     */
    public void removeGrade(String name) {
        grades.remove(getGradeByName(name));
        saveGrades();
    }

    /**
     * Removing the name from its old grade before adding it keeps each name in at most one list.
     * The name is stored as typed and need not be online, and getGradeOfPlayer later compares it
     * case-sensitively.
     */
    public void changeGrade(String p, Grade g) {
        if (getGradeOfPlayer(p) == null) {
            g.addPlayer(p);
        } else {
            getGradeOfPlayer(p).removePlayer(p);
            g.addPlayer(p);
        }
        saveGrades();
        updatePrefixes();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        checkIfEverybodyHasAGrade();
    }

    public boolean isMATGRSaaidOrwayneUS(Player p) {
        if (p.getName().equalsIgnoreCase("PlayerAlpha") || p.getName().equalsIgnoreCase("PlayerBravo") || p.getName().equalsIgnoreCase("PlayerCharlie")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * LOWEST priority runs this before listeners at higher priorities. Splitting on spaces keeps
     * the slash in c[0]: "/gradechange Steve vip" gives ["/gradechange", "Steve", "vip"]. Each
     * /grade* branch checks op, checks the argument count, acts and then cancels, so the command
     * goes no further.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();
        String[] c = e.getMessage().split(" ");
        // authentication commands are always allowed
        if (c[0].equalsIgnoreCase("/login") || c[0].equalsIgnoreCase("/register")) {
            return;
        } else if (c[0].equalsIgnoreCase("/gradecreate")) {
            if (!p.isOp()) {
                p.sendMessage(ChatColor.RED + "Vous devez être op pour utiliser cette commande !");
            } else {
                // The nested length checks give separate messages for a missing name and a missing
                // prefix; only c[2] is used, so a prefix with spaces keeps only its first word.
                if (c.length >= 2) {
                    if (c.length >= 3) {
                        if (getGradeByName(c[1]) == null) {
                            createGrade(c[1], c[2]);
                            p.sendMessage(ChatColor.GOLD + "Le grade " + c[1] + " a été créé avec succès !");
                        } else {
                            p.sendMessage(ChatColor.RED + "Ce grade existe déjà !");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Vous devez entrer un prefix !");
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Vous devez entrer le nom du grade !");
                }
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradecommand")) {
            if (!p.isOp()) {
                p.sendMessage(ChatColor.RED + "Vous devez être op pour utiliser cette commande !");
            } else {
                if (c.length >= 2) {
                    if (c.length >= 3) {
                        Grade grade = getGradeByName(c[1]);
                        if (grade == null) {
                            p.sendMessage(ChatColor.RED + "Ce grade n'existe pas !");
                        } else {
                            // c[2] is passed without its slash, and "all" sets the full-access
                            // flag.
                            addCommandToGrade(grade, c[2]);
                            p.sendMessage(ChatColor.GOLD + "La commande " + c[2] + " a été ajouté avec succès au grade " + c[1] + " !");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Vous devez entrer la commande à ajouter au grade !");
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Vous devez entrer le nom du grade !");
                }
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/graderemove")) {
            if (!p.isOp()) {
                p.sendMessage(ChatColor.RED + "Vous devez être op pour utiliser cette commande !");
            } else {
                if (c.length >= 2) {
                    if (getGradeByName(c[1]) == null) {
                        p.sendMessage(ChatColor.RED + "Ce grade n'existe pas !");
                    } else {
                        // "default" is protected because checkIfEverybodyHasAGrade moves ungraded
                        // players into it.
                        if (c[1].equalsIgnoreCase("default")) {
                            p.sendMessage(ChatColor.RED + "Vous ne pouvez pas supprimer le grade default !");
                        } else {
                            removeGrade(c[1]);
                            // Run straight after removal so online members of the deleted grade
                            // land in default at once.
                            checkIfEverybodyHasAGrade();
                            p.sendMessage(ChatColor.GOLD + "Le grade " + c[1] + " a été supprimé avec succès !");
                        }
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Vous devez entrer le nom du grade !");
                }
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradechange")) {
            if (!p.isOp()) {
                p.sendMessage(ChatColor.RED + "Vous devez être op pour utiliser cette commande !");
            } else {
                if (c.length >= 2) {
                    if (c.length >= 3) {
                        if (getGradeByName(c[2]) == null) {
                            p.sendMessage(ChatColor.RED + "Ce grade n'existe pas !");
                        } else {
                            // c[1] is not checked against online players, so offline names can be
                            // assigned.
                            changeGrade(c[1], getGradeByName(c[2]));
                            p.sendMessage(ChatColor.GOLD + "Le joueur " + c[1] + " a été déplacé dans le grade " + c[2] + " !");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Vous devez entrer le nom du grade !");
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Vous devez entrer le nom du joueur !");
                }
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradeprefix")) {
            if (!p.isOp()) {
                p.sendMessage(ChatColor.RED + "Vous devez être op pour utiliser cette commande !");
            } else {
                if (c.length >= 2) {
                    if (c.length >= 3) {
                        Grade g = getGradeByName(c[1]);
                        if (g == null) {
                            p.sendMessage(ChatColor.RED + "Ce grade n'existe pas !");
                        } else {
                            g.setPrefix(c[2]);
                            saveGrades();
                            updatePrefixes();
                            // The confirmation applies the same & to $ translation as chat, so the
                            // op sees the coloured result.
                            p.sendMessage(ChatColor.GOLD + "Le prefix du grade " + c[1] + " a été changé en " + ChatColor.translateAlternateColorCodes('$', c[2].replace('&', '$')) + " !");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Vous devez entrer le nouveau prefix !");
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Vous devez entrer le nom du grade !");
                }
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradecommandr")) {
            if (!p.isOp()) {
                p.sendMessage(ChatColor.RED + "Vous devez être op pour utiliser cette commande !");
            } else {
                if (c.length >= 2) {
                    if (c.length >= 3) {
                        Grade grade = getGradeByName(c[1]);
                        if (grade == null) {
                            p.sendMessage(ChatColor.RED + "Ce grade n'existe pas !");
                        } else {
                            removeCommandOfGrade(grade, c[2]);
                            p.sendMessage(ChatColor.GOLD + "La commande " + c[2] + " a été supprimé avec succès du grade " + c[1] + " !");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Vous devez entrer la commande à supprimer !");
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Vous devez entrer le nom du grade !");
                }
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradereload")) {
            if (!p.isOp()) {
                p.sendMessage(ChatColor.RED + "Vous devez être op pour utiliser cette commande !");
            } else {
                // Same sequence as onEnable, but reloadConfig first discards the in-memory config
                // so hand edits to the file are read.
                reloadConfig();
                grades = getGradesOfConfig();
                updatePrefixes();
                if (getGradeByName("default") == null) {
                    grades.add(new Grade("default", "[Joueur]"));
                    saveGrades();
                }
                p.sendMessage(ChatColor.GOLD + "Les grades ont été reload !");
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradelist")) {
            if (p.isOp()) {
                StringBuilder sb = new StringBuilder();
                int index = 1;
                for (Grade g : grades) {
                    // index starts at 1, so only the last grade has no trailing comma: three
                    // grades give "default, vip, admin".
                    if (index == grades.size()) {
                        sb.append(g.getName());
                    } else {
                        sb.append(g.getName() + ", ");
                    }
                    index++;
                }
                p.sendMessage("Liste des grades (" + grades.size() + ") : " + ChatColor.GOLD + sb.toString());
            } else {
                p.sendMessage("Vous devez être op pour utiliser cette commande !");
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradeedit")) {
            if (!p.isOp()) {
                p.sendMessage("Vous devez être op pour utiliser cette commande !");
            } else {
                if (c.length >= 3) {
                    Grade g = getGradeByName(c[1]);
                    String value = c[2];
                    if (g != null) {
                        // Only the start is checked, so "trueish" reads as true and "falsely" as
                        // false; anything else is refused.
                        if (value.startsWith("true") || value.startsWith("false")) {
                            g.setCanEditWorld(value.startsWith("true"));
                            saveGrades();
                            p.sendMessage(ChatColor.GOLD + "La valeur canEditWorld a été changé !");
                        } else {
                            p.sendMessage(ChatColor.RED + value + " n'est pas une valeur valide !");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Ce grade n'existe pas !");
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Vous devez entrer le nom du grade et la valeur !");
                }
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradecopy")) {
            if (!p.isOp()) {
                p.sendMessage("Vous devez être op pour utiliser cette commande !");
            } else {
                if (c.length >= 3) {
                    Grade g = getGradeByName(c[1]);
                    Grade g2 = getGradeByName(c[2]);
                    if (g != null) {
                        if (g2 != null) {
                            // Stored commands keep their slash, so the contains check compares
                            // like with like. replaceAll strips every slash before addCommand adds
                            // one back, so "/spawn" is re-added as "/spawn". Commands already
                            // present are skipped, and the all flag is not copied.
                            for (String command : g.getCommands()) {
                                if (!g2.getCommands().contains(command)) {
                                    g2.addCommand(command.replaceAll("/", ""));
                                }
                            }
                            saveGrades();
                            p.sendMessage(ChatColor.GOLD + "Les commandes de " + g.getName() + " ont été copié dans " + g2.getName() + " !");
                        } else {
                            p.sendMessage(ChatColor.RED + "Certains grades n'existent pas !");
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "Certains grades n'existent pas !");
                    }
                } else {
                    p.sendMessage(ChatColor.RED + "Vous devez entrer le nom des grades !");
                }
            }
            e.setCancelled(true);
            return;
        } else if (c[0].equalsIgnoreCase("/gradehelp")) {
            // The help list is shown to anyone, with no op check.
            p.sendMessage(ChatColor.GOLD + "Aide pour " + ChatColor.AQUA + "Ktd" + ChatColor.YELLOW + "Grade !");
            p.sendMessage(ChatColor.AQUA + "/gradecreate <Nom> <Prefix> | Créer un nouveau grade avec le nom et le prefix donnés !");
            p.sendMessage(ChatColor.AQUA + "/graderemove <Nom> | Supprime un grade avec le nom donné !");
            p.sendMessage(ChatColor.AQUA + "/gradechange <Joueur> <Grade> | Change le grade d'un joueur !");
            p.sendMessage(ChatColor.AQUA + "/gradecommand <Grade> <Commande|all> | Ajoute une commande à un grade ! All cible toutes les commandes !");
            p.sendMessage(ChatColor.AQUA + "/gradecommandr <Grade> <Commande|all> | Supprime une commande d'un grade ! All cible toutes les commandes !");
            p.sendMessage(ChatColor.AQUA + "/gradeprefix <Grade> <Prefix> | Change le prefix d'un grade !");
            p.sendMessage(ChatColor.AQUA + "/gradeprefix <Grade> <Prefix> | Change le prefix d'un grade !");
            p.sendMessage(ChatColor.AQUA + "/gradeedit <Grade> <true|false> | Autorise ou non, les joueurs d'un grade a modifier le monde !");
            p.sendMessage(ChatColor.AQUA + "/gradelist | Affiche la liste des grades !");
            p.sendMessage(ChatColor.AQUA + "/gradereload | Recharge les grades !");
            p.sendMessage(ChatColor.AQUA + "/gradehelp | Affiche ce menu !");
            e.setCancelled(true);
            return;
        }
        // Reached for every command not handled above, and it needs the player to have a grade,
        // which onJoin assigns. With all set nothing is checked. Otherwise the first word must
        // equal a stored command ignoring case, or the command is cancelled: with ["/spawn"],
        // "/SPAWN here" passes and "/home" is blocked.
        Grade g = getGradeOfPlayer(p.getName());
        List<String> commands = g.getCommands();
        if (!g.isAll()) {
            boolean canExecuteCommand = false;
            for (String s : commands) {
                if (c[0].equalsIgnoreCase(s)) {
                    canExecuteCommand = true;
                }
            }
            if (!canExecuteCommand) {
                e.setCancelled(true);
                p.sendMessage(ChatColor.RED + "Vous n'avez pas la permission d'utiliser cette commande !");
            }
        }
    }
}
