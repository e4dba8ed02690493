package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours the plug-in uses, each written as '§' and its code. */
public enum ChatColor {
    GOLD('6'), BOLD('l'), AQUA('b'), YELLOW('e'), RED('c'), DARK_GREEN('2'), WHITE('f'), BLUE('9'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }

    /** Turns each altColorChar followed by a colour or format code (0-9, a-f, k-o, r) into '§' and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) > -1) {
                b[i] = '§';
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
