package e4;

import l3.l_2;

import o3.b_2;

import q3.f_2;

/**
 * Subclasses supply c, which takes a consumer of b_2 values or any supertype of b_2.
 */
public abstract class a_2<T> extends l_2<T> {
    public abstract void c(f_2<? super b_2> consumer);
}
