package standin;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.PacketEventsAPI;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in host, and the start: a plain in-memory server. It makes the world "world" in the
 * working folder, loads the PacketEvents and PlaceholderAPI stand-ins, then each plug-in jar given
 * through its plugin.yml, and runs 20 ticks a second on the main thread, reading console lines:
 *
 * <pre>
 * join NAME [op]      a player joins (as an operator with "op")
 * quit NAME           the player leaves
 * respawn NAME        the dead player clicks respawn
 * NAME: TEXT          the player chats, or runs a command when TEXT starts with /
 * move NAME X Y Z [YAW PITCH]   the player walks there (~ for relative, as in ~1 ~ ~-2)
 * attack NAME TARGET  the player hits another player, or an entity by its number (#12)
 * swing NAME          the player swings the held item at the air (a left click)
 * break NAME X Y Z    the player breaks the block there with the held item
 * use NAME [X Y Z]    the player right-clicks with the held item on that block (its top), or in the air
 * drop NAME           the player drops one of the held items
 * glide NAME          the player opens or folds the elytra
 * fish NAME           a fish bites the held rod's hook and the player reels it in
 * shoot NAME [FORCE]  the player shoots the bow along the look, drawn to the force (0 to 1, 1 by default)
 * place NAME X Y Z [MATERIAL]   the player places a block (the held one, without MATERIAL)
 * sleep NAME X Y Z    the player lies down in the bed there
 * sneak NAME          the player starts or stops sneaking
 * hold NAME SLOT      the player selects a hotbar slot (0-8)
 * swap NAME           the player swaps the items of the main and off hand
 * bucket NAME X Y Z   the player uses the held bucket on a block: fills it, or empties it on top
 * give NAME MATERIAL [AMOUNT]   the player is given items
 * xp NAME AMOUNT      an experience orb of that worth lands at the player's feet, to be collected
 * perm NAME NODE [true|false]   the player is given a permission node, or has it taken (false)
 * tab NAME TEXT       the completions offered to the player (or the console) for the typed text
 * click NAME SLOT [left|right|shift|drop]   the player clicks a raw slot of the open window (own inventory: 5-8 armour, 9-44)
 * drag NAME SLOT...   the player drags the stack on the cursor over raw slots of the open window
 * eat NAME            the player eats the food in hand
 * open NAME X Y Z     the player opens the container block there
 * close NAME          the player closes the open window
 * trade NAME #ID      the player opens the trading window of a villager
 * time TICKS          the time of day in every world (0 is morning, 18000 midnight)
 * save-all            the worlds are saved to their folders
 * stop                the server stops: plug-ins are disabled, then the players leave and the worlds are saved
 * anything else       a console command, such as "rb help"
 * </pre>
 *
 * Tests run it in-process: start, then line and tick on their own thread, which is the main one.
 */
public class StandIn {
    private final Server server;
    private final List<Plugin> plugins = new ArrayList<>();
    private boolean stopped;

    private StandIn(List<File> jars) {
        server = new Server();
        Bukkit.setServer(server);
        server.setMainThread(Thread.currentThread());
        PacketEvents.setAPI(new PacketEventsAPI());
        PlaceholderAPI.reset();
        for (String name : List.of("packetevents", "PlaceholderAPI")) {
            HostPlugin host = new HostPlugin(name);
            server.getPluginManager().addPlugin(host);
            server.enable(host);
        }
        server.addWorld(new World("world", new File("world")));
        for (File jar : jars) {
            plugins.add(server.getPluginManager().loadPlugin(jar));
        }
        plugins.forEach(server::enable);
        server.getLogger().info("Done: " + plugins.size() + " plug-in(s) enabled");
    }

    /** Starts a server in the working folder with the given plug-in jars, on the calling thread. */
    public static StandIn start(List<File> jars) {
        return new StandIn(jars);
    }

    public Server server() {
        return server;
    }

    /** Handles one console line, on the calling (main) thread. */
    public void line(String line) {
        String[] words = line.trim().split(" ");
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            server.chat(player(line.substring(0, colon)), line.substring(colon + 2));
            return;
        }
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> {
                Player player = player(words[1]);
                server.quit(player);
                PacketEvents.getAPI().getPlayerManager().disconnect(player);
            }
            case "respawn" -> Client.respawn(player(words[1]));
            case "move" -> {
                Player player = player(words[1]);
                Location at = player.getLocation();
                Client.move(player, new Location(at.getWorld(), coordinate(words[2], at.getX()), coordinate(words[3], at.getY()),
                    coordinate(words[4], at.getZ()), words.length > 5 ? (float) coordinate(words[5], at.getYaw()) : at.getYaw(),
                    words.length > 6 ? (float) coordinate(words[6], at.getPitch()) : at.getPitch()));
            }
            case "attack" -> Client.attack(player(words[1]), entity(words[2]));
            case "swing" -> Client.swing(player(words[1]));
            case "break" -> Client.breakBlock(player(words[1]), block(player(words[1]), words));
            case "use" -> Client.use(player(words[1]), words.length > 4 ? block(player(words[1]), words) : null);
            case "drop" -> Client.drop(player(words[1]));
            case "glide" -> Client.glide(player(words[1]));
            case "fish" -> Client.fish(player(words[1]));
            case "shoot" -> Client.shoot(player(words[1]), words.length > 2 ? Float.parseFloat(words[2]) : 1);
            case "place" -> {
                Player player = player(words[1]);
                ItemStack held = player.getInventory().getItemInMainHand();
                if (words.length > 5) {
                    Client.place(player, block(player, words), Material.valueOf(words[5].toUpperCase(java.util.Locale.ROOT)));
                } else if (Client.place(player, block(player, words), held.getType())) {
                    held.setAmount(held.getAmount() - 1);
                    player.getInventory().setItemInMainHand(held.getAmount() > 0 ? held : null);
                }
            }
            case "sleep" -> Client.sleep(player(words[1]), block(player(words[1]), words));
            case "sneak" -> Client.sneak(player(words[1]));
            case "hold" -> Client.hold(player(words[1]), Integer.parseInt(words[2]));
            case "swap" -> Client.swap(player(words[1]));
            case "bucket" -> Client.use(player(words[1]), block(player(words[1]), words));
            case "give" -> Client.give(player(words[1]), Material.valueOf(words[2].toUpperCase(java.util.Locale.ROOT)),
                words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "xp" -> {
                Player player = player(words[1]);
                player.getWorld().spawn(player.getLocation(), ExperienceOrb.class, orb -> {
                    orb.setExperience(Integer.parseInt(words[2]));
                    orb.dropFor(player);
                });
            }
            case "perm" -> player(words[1]).setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
            case "tab" -> {
                CommandSender sender = words[1].equals("console") ? server.getConsoleSender() : player(words[1]);
                Out.line(words[1], "completions: " + String.join(", ", server.tabComplete(sender, line.stripLeading().split(" ", 3)[2])));
            }
            case "click" -> Client.click(player(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left");
            case "drag" -> Client.drag(player(words[1]), java.util.Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray());
            case "eat" -> Client.use(player(words[1]), null);
            case "open" -> Client.use(player(words[1]), block(player(words[1]), words));
            case "close" -> player(words[1]).closeInventory();
            case "trade" -> Client.trade(player(words[1]), entity(words[2]));
            case "time" -> server.getWorlds().forEach(world -> world.setTime(Long.parseLong(words[1])));
            case "save-all" -> {
                server.getWorlds().forEach(World::save);
                server.getLogger().info("Saved the game");
            }
            case "stop" -> stop();
            case "" -> { }
            default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
        }
    }

    /** A coordinate as typed: a number, or ~ and an offset from the current one. */
    private static double coordinate(String typed, double current) {
        return typed.startsWith("~") ? current + (typed.length() > 1 ? Double.parseDouble(typed.substring(1)) : 0) : Double.parseDouble(typed);
    }

    /** The block at the coordinates typed after the player's name, in their world (~ for relative). */
    private static Block block(Player player, String[] words) {
        Location at = player.getLocation();
        return at.getWorld().getBlockAt((int) Math.floor(coordinate(words[2], at.getX())), (int) Math.floor(coordinate(words[3], at.getY())),
            (int) Math.floor(coordinate(words[4], at.getZ())));
    }

    /** A player by name, or any entity by its number, as "#12". */
    private Entity entity(String name) {
        if (name.startsWith("#")) {
            int id = Integer.parseInt(name.substring(1));
            return server.getWorlds().stream().flatMap(w -> w.getEntities().stream()).filter(e -> e.getEntityId() == id)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No entity #" + id));
        }
        return player(name);
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    /** Runs this many ticks at once, on the calling (main) thread. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            PacketEvents.getAPI().getPlayerManager().tick();
        }
    }

    /**
     * Stops as a server does: the plug-ins are disabled, last loaded first, with the players still
     * online; then the players leave and the worlds are saved.
     */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) {
            server.getPluginManager().disablePlugin(plugins.get(i));
        }
        server.getOnlinePlayers().forEach(server::quit);
        server.getWorlds().forEach(World::save);
        server.getScheduler().awaitAsync();
        server.getLogger().info("Stopped");
    }

    /** Stand-in host: the process dies at once, as in a crash: no plug-in is disabled and no world saved. */
    public void crash() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public static void main(String[] args) throws Exception {
        List<File> jars = new ArrayList<>();
        for (String arg : args) {
            jars.add(new File(arg));
        }
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (java.io.IOException ignored) {
                // The console closed.
            }
            input.add("stop");
        }, "Console");
        reader.setDaemon(true);
        StandIn standIn = start(jars);
        reader.start();
        while (!standIn.isStopped()) {
            long started = System.nanoTime();
            for (String line; (line = input.poll()) != null && !standIn.isStopped(); ) {
                try {
                    standIn.line(line);
                } catch (RuntimeException e) {
                    standIn.server.getLogger().log(java.util.logging.Level.WARNING, "Could not handle '" + line + "'", e);
                }
            }
            if (!standIn.isStopped()) {
                standIn.tick(1);
            }
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - started) / 1_000_000));
        }
        System.exit(0);
    }
}
