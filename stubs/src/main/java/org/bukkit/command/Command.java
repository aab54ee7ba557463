package org.bukkit.command;

import java.util.List;

/** Stand-in for Bukkit's Command: a named command with its aliases and usage. */
public abstract class Command {
    private final String name;
    private final List<String> aliases;
    private final String usage;

    protected Command(String name, List<String> aliases, String usage) {
        this.name = name;
        this.aliases = aliases;
        this.usage = usage;
    }

    public String getName() { return name; }
    /**
     * The label always equals the name here; Bukkit keeps a separate, settable label.
     */
    public String getLabel() { return name; }
    public List<String> getAliases() { return aliases; }
    public String getUsage() { return usage; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
