package cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A key that includes a first class, second class, and possibly a third class object. */
public class MultiClassKey {
    public Class<?> first;
    public Class<?> second;
    public Class<?> third;

    /**
     * Constructor for MultiClassKey.
     *
     * @param first a non-null Class
     * @param second a non-null Class
     * @param third a nullable Class
     */
    public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** Constructor for an empty key. */
    public MultiClassKey() {
        // Do nothing.
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (MultiClassKey.class != o.getClass())) {
            return false;
        }

        MultiClassKey that = (MultiClassKey) o;
        return first.equals(that.first)
                && second.equals(that.second)
                && ObjectUtils.objectsEqual(third, that.third);
    }

    @Override
    public int hashCode() {
        int result = first.hashCode();
        result = (31 * result) + second.hashCode();
        result = (31 * result) + ((third != null) ? third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MultiClassKey{" + "first=" + first + ", second=" + second + '}';
    }
}
