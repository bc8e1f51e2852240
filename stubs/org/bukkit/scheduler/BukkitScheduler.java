// Paper stand-in: tasks run on ticks the console advances.
package org.bukkit.scheduler;

import java.util.*;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private record Task(long due, Runnable runnable) { }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        tasks.add(new Task(tick + delay, runnable));
        // A stable sort keeps the order of tasks due on one tick.
        tasks.sort(Comparator.comparingLong(Task::due));
    }

    public void advance(long ticks) {
        long end = ticks == Long.MAX_VALUE ? ticks : tick + ticks;
        while (!tasks.isEmpty() && tasks.get(0).due() <= end) {
            tick = tasks.get(0).due();
            tasks.remove(0).runnable().run();
        }
        tick = end;
    }
}
