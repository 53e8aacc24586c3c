package app.executor.impl;

import android.os.Handler;
import android.os.Looper;

import app.task.TaskExecutor;

/**
 * Posts each task to the main thread.
 */
public final class MainExecutor extends TaskExecutor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
