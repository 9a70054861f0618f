// Stand-in for Paper's BukkitScheduler: main-thread tasks counted in ticks, async tasks on a thread pool.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(Runnable runnable, long due, long period) {}

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    /**
     * These methods ignore the plugin and return nothing, so a scheduled task cannot be cancelled,
     * unlike Paper's methods, which return a BukkitTask.
     */
    public void runTask(Plugin plugin, Runnable task) { schedule(task, 0, 0); }

    public void runTaskLater(Plugin plugin, Runnable task, long delay) { schedule(task, delay, 0); }

    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { schedule(task, delay, period); }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) { async.execute(task); }

    private synchronized void schedule(Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    /** Runs on the main thread, once a tick: the tasks that are due, repeating tasks again after their period. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
                Task task = it.next();
                if (task.due() <= currentTick) {
                    due.add(task);
                    it.remove();
                }
            }
        }
        for (Task task : due) {
            try {
                task.runnable().run();
            } catch (RuntimeException e) {
                Bukkit.getServer().print("Task threw " + e);
                e.printStackTrace();
            }
            if (task.period() > 0) schedule(task.runnable(), task.period(), task.period());
        }
    }
}
