package app.executor.impl;

import app.task.TaskExecutor;

/**
 * Starts a new thread for each task.
 */
public final class LateExecutor extends TaskExecutor {

    @Override
    public void execute(Runnable command) {
        new Thread(command, "LateExecutor").start();
    }
}
