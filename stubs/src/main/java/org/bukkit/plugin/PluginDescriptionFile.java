package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's PluginDescriptionFile: what a plug-in's plugin.yml says. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this(new Yaml().<Map<String, Object>>load(stream));
    }

    /**
     * Nothing is checked here, so a missing name, version or main reads as the text "null", while
     * Bukkit refuses such a file with InvalidDescriptionException.
     */
    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }
    public String getFullName() { return getName() + " v" + getVersion(); }
    public List<String> getAuthors() { return list("authors", "author"); }
    public List<String> getDepend() { return list("depend", null); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = yaml.get("commands");
        return commands == null ? Map.of() : (Map<String, Map<String, Object>>) commands;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Object permissions = yaml.get("permissions");
        return permissions == null ? Map.of() : (Map<String, Map<String, Object>>) permissions;
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key, String single) {
        Object value = yaml.get(key);
        if (value == null && single != null && yaml.get(single) != null) {
            return List.of(String.valueOf(yaml.get(single)));
        }
        return value == null ? List.of() : (List<String>) value;
    }
}
