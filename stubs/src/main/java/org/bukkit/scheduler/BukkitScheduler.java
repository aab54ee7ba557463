package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler: sync tasks run on the main thread when the server ticks, at the
 * earliest on the next tick; async ones run at once on a thread of a pool.
 */
public class BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Server async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private final class Task implements BukkitTask {
        private final int id = ids.getAndIncrement();
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    /**
     * Bukkit throws IllegalPluginAccessException when a disabled plug-in schedules a task, and
     * rejects a null plug-in or task, while this stub checks neither.
     */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(plugin, task, true, delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * Bukkit hands an async task to its pool on the next tick's heartbeat and skips it if it was
     * cancelled by then, while here it goes to the pool at once and runs even if cancelled; it
     * never enters the task list, so cancelTasks does not reach it either.
     */
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task scheduled = new Task(plugin, task, false, 0, -1);
        running.add(pool.submit(() -> run(scheduled)));
        return scheduled;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }

    /** Stand-in host: one server tick on the calling (main) thread, running the sync tasks now due. */
    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled);
            due = tasks.stream().filter(t -> t.nextRun <= currentTick).toList();
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            run(task);
            synchronized (this) {
                if (task.period < 0) {
                    task.cancelled = true;
                } else {
                    task.nextRun = currentTick + Math.max(1, task.period);
                }
            }
        }
    }

    /** Stand-in host: waits until every async task started so far has finished. */
    public void awaitAsync() {
        while (true) {
            List<Future<?>> pending;
            synchronized (this) {
                running.removeIf(Future::isDone);
                pending = new ArrayList<>(running);
            }
            if (pending.isEmpty()) {
                return;
            }
            for (Future<?> future : pending) {
                try {
                    future.get();
                } catch (Exception ignored) {
                    // The task logged its own failure.
                }
            }
        }
    }

    private void run(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName() + " generated an exception", t);
        }
    }
}
