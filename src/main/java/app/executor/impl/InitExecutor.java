package app.executor.impl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.task.TaskExecutor;

/**
 * Runs tasks one after another on a single background thread.
 */
public final class InitExecutor extends TaskExecutor {
    public final ExecutorService thread = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable command) {
        thread.execute(command);
    }
}
