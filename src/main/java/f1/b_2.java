package f1;

/**
 * A transition for a loaded resource of type R; a_2 is the one that does nothing.
 */
public interface b_2<R> {
}
