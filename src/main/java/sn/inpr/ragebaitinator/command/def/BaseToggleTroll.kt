package sn.inpr.ragebaitinator.command.def

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerEvent
import org.bukkit.scheduler.BukkitTask
import sn.inpr.ragebaitinator.Main
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.gui.GuiHandler
import sn.inpr.ragebaitinator.gui.TrollToggleSubscriber
import sn.inpr.ragebaitinator.type.Placeholders
import sn.inpr.ragebaitinator.type.RbPlayer
import sn.inpr.ragebaitinator.type.asRb
import sn.inpr.ragebaitinator.type.rb
import sn.inpr.ragebaitinator.utility.ChatUtil

/** Standardises enable/disable lifecycle and field storage for most trolls. */
abstract class BaseToggleTroll : BaseTroll() {
    /** Live per-player field map. */
    internal val players: Map<RbPlayer, Map<String, Any>> get() = playerMap

    /** Cancels this event if its player has the given flag. Shorthand for common event guard. */
    fun PlayerEvent.cancelIfHasFlag(flag: String) {
        cancelIf(hasFlag(player, flag))
    }
    private object NullValue
    private val playerMap: ConcurrentHashMap<RbPlayer, MutableMap<String, Any>> = ConcurrentHashMap()
    private val detached: ConcurrentHashMap<RbPlayer, MutableMap<String, Any>> = ConcurrentHashMap()
    private val tasks: MutableMap<RbPlayer, MutableMap<String, BukkitTask>> = mutableMapOf()

    /** Fires a GUI update notification to all subscribed menus. */
    fun broadcastGuiUpdate() = GuiHandler.menus.values.filter { it is TrollToggleSubscriber }.forEach { it.update() }

    /** Perform cleanup for [target]. Returns an optional chat message, or null for silence. */
    open fun deinit(sender: CommandSender, target: RbPlayer): String? = null

    override fun process(sender: CommandSender, command: Command, label: String, args: Args) {
        val targets = args.getOrNull<Targets>(targetParam) ?: run {
            ChatUtil.send(sender, Main.language.playerNotFound.placeholders()); return
        }
        for (target in targets) {
            // An immune target is also dropped from this troll, and the loop goes on with the
            // remaining targets.
            if (target.isImmune(this)) {
                val p = placeholdersOr("immune", "%prefix% &c%player% is immune to %command%!", target).put("command", info.name)
                ChatUtil.send(sender, target, p)
                removePlayer(target, RemoveReason.IMMUNE)
                continue
            }

            // Picks the first condition whose predicate is true, reports its message and goes on
            // with the remaining targets.
            val failedCondition = getConditions(target)?.list?.firstOrNull { it.predicate }
            if (failedCondition != null) {
                val p = placeholdersOr("conditionsFail", "%prefix% &c%message%").put("message", failedCondition.humanReadable)
                ChatUtil.send(sender, target, p)
                continue
            }

            for (name in info.incompatible) {
                // Skipping this troll's own name keeps the toggle below from being undone.
                if (info.name != name) {
                    (CommandManager.getCommand(name) as? BaseToggleTroll)?.removePlayer(target, RemoveReason.INCOMPATIBLE)
                }
            }

            val has = hasPlayer(target)
            if (!has) {
                // The player is subscribed before init runs, because setField and setTask do
                // nothing for a player missing from playerMap.
                setPlayer(target)
            }
            // On toggle-off, deinit runs before removePlayer, so the player's fields are still
            // readable in playerMap.
            val message = if (has) {
                deinit(sender, target)
            } else {
                init(sender, target, args)
            }
            if (has) {
                removePlayer(target, RemoveReason.TOGGLED)
            } else {
                // Only the add path broadcasts here; removePlayer already broadcasts on removal.
                broadcastGuiUpdate()
            }

            if (message != null) {
                ChatUtil.send(sender, target, message)
            }
        }
    }

    fun hasPlayer(player: RbPlayer): Boolean = playerMap.containsKey(player)
    fun hasPlayer(player: Player): Boolean = hasPlayer(player.rb)
    fun hasPlayer(uuid: UUID): Boolean = hasPlayer(RbPlayer(uuid))
    /** Returns true if [entity] is a player that is subscribed to this troll. */
    fun hasPlayer(entity: Entity?): Boolean = entity?.asRb?.let { hasPlayer(it) } ?: false

    /**
     * Detached entries exist only while onRemovePlayer runs, so this falls back to them only
     * during removal.
     */
    private fun fieldsOf(player: RbPlayer): MutableMap<String, Any>? =
        playerMap[player] ?: detached[player]

    fun hasField(player: RbPlayer, name: String): Boolean = fieldsOf(player)?.containsKey(name) ?: false
    fun hasField(player: Player, name: String): Boolean = hasField(player.rb, name)
    fun hasField(uuid: UUID, name: String): Boolean = hasField(RbPlayer(uuid), name)

    /** Stores [value] under [name] for [player]. Pass null to store a nullable-typed null. Returns the previous value. */
    fun setField(player: RbPlayer, name: String, value: Any?): Any? = playerMap[player]?.put(name, value ?: NullValue)
    fun setField(player: Player, name: String, value: Any?): Any? = setField(player.rb, name, value)
    fun setField(uuid: UUID, name: String, value: Any?): Any? = setField(RbPlayer(uuid), name, value)

    /** Retrieves the field value for [player], or null if absent. */
    inline fun <reified T> getField(player: RbPlayer, name: String): T? = rawField(player, name) as T?
    inline fun <reified T> getField(player: Player, name: String): T? = rawField(player.rb, name) as T?
    inline fun <reified T> getField(uuid: UUID, name: String): T? = rawField(RbPlayer(uuid), name) as T?

    /** Removes and returns the field value for [player], or null if absent. */
    inline fun <reified T> takeField(player: RbPlayer, name: String): T? = rawTakeField(player, name) as T?
    inline fun <reified T> takeField(player: Player, name: String): T? = rawTakeField(player.rb, name) as T?
    inline fun <reified T> takeField(uuid: UUID, name: String): T? = rawTakeField(RbPlayer(uuid), name) as T?

    /** Removes the field. Returns true if a value was present. */
    fun removeField(player: RbPlayer, name: String): Boolean = fieldsOf(player)?.remove(name) != null
    /**
     * A flag is stored as NullValue, which is non-null, so removing a set flag still returns true.
     */
    fun removeField(uuid: UUID, name: String): Boolean = removeField(RbPlayer(uuid), name)

    /** Returns a lazy sequence of (player, value) pairs for all players who have [name] set. */
    inline fun <reified T> fieldEntries(name: String): Sequence<Pair<RbPlayer, T>> =
        rawFieldEntries(name).map { (k, v) -> k to v as T }

    /** Returns a lazy sequence of all values stored under [name] across all players. */
    inline fun <reified T> fieldValues(name: String): Sequence<T> =
        rawFieldEntries(name).map { (_, v) -> v as T }

    @PublishedApi internal fun rawField(player: RbPlayer, name: String): Any? =
        fieldsOf(player)?.get(name)?.takeUnless { it === NullValue }

    @PublishedApi internal fun rawTakeField(player: RbPlayer, name: String): Any? =
        fieldsOf(player)?.remove(name)?.takeUnless { it === NullValue }

    /**
     * Only subscribed players are scanned; detached fields and NullValue entries never appear in
     * the sequence.
     */
    @PublishedApi internal fun rawFieldEntries(name: String): Sequence<Pair<RbPlayer, Any>> =
        playerMap.asSequence().mapNotNull { (k, v) ->
            v[name]?.takeUnless { it === NullValue }?.let { k to it }
        }

    /** Sets a boolean-flag-style field; syntactic sugar for [setField] with a null-stored value. */
    fun addFlag(player: RbPlayer, flag: String): Any? = setField(player, flag, null)
    /**
     * Stores the NullValue sentinel, so hasFlag is true while getField returns null.
     */
    fun addFlag(player: Player, flag: String): Any? = setField(player, flag, null)
    fun addFlag(uuid: UUID, flag: String): Any? = setField(uuid, flag, null)

    fun hasFlag(player: RbPlayer, flag: String): Boolean = hasField(player, flag)
    fun hasFlag(player: Player, flag: String): Boolean = hasField(player, flag)
    fun hasFlag(uuid: UUID, flag: String): Boolean = hasField(uuid, flag)

    fun removeFlag(player: RbPlayer, flag: String): Boolean = removeField(player, flag)
    fun removeFlag(uuid: UUID, flag: String): Boolean = removeField(uuid, flag)

    /** Called by [removePlayer] while [player]'s fields are still readable via [getField]. */
    open fun onRemovePlayer(player: RbPlayer, reason: RemoveReason) {}

    fun hasTask(player: RbPlayer, key: String = "default"): Boolean = tasks[player]?.containsKey(key) ?: false

    fun removeTasks(player: RbPlayer) = tasks.remove(player)?.values?.forEach(BukkitTask::cancel)

    fun removeTask(player: RbPlayer, key: String = "default") = tasks[player]?.remove(key)?.cancel()
    fun removeTask(uuid: UUID, key: String = "default") = removeTask(RbPlayer(uuid), key)

    /** Subscribes [player] to this troll with a fresh, empty field map. */
    fun setPlayer(player: RbPlayer) {
        playerMap[player] = ConcurrentHashMap()
    }

    fun removePlayer(player: RbPlayer, reason: RemoveReason): Boolean {
        // Removing from playerMap first makes hasPlayer false from here on. Running timers then
        // stop themselves, and a second call returns false without repeating the hook or the GUI
        // update.
        val fields = playerMap.remove(player) ?: return false
        // Tasks are cancelled before onRemovePlayer, so the hook never races a pending task for
        // this player.
        removeTasks(player)
        // expose fields via the detached map during onRemovePlayer so getField still resolves
        detached[player] = fields
        try {
            onRemovePlayer(player, reason)
        } finally {
            detached.remove(player)
        }
        broadcastGuiUpdate()
        return true
    }

    fun removePlayer(player: RbPlayer) = removePlayer(player, RemoveReason.DONE)
    fun removePlayer(player: Player, reason: RemoveReason) = removePlayer(player.rb, reason)
    fun removePlayer(player: Player) = removePlayer(player.rb)
    fun removePlayer(uuid: UUID, reason: RemoveReason) = removePlayer(RbPlayer(uuid), reason)
    fun removePlayer(uuid: UUID) = removePlayer(RbPlayer(uuid))

    fun clearPlayers(): Boolean {
        // Iterates over a snapshot of the keys, so players added while clearing are not removed.
        for (player in playerMap.keys.toList()) {
            removePlayer(player, RemoveReason.CLEARED)
        }
        return true
    }

    /** Removes [target] from the troll, then formats [text]. */
    fun errPlaceholders(text: String, target: RbPlayer): Placeholders {
        // Removal happens first, with reason FAILED, so the hook and the GUI update run before the
        // message is built.
        removePlayer(target, RemoveReason.FAILED)
        return text.placeholders()
    }

    /** Removes [target] from the troll, then resolves [key] from the language map. */
    fun errPlaceholdersOr(key: String, default: String, target: RbPlayer): Placeholders {
        removePlayer(target, RemoveReason.FAILED)
        return placeholdersOr(key, default, target)
    }

    /**
     * Creates the per-player task map on the first task; a later task under the same key replaces
     * the entry.
     */
    private fun putTask(player: RbPlayer, key: String, task: BukkitTask): BukkitTask {
        if (tasks.contains(player)) {
            tasks[player]!![key] = task
        } else {
            tasks[player] = mutableMapOf(key to task)
        }
        return task
    }

    /** Schedules a one-shot task that runs [runnable] after [delay] ticks if [player] is still subscribed. */
    fun setTask(player: RbPlayer, key: String, runnable: Runnable, delay: Long): BukkitTask? {
        if (!hasPlayer(player)) return null
        // Cancels any earlier task under this key so it is not left running without an entry.
        removeTask(player, key)
        // Rechecks subscription when the task fires, so the runnable is skipped if the player has
        // left by then.
        val task = Main.runTaskLater({ if (hasPlayer(player)) runnable.run() }, delay)
        return putTask(player, key, task)
    }

    fun setTask(player: RbPlayer, runnable: Runnable, delay: Long): BukkitTask? =
        setTask(player, "default", runnable, delay)
    fun setTask(uuid: UUID, runnable: Runnable, delay: Long): BukkitTask? =
        setTask(RbPlayer(uuid), "default", runnable, delay)

    /** Schedules a repeating task that runs [runnable] every [period] ticks while [player] is subscribed. */
    fun setTaskTimer(player: RbPlayer, key: String, runnable: Runnable, delay: Long, period: Long): BukkitTask? {
        if (!hasPlayer(player)) return null
        removeTask(player, key)
        val task = Main.runTaskTimer({
            // Once the player is no longer subscribed, the timer cancels itself and drops its
            // entry instead of running.
            if (hasPlayer(player)) runnable.run() else removeTask(player, key)
        }, delay, period)
        return putTask(player, key, task)
    }

    fun setTaskTimer(player: RbPlayer, runnable: Runnable, delay: Long, period: Long): BukkitTask? =
        setTaskTimer(player, "default", runnable, delay, period)

    /** Schedules a repeating task with randomized period in [minPeriod]..[maxPeriod] ticks. */
    fun setTaskRandomTimer(player: RbPlayer, key: String, runnable: Runnable, delay: Long, minPeriod: Long, maxPeriod: Long): BukkitTask? {
        if (!hasPlayer(player)) return null
        removeTask(player, key)
        val task = Main.runTaskRandomTimer({
            // Same self-cancelling guard as setTaskTimer.
            if (hasPlayer(player)) runnable.run() else removeTask(player, key)
        }, delay, minPeriod, maxPeriod)
        return putTask(player, key, task)
    }

    fun setTaskRandomTimer(player: RbPlayer, runnable: Runnable, delay: Long, minPeriod: Long, maxPeriod: Long): BukkitTask? =
        setTaskRandomTimer(player, "default", runnable, delay, minPeriod, maxPeriod)
}
