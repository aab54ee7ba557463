package sn.inpr.ragebaitinator

import com.github.retrooper.packetevents.PacketEvents
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask
import sn.inpr.ragebaitinator.command.CommandManager
import sn.inpr.ragebaitinator.database.Blocks
import sn.inpr.ragebaitinator.database.SQLite
import sn.inpr.ragebaitinator.gui.GuiHandler
import sn.inpr.ragebaitinator.integrations.PAPI
import sn.inpr.ragebaitinator.integrations.PAPIExpansion
import sn.inpr.ragebaitinator.listeners.BukkitEventListener
import sn.inpr.ragebaitinator.listeners.PacketListener
import sn.inpr.ragebaitinator.type.RandomTimer

class Main : JavaPlugin() {

    override fun onEnable() {
        plugin = this
        // Both files are copied from the jar on the first start, then read from the data folder.
        configuration = Configuration("config.yml")
        language = Language()

        // Opening the database starts the command history and the block rollback.
        SQLite.connect()
        server.pluginManager.registerEvents(BukkitEventListener, this)
        server.pluginManager.registerEvents(GuiHandler, this)
        PacketEvents.getAPI().eventManager.registerListener(PacketListener())

        getCommand("ragebaitinator")!!.apply {
            setExecutor(CommandManager)
            tabCompleter = CommandManager
        }
        CommandManager.registerCommands()

        if (PAPI.present) {
            PAPIExpansion().register()
        }
    }

    override fun onDisable() {
        CommandManager.commands.forEach { it.onDisable() }
        Blocks.shutdown()
    }

    companion object {
        private lateinit var plugin: Main

        lateinit var language: Language
            private set
        lateinit var configuration: Configuration
            private set

        fun instance() = plugin

        /**
         * Bukkit keys take only lowercase letters, so "ragebaitinatorCreepTroll" becomes
         * "ragebaitinatorcreeptroll".
         */
        fun makeKey(key: String) = NamespacedKey(plugin, key.lowercase())

        fun runTask(task: Runnable): BukkitTask = Bukkit.getScheduler().runTask(plugin, task)

        fun runTaskLater(task: Runnable, delay: Long): BukkitTask = Bukkit.getScheduler().runTaskLater(plugin, task, delay)

        fun runTaskTimer(task: Runnable, delay: Long, period: Long): BukkitTask =
            Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period)

        fun runTaskAsync(task: Runnable): BukkitTask = Bukkit.getScheduler().runTaskAsynchronously(plugin, task)

        /** Runs at once on the main thread; from any other thread, on the main thread's next tick. */
        fun runTaskIfNotPrimaryThread(task: Runnable) {
            if (Bukkit.isPrimaryThread()) task.run() else runTask(task)
        }

        /** Runs after the delay, then again after a random period of minPeriod up to maxPeriod ticks. */
        fun runTaskRandomTimer(task: Runnable, delay: Long, minPeriod: Long, maxPeriod: Long): BukkitTask =
            RandomTimer(plugin, task, minPeriod, maxPeriod, delay)
    }
}
