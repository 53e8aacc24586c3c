package app.executor.impl;

import java.util.ArrayDeque;

import app.task.TaskExecutor;

/**
 * Runs tasks on the calling thread; a task queued from inside a running one waits until that
 * one returns, so disk work stays in order.
 */
public final class DiskExecutors extends TaskExecutor {
    public static final DiskExecutors instance = new DiskExecutors();

    public final ThreadLocal<ArrayDeque<Runnable>> queue = new ThreadLocal<>();

    @Override
    public void execute(Runnable command) {
        ArrayDeque<Runnable> pending = queue.get();
        if (pending != null) {
            pending.add(command);
            return;
        }
        pending = new ArrayDeque<>();
        queue.set(pending);
        try {
            Runnable task = command;
            while (task != null) {
                task.run();
                task = pending.poll();
            }
        } finally {
            queue.remove();
        }
    }
}
