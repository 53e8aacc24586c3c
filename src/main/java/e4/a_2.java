package e4;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

/**
 * Subclasses supply c, which takes a consumer of b_2 values or any supertype of b_2.
 */
public abstract class a_2<T> extends Observable<T> {
    public abstract void c(Consumer<? super Disposable> consumer);
}
