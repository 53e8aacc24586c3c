package cache;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Executors that post work to the main thread or run it directly on the calling thread.
 */
public final class ThreadExecutors {
  public static final Executor mainThreadExecutor =
      new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
          ObjectUtils.mainHandler().post(command);
        }
      };

  public static final Executor directExecutor =
      new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
          command.run();
        }
      };

}
