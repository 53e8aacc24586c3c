package app.ble.notify;

import android.util.Log;

import com.valdalix.truckelves.service.BleService;

public class BleWriteCallback extends l1.k_2 {

    public final BleService service;

    public int written;
    public int total;

    public BleWriteCallback(BleService bleService) {
        this.service = bleService;
    }

    @Override
    public void b(final int current, final int total, byte[] justWrite) {
        Log.e("BleService", "justWrite      " + p1.c_2.a(justWrite));
        written = current;
        this.total = total;
        // paused stays true while packets remain; e.g. 3 of 10 written gives true.
        service.paused = current < total;
    }


    @Override
    public void a(n1.a_2 exception) {
        Log.e("BleService", "onWriteFailure     " + exception.b);
        // After a failure, paused stays true only if more than 20 packets are unwritten. Written 5
        // of total 30 gives true; written 5 of total 25 gives false.
        service.paused = written + 20 < total;
    }
}
