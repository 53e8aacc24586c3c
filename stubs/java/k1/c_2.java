// Stand-in for the FastBle library (not served here): all links of the manager, by MAC.
package k1;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class c_2 {
    /** Connected links, oldest first. */
    public final LinkedHashMap<String, a_2> a = new LinkedHashMap<>();
    /** Links still connecting. */
    public final LinkedHashMap<String, a_2> b = new LinkedHashMap<>();

    /** The connected link of this device, or null. */
    public synchronized a_2 a(BleDevice device) {
        return device == null ? null : a.get(device.b());
    }

    /** A new link to this device, kept as connecting. */
    public synchronized a_2 b(BleDevice device) {
        a_2 link = new a_2(device);
        b.put(device.b(), link);
        return link;
    }

    /** The link is connected; the oldest links go when more than the manager allows would be. */
    public synchronized void c(a_2 link) {
        b.remove(link.a.b());
        Iterator<a_2> oldest = a.values().iterator();
        while (a.size() >= Math.max(1, j1.a_2.a_3.a.f) && oldest.hasNext()) {
            oldest.next().d();
            oldest.remove();
        }
        a.put(link.a.b(), link);
    }

    /** The link is gone. */
    public synchronized void d(a_2 link) {
        String key = link.a.b();
        if (a.get(key) == link) {
            a.remove(key);
        }
        if (b.get(key) == link) {
            b.remove(key);
        }
    }

    /** Disconnects every link. */
    public void e() {
        List<a_2> links;
        synchronized (this) {
            links = new ArrayList<>(a.values());
            links.addAll(b.values());
        }
        for (a_2 link : links) {
            link.c();
        }
    }

    /** The connected devices. */
    public synchronized List<BleDevice> f() {
        List<BleDevice> devices = new ArrayList<>();
        for (a_2 link : a.values()) {
            devices.add(link.a);
        }
        return devices;
    }
}
