package util;

import io.reactivex.functions.Action;

/**
 * Runs when a sender's exchange is stopped, by the answer (cancel) or by a newer exchange: from
 * then on the sender counts as idle, so a repeated answer finds nothing to stop.
 */
public class PacketDisposeAction implements Action {
    public final PacketSender task;

    public PacketDisposeAction(PacketSender task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.disposable = null;
    }
}
