package standin;

import java.io.File;
import java.util.Map;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in host: a plug-in that the stand-in itself provides, such as PacketEvents or PlaceholderAPI. */
public class HostPlugin extends JavaPlugin {
    public HostPlugin(String name) {
        initialize(new PluginDescriptionFile(Map.of("name", name, "version", "stand-in", "main", HostPlugin.class.getName())),
            new File("plugins", name), null, HostPlugin.class.getClassLoader());
    }
}
