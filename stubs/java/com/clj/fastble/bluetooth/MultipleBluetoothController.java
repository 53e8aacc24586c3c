// Stand-in for the FastBle library (not served here): all links of the manager, by MAC.
package com.clj.fastble.bluetooth;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MultipleBluetoothController {
    /** Connected links, oldest first. */
    public final LinkedHashMap<String, BleBluetooth> bleLruHashMap = new LinkedHashMap<>();
    /** Links still connecting. */
    public final LinkedHashMap<String, BleBluetooth> bleTempHashMap = new LinkedHashMap<>();

    /** The connected link of this device, or null. */
    public synchronized BleBluetooth getBleBluetooth(BleDevice device) {
        return device == null ? null : bleLruHashMap.get(device.getMac());
    }

    /** A new link to this device, kept as connecting. */
    public synchronized BleBluetooth buildConnectingBle(BleDevice device) {
        BleBluetooth link = new BleBluetooth(device);
        bleTempHashMap.put(device.getMac(), link);
        return link;
    }

    /** The link is connected; the oldest links go when more than the manager allows would be. */
    public synchronized void addBleBluetooth(BleBluetooth link) {
        bleTempHashMap.remove(link.bleDevice.getMac());
        Iterator<BleBluetooth> oldest = bleLruHashMap.values().iterator();
        while (bleLruHashMap.size() >= Math.max(1, BleManager.getInstance().maxConnectCount) && oldest.hasNext()) {
            oldest.next().destroy();
            oldest.remove();
        }
        bleLruHashMap.put(link.bleDevice.getMac(), link);
    }

    /** The link is gone. */
    public synchronized void removeBleBluetooth(BleBluetooth link) {
        String key = link.bleDevice.getMac();
        if (bleLruHashMap.get(key) == link) {
            bleLruHashMap.remove(key);
        }
        if (bleTempHashMap.get(key) == link) {
            bleTempHashMap.remove(key);
        }
    }

    /** Disconnects every link. */
    public void disconnectAllDevice() {
        List<BleBluetooth> links;
        synchronized (this) {
            links = new ArrayList<>(bleLruHashMap.values());
            links.addAll(bleTempHashMap.values());
        }
        for (BleBluetooth link : links) {
            link.disconnect();
        }
    }

    /** The connected devices. */
    public synchronized List<BleDevice> getDeviceList() {
        List<BleDevice> devices = new ArrayList<>();
        for (BleBluetooth link : bleLruHashMap.values()) {
            devices.add(link.bleDevice);
        }
        return devices;
    }
}
