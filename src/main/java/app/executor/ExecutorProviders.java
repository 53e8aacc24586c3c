/*
 * Holds process-wide TaskExecutor singletons for main, io and disk work. The static block hands
 * one supplier per executor to LazyValues.create, in a fixed order: init, main, io, then late.
 * Main and io keep whatever LazyValues.create returns, while disk is read straight from
 * DiskExecutors.instance. Each supplier reads a nested holder class, so a concrete executor is
 * built only when that holder's field is first read.
 */
package app.executor;

import app.executor.impl.DiskExecutors;
import app.executor.impl.InitExecutor;
import app.executor.impl.IoExecutor;
import app.executor.impl.LateExecutor;
import app.executor.impl.MainExecutor;
import app.lazy.LazyValues;
import app.task.TaskExecutor;

import java.util.concurrent.Callable;

public final class ExecutorProviders
{
    public static final TaskExecutor mainExecutor;
    public static final TaskExecutor ioExecutor;
    /**
     * Unlike the main and io fields, this one has no supplier or LazyValues step in between.
     */
    public static final TaskExecutor diskExecutor;

    // The init and late executors are created here as well, but their results are not kept.
    static
    {
        // These statements run in order, so the init supplier reaches LazyValues.create before the
        // main one and the late supplier comes last.
        LazyValues.create(new InitExecutorSupplier());
        mainExecutor = LazyValues.create(new MainExecutorSupplier());
        ioExecutor = LazyValues.create(new IoExecutorSupplier());
        diskExecutor = DiskExecutors.instance;
        LazyValues.create(new LateInitSupplier());
    }

    /**
     * Holder idiom: the JVM initializes this class, and so runs the constructor below, once, on
     * the first read of instance, not when ExecutorProviders loads.
     */
    public static final class InitExecutorHolder
    {
        public static final TaskExecutor instance = new InitExecutor();
    }

    public static final class MainExecutorHolder
    {
        public static final TaskExecutor instance = new MainExecutor();
    }

    public static final class IoExecutorHolder
    {
        public static final TaskExecutor instance = new IoExecutor();
    }

    public static final class LateExecutorHolder
    {
        public static final TaskExecutor instance = new LateExecutor();
    }

    /**
     * Each supplier only reads its holder's final field, so every call() returns the same executor
     * instance.
     */
    public static final class InitExecutorSupplier implements Callable<TaskExecutor>
    {
        @Override
        public TaskExecutor call() throws Exception
        {
            final TaskExecutor executor = InitExecutorHolder.instance;

            return executor;
        }
    }

    public static final class MainExecutorSupplier implements Callable<TaskExecutor>
    {
        @Override
        public TaskExecutor call() throws Exception
        {
            final TaskExecutor executor = MainExecutorHolder.instance;

            return executor;
        }
    }

    public static final class IoExecutorSupplier implements Callable<TaskExecutor>
    {
        @Override
        public TaskExecutor call() throws Exception
        {
            final TaskExecutor executor = IoExecutorHolder.instance;

            return executor;
        }
    }

    /**
     * Pairs with LateExecutorHolder, so a LateExecutor is constructed on the first call() here.
     */
    public static final class LateInitSupplier implements Callable<TaskExecutor>
    {
        @Override
        public TaskExecutor call() throws Exception
        {
            final TaskExecutor executor = LateExecutorHolder.instance;

            return executor;
        }
    }
}
