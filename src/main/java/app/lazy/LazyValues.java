package app.lazy;

import java.util.concurrent.Callable;

/**
 * Runs a supplier once and returns its value, which must not be null.
 */
public final class LazyValues {

    public static <T> T create(Callable<T> supplier) {
        try {
            T value = supplier.call();
            if (value == null) {
                throw new NullPointerException("Supplier result can't be null");
            }
            return value;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
