package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** Stand-in for Bukkit's PluginCommand: a command from plugin.yml, run by the executor its plug-in sets. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, List<String> aliases, String usage, Plugin plugin) {
        super(name, aliases, usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter tabCompleter) { this.tabCompleter = tabCompleter; }

    /** Runs the executor; a false answer shows the usage from plugin.yml, as Bukkit does. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Returns false for a disabled plug-in or no executor, where Bukkit throws or uses the
        // plug-in itself; no permission check is made.
        if (executor == null || !plugin.isEnabled()) {
            return false;
        }
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && getUsage() != null && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
        return handled;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (tabCompleter == null) {
            return List.of();
        }
        List<String> result = tabCompleter.onTabComplete(sender, this, alias, args);
        return result == null ? List.of() : result;
    }
}
