package f1;

/**
 * Builds transitions for resources of type R; a_2.a_3 is the one that builds none.
 */
public interface c_2<R> {
}
