package standin;

import java.io.PrintStream;
import net.md_5.bungee.api.ChatColor;

/**
 * Stand-in host: where the server prints what each player receives, what the console gets and what
 * happens in the world, one line each, prefixed with who sees it.
 */
public final class Out {
    private static volatile PrintStream sink = System.out;

    private Out() {
    }

    public static void to(PrintStream stream) {
        sink = stream;
    }

    /** Prints each line of the text after "[who] ", colour codes left out as a plain terminal shows text. */
    public static synchronized void line(String who, String text) {
        for (String line : ChatColor.stripColor(text).split("\n", -1)) {
            sink.println("[" + who + "] " + line);
        }
    }

    /** Prints the text as it is, for the server log, which may carry terminal colours. */
    public static synchronized void raw(String text) {
        sink.println(text);
    }

    public static String xyz(org.bukkit.Location location) {
        return String.format(java.util.Locale.ROOT, "%.1f, %.1f, %.1f", location.getX(), location.getY(), location.getZ());
    }
}
