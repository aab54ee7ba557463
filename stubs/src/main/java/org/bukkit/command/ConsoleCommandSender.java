package org.bukkit.command;

import standin.Out;

/** Stand-in for Bukkit's console sender: it has every permission, and what it gets is printed as [console]. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        Out.line("console", message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
