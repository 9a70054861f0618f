// Stand-in for Paper's ChatColor: the colours used and the two conversions.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), BOLD('l');

    /**
     * Bukkit also accepts x, the hex colour start; this pattern does not.
     */
    private static final String CODES = "[0-9a-fk-orA-FK-OR]";
    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=" + CODES + ")", "\u00a7");
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("\u00a7" + CODES, "");
    }
}
