/*
 * Expansions sit in one static map keyed by lowercased identifier, which all lookups and
 * registrations share and which reset empties; reset is a hook real PlaceholderAPI lacks.
 */
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Stand-in for PlaceholderAPI: fills each %identifier_params% through the expansion registered for it. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }

    /** Unknown identifiers, and requests an expansion answers with null, are left as they are. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase(java.util.Locale.ROOT));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    static boolean register(PlaceholderExpansion expansion) {
        return EXPANSIONS.putIfAbsent(expansion.getIdentifier().toLowerCase(java.util.Locale.ROOT), expansion) == null;
    }

    static boolean unregister(PlaceholderExpansion expansion) {
        return EXPANSIONS.remove(expansion.getIdentifier().toLowerCase(java.util.Locale.ROOT), expansion);
    }

    static boolean isRegistered(PlaceholderExpansion expansion) {
        return EXPANSIONS.get(expansion.getIdentifier().toLowerCase(java.util.Locale.ROOT)) == expansion;
    }

    /** Stand-in host: PlaceholderAPI starts with no expansions. */
    public static void reset() {
        EXPANSIONS.clear();
    }

    /** Stand-in for the bridge the expansion class calls. */
    public static final class Registry {
        private Registry() {
        }

        /**
         * Real PlaceholderAPI has no Registry class; its expansions register through the plug-in's
         * local expansion manager.
         */
        public static boolean register(PlaceholderExpansion expansion) { return PlaceholderAPI.register(expansion); }
        public static boolean unregister(PlaceholderExpansion expansion) { return PlaceholderAPI.unregister(expansion); }
        public static boolean isRegistered(PlaceholderExpansion expansion) { return PlaceholderAPI.isRegistered(expansion); }
    }
}
