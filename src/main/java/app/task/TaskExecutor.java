package app.task;

import java.util.concurrent.Executor;

/**
 * An executor that ExecutorProviders hands out; each kind decides on which thread a task runs.
 */
public abstract class TaskExecutor implements Executor {
}
