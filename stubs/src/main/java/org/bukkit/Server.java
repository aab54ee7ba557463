package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.structure.StructureManager;
import standin.PluginLogger;

/**
 * Stand-in for Bukkit's Server: the worlds, the online players, the plug-ins with their commands,
 * the scheduler and the console. The main thread is the one that ticks it.
 */
public class Server {
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final StructureManager structureManager = new StructureManager();
    private final Logger logger = new PluginLogger("Server");
    private final ExecutorService chatThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Chat");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Thread mainThread = Thread.currentThread();

    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return List.copyOf(players.values());
        }
    }

    public Player getPlayer(UUID id) { return players.get(id); }

    /** The online player with this name, or else the one whose name starts with it, ignoring case. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        return getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(lower))
            .min(java.util.Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public List<World> getWorlds() { return List.copyOf(worlds); }
    public World getWorld(UUID id) { return worlds.stream().filter(w -> w.getUID().equals(id)).findFirst().orElse(null); }
    public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }

    /** The entity with this id in any world, or null. */
    public org.bukkit.entity.Entity getEntity(UUID id) {
        return worlds.stream().flatMap(w -> w.getEntities().stream()).filter(e -> e.getUniqueId().equals(id)).findFirst().orElse(null);
    }
    public boolean getOnlineMode() { return false; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public StructureManager getStructureManager() { return structureManager; }
    public Logger getLogger() { return logger; }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** Runs a command line (no "/") for the sender: the first word names the command or one of its aliases. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commandFor(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, label, java.util.Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.log(java.util.logging.Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + command.getPlugin().getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** What the client's tab key offers for a partly typed command line (no "/"). */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        if (words.length == 1) {
            return commands.keySet().stream().filter(name -> name.startsWith(words[0].toLowerCase(Locale.ROOT))).toList();
        }
        PluginCommand command = commandFor(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand commandFor(String label) {
        PluginCommand command = commands.get(label);
        if (command == null) {
            command = commands.values().stream().filter(c -> c.getAliases().contains(label)).findFirst().orElse(null);
        }
        return command;
    }

    public int broadcastMessage(String message) {
        return broadcast(message);
    }

    /** Sends the message to every online player and the console. */
    public int broadcast(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    /** Stand-in host: sets the thread that ticks the server. */
    public void setMainThread(Thread thread) {
        mainThread = thread;
    }

    /** Stand-in host: adds a world and fires WorldLoadEvent. */
    public World addWorld(World world) {
        worlds.add(world);
        new WorldLoadEvent(world).call();
        return world;
    }

    /** Stand-in host: registers the commands of a plug-in's plugin.yml. */
    @SuppressWarnings("unchecked")
    public void registerCommands(Plugin plugin) {
        plugin.getDescription().getCommands().forEach((name, values) -> {
            Object aliases = values == null ? null : values.get("aliases");
            List<String> list = aliases == null ? List.of() : aliases instanceof List<?> l ? (List<String>) l : List.of(aliases.toString());
            String usage = values == null || values.get("usage") == null ? "" : values.get("usage").toString();
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, list, usage, plugin));
        });
    }

    /**
     * Stand-in host: a player joins at the world's spawn; PlayerJoinEvent's message goes to
     * everyone, then the clients are sent each other.
     */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op);
        player.place(org.bukkit.entity.EntityType.PLAYER, worlds.get(0).getSpawnLocation());
        worlds.get(0).addEntity(player);
        players.put(player.getUniqueId(), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game").call();
        if (event.getJoinMessage() != null) {
            broadcast(event.getJoinMessage());
        }
        for (Player other : getOnlinePlayers()) {
            if (other != player) {
                if (other.canSee(player)) {
                    other.sendPlayer(player);
                }
                player.sendPlayer(other);
            }
        }
        return player;
    }

    /** Stand-in host: a player leaves; the open window closes first, then PlayerQuitEvent. */
    public void quit(Player player) {
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game").call();
        players.remove(player.getUniqueId());
        player.getWorld().removeEntity(player);
        if (event.getQuitMessage() != null) {
            broadcast(event.getQuitMessage());
        }
    }

    /**
     * Stand-in host: a player types a line. A command goes through PlayerCommandPreprocessEvent;
     * chat goes through AsyncPlayerChatEvent on the chat thread, then to its recipients, unless
     * cancelled. Returns when the line has been handled.
     */
    public void chat(Player player, String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message).call();
            if (!event.isCancelled()) {
                logger.info(event.getPlayer().getName() + " issued server command: " + event.getMessage());
                dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
            }
            return;
        }
        try {
            chatThread.submit(() -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new HashSet<>(getOnlinePlayers())).call();
                if (!event.isCancelled()) {
                    String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
                    event.getRecipients().forEach(p -> p.sendMessage(line));
                    console.sendMessage(line);
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in host: one tick: the scheduler's due tasks, then every world, then the windows that changed. */
    public void tick() {
        scheduler.tick();
        worlds.forEach(World::tick);
        getOnlinePlayers().forEach(p -> p.getOpenInventory().flush());
    }

    /** Stand-in host: registers a plug-in's commands from plugin.yml and enables it. */
    public void enable(Plugin plugin) {
        registerCommands(plugin);
        pluginManager.enablePlugin(plugin);
    }
}
