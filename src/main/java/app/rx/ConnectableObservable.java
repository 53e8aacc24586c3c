package app.rx;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

/**
 * Subclasses supply connect, which takes a consumer of the connection's Disposable or any
 * supertype of it.
 */
public abstract class ConnectableObservable<T> extends Observable<T> {
    public abstract void connect(Consumer<? super Disposable> consumer);
}
