package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

/**
 * Stand-in for Bukkit's PluginManager: loads plug-in jars through their plugin.yml, and hands each
 * event to the @EventHandler methods registered for it, by priority.
 */
public class PluginManager {
    /**
     * Events that have no handler list of their own: a handler for the parent gets them too, as in
     * Bukkit. Every other event class has its own list, so PlayerTeleportEvent does not reach
     * PlayerMoveEvent handlers.
     */
    private static final Set<Class<?>> SHARES_PARENT_LIST = Set.of(EntityDamageByEntityEvent.class, PlayerDeathEvent.class);

    private record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Class<?>, List<Handler>> handlers = new ConcurrentHashMap<>();
    /** Declared permissions, by node, with their default: true, false, op or not op. */
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    /** Adds a plug-in the server brings itself, such as the PacketEvents stand-in. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** Loads a jar as a server does: reads its plugin.yml, loads its main class through a loader of its own. */
    public Plugin loadPlugin(File file) {
        try {
            PluginClassLoader loader = new PluginClassLoader(file, getClass().getClassLoader());
            PluginDescriptionFile description;
            try (var stream = loader.getResourceAsStream("plugin.yml")) {
                if (stream == null) {
                    throw new IllegalArgumentException(file + " has no plugin.yml");
                }
                description = new PluginDescriptionFile(stream);
            }
            for (String depend : description.getDepend()) {
                if (getPlugin(depend) == null) {
                    throw new IllegalStateException(description.getName() + " needs " + depend);
                }
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
            plugin.initialize(description, new File("plugins", description.getName()), file, loader);
            description.getPermissions().forEach((node, values) ->
                permissionDefaults.put(node, String.valueOf(values.getOrDefault("default", "op"))));
            addPlugin(plugin);
            plugin.onLoad();
            return plugin;
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Could not load " + file, e);
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        Bukkit.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        Bukkit.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } finally {
            Bukkit.getScheduler().cancelTasks(plugin);
            handlers.values().forEach(list -> list.removeIf(h -> h.plugin() == plugin));
        }
    }

    /** Whether a player with this op status has the node: a declared node by its default, any other only for ops. */
    public boolean hasPermission(String node, boolean op) {
        String value = permissionDefaults.get(node);
        if (value == null) {
            return op;
        }
        return switch (value.toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            List<Handler> list = handlers.computeIfAbsent(handlerList(method.getParameterTypes()[0]), k -> new CopyOnWriteArrayList<>());
            list.add(new Handler(listener, method, info, plugin));
            // A stable sort keeps registration order within one priority.
            List<Handler> sorted = new ArrayList<>(list);
            sorted.sort(Comparator.comparing(h -> h.info().priority()));
            list.clear();
            list.addAll(sorted);
        }
    }

    /** Hands the event to each handler of its list, lowest priority first, skipping ignoreCancelled ones once cancelled. */
    public void callEvent(Event event) {
        List<Handler> list = handlers.get(handlerList(event.getClass()));
        if (list == null) {
            return;
        }
        for (Handler handler : list) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                    + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Class<?> handlerList(Class<?> type) {
        Class<?> list = type;
        while (SHARES_PARENT_LIST.contains(list)) {
            list = list.getSuperclass();
        }
        return list;
    }
}
