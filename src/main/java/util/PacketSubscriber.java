package util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * End of BleService.sendCommand: keeps the exchange's handle in the task and tells the listener
 * how it went (answered: onComplete, unanswered: onError).
 */
public class PacketSubscriber implements Observer<Object> {
    public final PacketSender task;
    public final PacketSender.SendCallback listener;
    public Disposable own;

    public PacketSubscriber(PacketSender task, PacketSender.SendCallback listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        own = d;
        task.disposable = d;
        listener.onStart();
    }

    @Override
    public void onNext(Object tick) {
    }

    @Override
    public void onError(Throwable e) {
        // A newer exchange may already run; only this one's handle is cleared.
        if (task.disposable == own) {
            task.disposable = null;
        }
        listener.onError(e);
    }

    @Override
    public void onComplete() {
        if (task.disposable == own) {
            task.disposable = null;
        }
        listener.onComplete();
    }
}
