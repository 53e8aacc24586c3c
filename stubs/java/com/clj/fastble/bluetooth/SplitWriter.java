// Stand-in for the FastBle library (not served here): writes a long value as packets of the
// manager's packet size, one after another, reporting each packet to the callback.
package com.clj.fastble.bluetooth;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;

import java.util.ArrayDeque;
import java.util.Arrays;

public class SplitWriter {
    public final BleBluetooth bleBluetooth;
    public final String serviceUuid;
    public final String characteristicUuid;
    public final ArrayDeque<byte[]> dataQueue = new ArrayDeque<>();
    public final int totalNum;
    /** Send the next packet only after the last one succeeded. */
    public final boolean sendNextWhenLastSuccess;
    /** Pause between packets, ms. */
    public final long intervalBetweenTwoPackage;
    public final BleWriteCallback callback;

    public SplitWriter(BleBluetooth bluetooth, String serviceUuid, String characteristicUuid, byte[] data, int size,
                       boolean nextOnSuccess, long interval, BleWriteCallback callback) {
        this.bleBluetooth = bluetooth;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        for (int i = 0; i < data.length; i += size) {
            dataQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        this.totalNum = dataQueue.size();
        this.sendNextWhenLastSuccess = nextOnSuccess;
        this.intervalBetweenTwoPackage = interval;
        this.callback = callback;
    }

    /** Writes the next packet. */
    public void writeNext() {
        final byte[] packet = dataQueue.poll();
        if (packet == null) {
            return;
        }
        final int current = totalNum - dataQueue.size();
        BleConnector connector = new BleConnector(bleBluetooth).withUUIDString(serviceUuid, characteristicUuid);
        connector.writeCharacteristic(packet, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int cur, int total, byte[] justWrite) {
                callback.onWriteSuccess(current, totalNum, justWrite);
                if (sendNextWhenLastSuccess) {
                    next();
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                dataQueue.clear();
                callback.onWriteFailure(exception);
            }
        }, characteristicUuid);
        if (!sendNextWhenLastSuccess) {
            next();
        }
    }

    private void next() {
        bleBluetooth.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeNext();
            }
        }, intervalBetweenTwoPackage);
    }
}
