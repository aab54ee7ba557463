/*
 * Bukkit's Plugin also extends TabExecutor and declares config methods; this stub does neither.
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

/** Stand-in for Bukkit's Plugin. */
public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    boolean isEnabled();

    Logger getLogger();

    Server getServer();

    void onLoad();

    void onEnable();

    void onDisable();
}
