package util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * One pending exchange with the device: either a packet written repeatedly until the device
 * answers (BleService.sendCommand, with PacketIntervalMapper/PacketSubscriber), or a wait for a
 * reply with a time limit (schedule). cancel() is the answer arriving: it stops the exchange and
 * the callback gets onComplete. Only one exchange runs per sender; a new one drops the old.
 */
public class PacketSender {

    /** The packet being written by sendCommand. */
    public byte[] data;
    /** The running exchange, null when none runs. */
    public Disposable disposable;
    /** Fires on cancel(), ending the running exchange. */
    public PublishSubject<Object> stopSignal;

    /**
     * Progress of a wait started by schedule. onTick comes once a second while waiting.
     */
    public interface TimerCallback {
        void onStart();

        default void onTick() {
        }

        /** The reply came: cancel() was called. */
        void onComplete();

        /** No reply within the time limit (TimeoutException). */
        void onError(Throwable t);

        /** The wait was dropped for a newer one. */
        default void onCancel() {
        }
    }

    /**
     * Writes the packets of sendCommand and hears how the exchange ends.
     */
    public interface SendCallback {
        /** Writes one copy of the packet to the device. */
        void onSend(byte[] data);

        void onStart();

        /** The device answered: cancel() was called. */
        void onComplete();

        /** The device did not answer after every copy was written. */
        void onError(Throwable t);
    }

    public boolean isActive() {
        return disposable != null && !disposable.isDisposed();
    }

    /** The reply came: ends the running exchange, whose callback gets onComplete. */
    public void cancel() {
        if (isActive() && stopSignal != null) {
            stopSignal.onNext(Boolean.TRUE);
        }
    }

    /**
     * Waits up to timeout ms for cancel(); without it the callback gets onError.
     */
    public void schedule(long timeout, TimerCallback callback) {
        if (isActive()) {
            disposable.dispose();
        }
        stopSignal = PublishSubject.create();
        Observable.interval(1000L, 1000L, TimeUnit.MILLISECONDS)
                .take(timeout / 1000L)
                .concatWith(Observable.<Long>error(new TimeoutException("no reply within " + timeout + " ms")))
                .doOnDispose(new PacketDisposeAction(this))
                // on the main thread before takeUntil: cancel() (called there) ends the wait at
                // once, so onComplete comes before whatever the caller does next (a firmware
                // frame's last progress before the 0x15 result)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(stopSignal)
                .doOnDispose(callback::onCancel)
                .subscribe(new Observer<Long>() {
                    public Disposable own;

                    @Override
                    public void onSubscribe(Disposable d) {
                        own = d;
                        disposable = d;
                        callback.onStart();
                    }

                    @Override
                    public void onNext(Long tick) {
                        callback.onTick();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A newer exchange may already run; only this one's handle is cleared.
                        if (disposable == own) {
                            disposable = null;
                        }
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        if (disposable == own) {
                            disposable = null;
                        }
                        callback.onComplete();
                    }
                });
    }
}
