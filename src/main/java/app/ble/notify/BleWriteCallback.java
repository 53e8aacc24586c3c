/*
 * Records write progress for BleService and sets service.paused from it. Each success stores
 * current and total and sets paused while current is below total.
 */
package app.ble.notify;

import android.util.Log;

import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.valdalix.truckelves.service.BleService;

public class BleWriteCallback extends com.clj.fastble.callback.BleWriteCallback {

    public final BleService service;

    public int written;
    public int total;

    public BleWriteCallback(BleService bleService) {
        this.service = bleService;
    }

    @Override
    public void onWriteSuccess(final int current, final int total, byte[] justWrite) {
        Log.e("BleService", "justWrite      " + HexUtil.formatHexString(justWrite));
        written = current;
        this.total = total;
        service.paused = current < total;
    }


    @Override
    public void onWriteFailure(BleException exception) {
        Log.e("BleService", "onWriteFailure     " + exception.description);
        // paused stays true only if the last success plus 20 is below total: written 5 of 30 gives
        // 25 < 30, true; 12 of 30 gives 32 < 30, false.
        service.paused = written + 20 < total;
    }
}
