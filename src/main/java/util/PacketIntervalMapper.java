package util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Turns the ticks of BleService.sendCommand into writes: ticks 0..count-1 each write the task's
 * packet once; the extra tick count means no answer came, and after waiting timeout ms more the
 * exchange fails with a TimeoutException.
 */
public class PacketIntervalMapper implements Function<Long, ObservableSource<Long>> {
    public final PacketSender task;
    public final int count;
    public final PacketSender.SendCallback listener;
    public final long timeout;

    public PacketIntervalMapper(PacketSender task, int count, PacketSender.SendCallback listener, long timeout) {
        this.task = task;
        this.count = count;
        this.listener = listener;
        this.timeout = timeout;
    }

    @Override
    public ObservableSource<Long> apply(Long tick) {
        if (tick < count) {
            listener.onSend(task.data);
            return Observable.just(tick);
        }
        return Observable.timer(timeout, TimeUnit.MILLISECONDS)
                .flatMap(t -> Observable.<Long>error(new TimeoutException("no answer after " + count + " writes")));
    }
}
