/*
 * Runs a task repeatedly on the Bukkit scheduler, waiting a random number of ticks between runs.
 * The first run comes after a fixed delay. Each run then schedules the next one with a delay from
 * MathUtil.random(minTicks, maxTicks). The BukkitTask methods forward to whichever scheduled task
 * is current. A shared lock keeps cancel() and rescheduling from interleaving.
 */
package sn.inpr.ragebaitinator.type

import org.bukkit.Bukkit
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitTask
import sn.inpr.ragebaitinator.utility.MathUtil

class RandomTimer(
    private val plugin: Plugin,
    private val runnable: Runnable,
    private val minTicks: Long,
    private val maxTicks: Long,
    delay: Long
) : Runnable, BukkitTask {
    private val lock = Any()
    @Volatile
    private var task: BukkitTask = Bukkit.getScheduler().runTaskLater(plugin, this, delay)

    @Volatile
    private var cancelled = false

    /**
     * The wrapped runnable runs before the next run is scheduled. If the runnable throws, no
     * further run is scheduled, and a cancel() made from inside it stops the loop.
     */
    override fun run() {
        runnable.run()
        // Checking the flag under the lock means that once cancel() returns, no new task can be
        // scheduled that would escape it.
        synchronized(lock) {
            if (!cancelled) {
                task = Bukkit.getScheduler().runTaskLater(
                    plugin,
                    this,
                    MathUtil.random(minTicks, maxTicks)
                )
            }
        }
    }

    /**
     * The id changes with each reschedule, because a new task is created for every run.
     */
    override fun getTaskId(): Int {
        return task.taskId
    }

    override fun getOwner(): Plugin {
        return task.owner
    }

    override fun isSync(): Boolean {
        return task.isSync
    }

    override fun isCancelled(): Boolean {
        return cancelled || task.isCancelled
    }

    override fun cancel() {
        synchronized(lock) {
            cancelled = true
            task.cancel()
        }
    }
}
