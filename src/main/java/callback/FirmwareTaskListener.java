package callback;

import com.valdalix.truckelves.service.BleService;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.Queue;

import init.InitState;
import util.FirmwareTask;

/**
 * Starts sending the firmware frames once FirmwareTask has split the file; a file that could not
 * be read ends the upgrade (state 3 on "FirmwareUpdateState").
 */
public class FirmwareTaskListener implements FirmwareTask.Listener {
    public final BleService service;

    public FirmwareTaskListener(BleService service) {
        this.service = service;
    }

    @Override
    public void onPacketsReady(Queue<byte[]> packets) {
        service.dataQueue = packets;
        service.packageCount = packets.size();
        service.firmwareState.state = 1;
        service.firmwareState.progress = 0;
        LiveEventBus.get("FirmwareUpdateState", InitState.class).post(service.firmwareState);
        service.sendNextPacket(false);
    }

    @Override
    public void onFailed() {
        service.upgrading = false;
        service.firmwareState.state = 3;
        LiveEventBus.get("FirmwareUpdateState", InitState.class).post(service.firmwareState);
    }
}
