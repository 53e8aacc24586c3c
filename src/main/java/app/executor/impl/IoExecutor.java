package app.executor.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.task.TaskExecutor;

/**
 * Runs tasks on a growing pool of threads that are reused while idle, for blocking IO.
 */
public final class IoExecutor extends TaskExecutor {
    public final ExecutorService pool = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
