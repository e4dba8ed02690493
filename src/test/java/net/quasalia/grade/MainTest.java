/*
 * Drives the KtdGrade plug-in end to end through the Server class. Each test restarts the server
 * on a fresh config file, types console lines (joins, ops, chat, slash commands, block breaks and
 * places) and checks the text printed back. run captures System.out, where player messages,
 * tab-list names and chat lines all land, so assertions compare exact output. plugin() fetches the
 * live plug-in so grades can be inspected directly. Server.start recreates the plug-in from disk,
 * so calling it mid-test proves what was saved to config.yml.
 */
package net.quasalia.grade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job tried on the stand-in server, which loads the plug-in from its plugin.yml. */
class MainTest {

    /**
     * The path is relative to the working directory: Server gives each plug-in the data folder
     * plugins/NAME, with NAME taken from its plugin.yml, here KtdGrade.
     */
    private static final Path CONFIG = Path.of("plugins", "KtdGrade", "config.yml");
    /**
     * Outputs are compared against this with endsWith, so any colour code before the text is not
     * checked.
     */
    private static final String NOT_OP = "Vous devez être op pour utiliser cette commande !";

    @BeforeEach
    void firstStart() throws Exception {
        // Deleting the file first makes each test start from the config.yml bundled with the
        // plug-in, which the first test shows is written out on start when missing; start also
        // forgets every online player and operator.
        Files.deleteIfExists(CONFIG);
        Server.start();
    }

    /** Types the lines at the server's console and returns what it printed. */
    private static String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Player messages, tab-list names, chat lines and unknown commands all print to
        // System.out, so swapping it captures everything a line causes; UTF-8 on both ends keeps §
        // and accented letters intact.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                Server.line(line);
            }
        } finally {
            // Restored in finally so that a line which throws does not leave later output
            // captured.
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Main plugin() {
        // The name must match the one in plugin.yml, the key under which Server registers the
        // plug-in.
        return (Main) Bukkit.getPluginManager().getPlugin("KtdGrade");
    }

    private static Grade gradeOf(String player) {
        return plugin().getGradeOfPlayer(player);
    }

    @Test
    void enableWritesTheBundledConfigCreatesDefaultAndGreets() throws Exception {
        // The file written on first start is an exact copy of the bundled resource.
        try (InputStream bundled = Main.class.getResourceAsStream("/config.yml")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), Files.readString(CONFIG));
        }
        // With only vip in the config, start adds a default grade with prefix [Joueur] and saves
        // it back to the file.
        Files.writeString(CONFIG, "grades:\n  vip:\n    prefix: V\n    canEditWorld: true\n");
        Server.start();
        assertTrue(plugin().getGradeByName("vip").canEditWorld());
        assertEquals("[Joueur]", plugin().getGradeByName("default").getPrefix());
        assertTrue(Files.readString(CONFIG).contains("default:"));

        // An empty file loads as no grades, which leaves default as the one grade.
        Files.writeString(CONFIG, "");
        Server.start();
        assertEquals(1, plugin().grades.size());

        // reload recreates the plug-ins but keeps bob online, and he receives the greeting;
        // endsWith skips the join output printed before it.
        assertTrue(run("join bob", "reload").endsWith(
                "to bob: §6[§bKtd§eGrade§6] -> Activé | Entrez /gradehelp pour voir les commandes !\n"));
    }

    @Test
    void joinPutsAnUngradedPlayerIntoDefault() throws Exception {
        // A player in default gets the tab-list name prefix, then §f, then the name; the restart
        // below shows the membership was written to the file, not just kept in memory.
        assertTrue(run("join bob").endsWith("tab list of bob: [Joueur]§fbob\n"));
        Server.start();
        assertEquals("default", gradeOf("bob").getName());
    }

    @Test
    void chatFormatFollowsTheGrade() throws Exception {
        // Both & and $ work as colour marks in a prefix: &6 and $9 become §6 and §9.
        run("join alice", "op alice", "join bob", "alice: /gradecreate vip &6[V]", "alice: /gradecreate platinium $9[P]");
        // The name colour depends on the grade: default gives §2 and then §f after the name, vip a
        // plain §f before it, platinium §9§l closed by §r.
        assertEquals("<[Joueur]§2bob§f> hi\n", run("bob: hi"));
        run("alice: /gradechange bob vip");
        assertEquals("<§6[V]§fbob> hi\n", run("bob: hi"));
        run("alice: /gradechange bob platinium");
        assertEquals("<§9[P]§9§lbob§r> hi\n", run("bob: hi"));
    }

    @Test
    void blocksAreKeptForGamersOpsAndEditorsOnly() throws Exception {
        run("join alice", "op alice", "join bob");
        // A non-op who is in no game, and whose grade cannot edit the world, has both actions
        // cancelled.
        assertEquals("bob break: cancelled\nbob place: cancelled\n", run("break bob", "place bob"));
        // KTDArcher is loaded too because its plugin.yml is on the classpath; a player in its
        // inGame set may edit blocks.
        net.quasalia.archer.Main archer = (net.quasalia.archer.Main) Bukkit.getPluginManager().getPlugin("KTDArcher");
        archer.inGame.add("bob");
        assertEquals("bob break: done\nbob place: done\n", run("break bob", "place bob"));
        // Cleared so that the next checks depend only on the grade flag, and then on op.
        archer.inGame.clear();
        run("alice: /gradeedit default true");
        assertEquals("bob break: done\nbob place: done\n", run("break bob", "place bob"));
        run("alice: /gradeedit default false", "op bob");
        assertEquals("bob break: done\nbob place: done\n", run("break bob", "place bob"));
    }

    @Test
    void commandGateLetsThroughOnlyWhatTheGradeHolds() throws Exception {
        String refused = "to bob: §cVous n'avez pas la permission d'utiliser cette commande !\n";
        run("join alice", "op alice", "join bob");
        // login and register pass the gate untouched and reach dispatch, where no plug-in declares
        // them.
        assertEquals("Unknown command: login\nUnknown command: register\n", run("bob: /login pw", "bob: /register pw"));
        assertEquals(refused, run("bob: /spawn"));
        run("alice: /gradecommand default spawn");
        // The first word is matched ignoring case and any arguments are ignored, so /SPAWN home
        // passes the gate and only fails at dispatch.
        assertEquals("Unknown command: SPAWN\n", run("bob: /SPAWN home"));
        // A longer word that merely starts with an allowed one is still refused.
        assertEquals(refused, run("bob: /spawnhome"));
        run("alice: /gradecommand default all");
        // all lets through any command, even one never added.
        assertEquals("Unknown command: fly\n", run("bob: /fly"));
    }

    @Test
    void consolePlatiniumMovesAPlayerWhenTheGradeExists() throws Exception {
        run("join bob");
        // Before a platinium grade exists, the console command does nothing and prints nothing, as
        // it also does with no name.
        assertEquals("", run("platinium bob", "platinium"));
        assertEquals("default", gradeOf("bob").getName());
        plugin().createGrade("platinium", "[P]");
        assertTrue(run("platinium bob").endsWith("to bob: §6§lVous êtes désormais membre Platinium !\n"));
        // carol is offline, so she gets no message, yet she is still put into the grade after bob.
        assertFalse(run("platinium carol").contains("to "));
        assertEquals(List.of("bob", "carol"), plugin().getGradeByName("platinium").getPlayers());
    }

    @Test
    void gradeCommandsDoWhatTheySay() throws Exception {
        run("join alice", "op alice", "join bob");
        assertTrue(run("alice: /gradecreate vip &6[V]").contains("§6Le grade vip a été créé avec succès !"));
        // Grade names are compared ignoring case, so VIP clashes with vip.
        assertTrue(run("alice: /gradecreate VIP x").contains("§cCe grade existe déjà !"));
        run("alice: /gradecommand vip fly", "alice: /gradecommand vip spawn", "alice: /gradecommand vip ALL");
        Grade vip = plugin().getGradeByName("vip");
        // Commands are stored with a leading slash; ALL sets the all flag instead of adding an
        // entry, and removing all clears it.
        assertEquals(List.of("/fly", "/spawn"), vip.getCommands());
        assertTrue(vip.isAll());
        run("alice: /gradecommandr vip spawn", "alice: /gradecommandr vip all");
        assertEquals(List.of("/fly"), vip.getCommands());
        assertFalse(vip.isAll());

        assertTrue(run("alice: /gradechange bob vip").contains("to alice: §6Le joueur bob a été déplacé dans le grade vip !"));
        assertEquals(vip, gradeOf("bob"));
        // Changing a prefix renames bob, an online member, in the tab list with the colour marks
        // translated, before the confirmation.
        assertTrue(run("alice: /gradeprefix vip $c[W]").contains("tab list of bob: §c[W]§fbob\n"
                + "to alice: §6Le prefix du grade vip a été changé en §c[W] !"));
        run("alice: /gradeedit vip true");
        assertTrue(vip.canEditWorld());
        // true and false are accepted; any other word, such as yes, is refused.
        assertTrue(run("alice: /gradeedit vip yes").contains("§cyes n'est pas une valeur valide !"));

        run("alice: /gradecommand default fly", "alice: /gradecopy vip default");
        assertEquals(List.of("/fly"), plugin().getGradeByName("default").getCommands());
        assertEquals("to alice: Liste des grades (2) : §6default, vip\n", run("alice: /gradelist"));
        // default cannot be removed; removing vip sends its members back to default.
        assertTrue(run("alice: /graderemove default").contains("§cVous ne pouvez pas supprimer le grade default !"));
        run("alice: /graderemove vip");
        assertNull(plugin().getGradeByName("vip"));
        assertEquals("default", gradeOf("bob").getName());
        // gradehelp answers a non-op, unlike the commands checked in the next test.
        assertTrue(run("bob: /gradehelp").startsWith("to bob: §6Aide pour §bKtd§eGrade !\n"));
    }

    @Test
    void gradeCommandsRefuseNonOpsMissingArgumentsAndUnknownGrades() throws Exception {
        run("join alice", "op alice", "join bob");
        for (String c : List.of("gradecreate", "gradecommand", "graderemove", "gradechange", "gradeprefix",
                "gradecommandr", "gradereload", "gradelist", "gradeedit", "gradecopy")) {
            // With both arguments given, a non-op gets only the op refusal at the end of the
            // output.
            assertTrue(run("bob: /" + c + " default x").endsWith(NOT_OP + "\n"), c);
        }
        // Arguments are checked in order, first the grade or player name and then the second
        // argument, before the grade is looked up; gradecopy refuses when either grade is unknown.
        String[][] refusals = {
            {"/gradecreate", "Vous devez entrer le nom du grade !"},
            {"/gradecreate vip", "Vous devez entrer un prefix !"},
            {"/gradecommand", "Vous devez entrer le nom du grade !"},
            {"/gradecommand nope", "Vous devez entrer la commande à ajouter au grade !"},
            {"/gradecommand nope fly", "Ce grade n'existe pas !"},
            {"/gradecommandr", "Vous devez entrer le nom du grade !"},
            {"/gradecommandr nope", "Vous devez entrer la commande à supprimer !"},
            {"/gradecommandr nope fly", "Ce grade n'existe pas !"},
            {"/graderemove", "Vous devez entrer le nom du grade !"},
            {"/graderemove nope", "Ce grade n'existe pas !"},
            {"/gradechange", "Vous devez entrer le nom du joueur !"},
            {"/gradechange bob", "Vous devez entrer le nom du grade !"},
            {"/gradechange bob nope", "Ce grade n'existe pas !"},
            {"/gradeprefix", "Vous devez entrer le nom du grade !"},
            {"/gradeprefix nope", "Vous devez entrer le nouveau prefix !"},
            {"/gradeprefix nope x", "Ce grade n'existe pas !"},
            {"/gradeedit nope", "Vous devez entrer le nom du grade et la valeur !"},
            {"/gradeedit nope true", "Ce grade n'existe pas !"},
            {"/gradecopy nope", "Vous devez entrer le nom des grades !"},
            {"/gradecopy nope default", "Certains grades n'existent pas !"},
            {"/gradecopy default nope", "Certains grades n'existent pas !"},
        };
        for (String[] r : refusals) {
            // The whole output must be this one red line; bob's grade below shows that none of
            // these refusals changed anything.
            assertEquals("to alice: §c" + r[1] + "\n", run("alice: " + r[0]), r[0]);
        }
        assertEquals("default", gradeOf("bob").getName());
    }

    @Test
    void changesAreSavedAndReadBackOnTheNextStart() throws Exception {
        // bob never joins, so gradechange also accepts an offline name.
        run("join alice", "op alice", "alice: /gradecreate vip &6[V]", "alice: /gradecommand vip fly",
                "alice: /gradecommand vip all", "alice: /gradeedit vip true", "alice: /gradechange bob vip");
        Server.start();
        Grade vip = plugin().getGradeByName("vip");
        // After a restart the prefix is read back as typed, with & untranslated, and the commands,
        // both flags and the members all survive.
        assertEquals("&6[V]", vip.getPrefix());
        assertEquals(List.of("/fly"), vip.getCommands());
        assertTrue(vip.isAll() && vip.canEditWorld());
        assertEquals(List.of("bob"), vip.getPlayers());
        // alice joined, so she was put into default and saved there too.
        assertEquals(List.of("alice"), plugin().getGradeByName("default").getPlayers());
    }

    @Test
    void gradereloadReadsTheFileAsItNowStands() throws Exception {
        run("join alice", "op alice");
        // The two-space indent nests hand under the last top-level key of the file, so this relies
        // on grades being the last map written.
        Files.writeString(CONFIG, "  hand:\n    prefix: H\n", StandardOpenOption.APPEND);
        assertTrue(run("alice: /gradereload", "alice: /gradelist").endsWith(
                "to alice: §6Les grades ont été reload !\nto alice: Liste des grades (2) : §6default, hand\n"));
        // This later save writes the reloaded content, so hand survives the restart.
        run("alice: /gradecreate vip V");
        Server.start();
        assertEquals("H", plugin().getGradeByName("hand").getPrefix());
    }

    @Test
    void isMATGRSaaidOrwayneUSNamesThreePlayers() {
        // Each call hands the method a non-op Player built directly, without joining the server.
        assertTrue(plugin().isMATGRSaaidOrwayneUS(new Player("playerALPHA", false)));
        assertTrue(plugin().isMATGRSaaidOrwayneUS(new Player("PlayerCharlie", false)));
        assertFalse(plugin().isMATGRSaaidOrwayneUS(new Player("PlayerDelta", false)));
    }
}
