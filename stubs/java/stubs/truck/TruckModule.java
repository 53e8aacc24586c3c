// Stand-in for the truck's BLE module (a device, not software we have): a peripheral the app
// reaches through Robolectric's Bluetooth shadows, which play the phone. It advertises as "GTP..."
// with service 6E400001 (ShadowBluetoothLeScanner.addScanResult); when the phone calls connectGatt
// on its BluetoothDevice, ShadowBluetoothDevice's connection interceptor gives it the new
// BluetoothGatt: it offers its service there (write 6E400002, notify 6E400003 with descriptor
// 0x2902), brings the link up and sits between the shadow and the phone's gatt callback, so it
// sees each value the phone writes and sends its notifications to that callback.
// Protocol: 20-byte frames. From the phone 0xBB, command byte second, CRC32 of bytes 0..15
// little-endian in 16..19; answers 0xAA, same layout. The module keeps the last frame of each
// setting, sends its whole state once notifications are turned on, answers each valid frame with
// the frames it changes and then 0x0E (received). The 0x11 handshake sends it into its boot loader
// (`boot`): on the next link it reports 0x20 state 1 and takes the firmware frames of
// util.FirmwareTask (see bootAnswer). Switched off it stops advertising and takes no link.
// Uses Robolectric classes: needs org.robolectric:shadows-framework on the class path.
package stubs.truck;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public class TruckModule {
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String mac;
    public int rssi;
    public final BluetoothDevice device;
    /** The last 0xAA frame of each command byte: the module's state. */
    public final byte[][] state = new byte[256][];
    /** Connection password (4 characters), null until the phone sets one. */
    public String password;
    /** Device keys of the phones that gave the password. */
    public final Set<String> keys = new HashSet<>();
    /** Every value the phone wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();
    /** The link, while there is one. */
    public BluetoothGatt gatt;
    public boolean notifying;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** In its boot loader (from the 0x11 handshake until a firmware checks out): takes firmware frames only. */
    public boolean boot;
    /** Firmware bytes taken in boot mode so far (frame layout: util.FirmwareTask). */
    public java.io.ByteArrayOutputStream firmware = new java.io.ByteArrayOutputStream();
    private int nextIndex;
    /** Switched off (or out of range): not advertising, a connect never comes up. */
    public boolean off;

    public TruckModule(String name, String mac, int rssi) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::link);
        reset();
    }

    /** Factory settings (made up, inside the ranges the app accepts). */
    public void reset() {
        Arrays.fill(state, null);
        byte[] info = new byte[14];
        info[0] = 105; // firmware version 105, little-endian in bytes 2..3
        text(info, 2, "HW-1.2", 12);
        state[0] = frame(0, info);
        state[1] = frame(1, text(new byte[14], 0, name, 13));
        state[2] = frame(2, text(new byte[14], 0, "SN" + mac.replace(":", ""), 14));
        state[3] = frame(3, new byte[]{1, 0, 2, 0, 60});
        state[4] = frame(4, new byte[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0});
        // status 1, battery 7400 mV (little-endian in bytes 3..6), enabled
        state[6] = frame(6, new byte[]{1, (byte) 0xE8, 0x1C, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0});
        state[7] = frame(7, new byte[]{1, 0, 2});
        state[8] = frame(8, new byte[]{1, 80, 0, 100, 0, 1, 50, 0, 0, 0, 60, 0});
        state[9] = frame(9, new byte[]{0, 10, 50, 0, 0, 10, 0, 0, 1, 5, 40, 80});
        state[10] = frame(10, new byte[]{1, 70, 0, 1, 0});
        state[13] = frame(13, new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
        state[28] = frame(28, new byte[]{1, 0, 0, 1, 2, 0, 1, 0, 0, 0, 1});
    }

    /** Advertises: scans started from now on see it, and so do the scans running now. */
    public void advertise() {
        byte[] nameBytes = name.getBytes();
        ByteBuffer ad = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length);
        ad.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        ByteBuffer uuid = ByteBuffer.allocate(16).putLong(SERVICE.getMostSignificantBits())
                .putLong(SERVICE.getLeastSignificantBits());
        for (int i = 15; i >= 0; i--) {
            ad.put(uuid.get(i));
        }
        ad.put((byte) (1 + nameBytes.length)).put((byte) 0x09).put(nameBytes);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.array()), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The module goes out of range or is switched off: the link drops. */
    public void linkLost() {
        if (gatt != null) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.notifyDisconnection(mac);
        }
    }

    /** Switched off: the link drops and scans no longer see it. */
    @SuppressWarnings("unchecked")
    public void switchOff() throws ReflectiveOperationException {
        off = true;
        linkLost();
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // the shadow keeps what scans see in a private set
        java.lang.reflect.Field results = ShadowBluetoothLeScanner.class.getDeclaredField("scanResults");
        results.setAccessible(true);
        ((Set<ScanResult>) results.get(scanner)).removeIf(r -> r.getDevice().equals(device));
    }

    /** Switched on again: advertising, and takes connections. */
    public void switchOn() {
        off = false;
        advertise();
    }

    /** The phone called connectGatt: offer the service and come up a moment later (never while off). */
    private void link(final BluetoothGatt newGatt) {
        if (off) {
            return;
        }
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        final BluetoothGattCallback phoneCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                    gatt = null;
                    notifying = false;
                }
                phoneCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phoneCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
                phoneCallback.onCharacteristicWrite(g, characteristic, status);
                if (g == gatt && WRITE.equals(characteristic.getUuid()) && value != null) {
                    received.add(value);
                    answer(value);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phoneCallback.onDescriptorWrite(g, descriptor, status);
                if (g == gatt && CCC.equals(descriptor.getUuid())
                        && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying = true;
                    sendState();
                }
            }
        });
        handler.post(() -> {
            gatt = newGatt;
            phone = phoneCallback;
            notifyCharacteristic = notify;
            notifying = false;
            shadowGatt.notifyConnection(mac);
        });
    }

    /** The whole state, as after power-on: mode first (0x20, 0 = normal, not the boot loader), 0x0F last. */
    public void sendState() {
        if (boot) {
            // the boot loader reports only its mode: 1 = ready for firmware
            send(frame(0x20, new byte[]{1}));
            return;
        }
        send(frame(0x20, new byte[]{0}));
        for (byte[] frame : state) {
            if (frame != null) {
                send(frame);
            }
        }
        send(frame(0x0F, new byte[]{0}));
    }

    /** Answers one value the phone wrote; values that are not a valid 0xBB frame are dropped. */
    private void answer(byte[] in) {
        if (in.length != 20 || in[0] != (byte) 0xBB || crc(in) != (in[16] & 0xFFL | (in[17] & 0xFFL) << 8
                | (in[18] & 0xFFL) << 16 | (in[19] & 0xFFL) << 24)) {
            return;
        }
        int command = in[1] & 0xFF;
        byte[] payload = Arrays.copyOfRange(in, 2, 16);
        if (boot) {
            bootAnswer(command, in);
            return;
        }
        switch (command) {
            case 3: case 4: case 7: case 8: case 9: case 10: case 13: case 28:
                // a setting: kept and sent back as it now stands
                state[command] = frame(command, payload);
                send(state[command]);
                break;
            case 0x0B:
                // back to factory settings
                reset();
                sendState();
                break;
            case 0x0F:
                send(frame(0x0F, new byte[]{0}));
                break;
            case 0x11:
                // switch of protocol: the module confirms, the app then disconnects
                send(frame(0x11, new byte[0]));
                // restarts into its boot loader once the phone lets go
                boot = true;
                firmware.reset();
                nextIndex = 0;
                break;
            case 0xCC: {
                // a phone's device key: 2 no password set, 1 known phone, 0 password needed
                byte[] answer = new byte[14];
                answer[8] = (byte) (password == null ? 2 : keys.contains(new String(in, 2, 8)) ? 1 : 0);
                send(frame(0xCC, answer));
                break;
            }
            case 0x21: {
                // old password (bytes 2..5, "****" while none is set) and new one (6..9): the
                // password is set; every phone must then give it (0x22 reply: "set", ask for it)
                String old = new String(in, 2, 4);
                if (password == null ? old.equals("****") : password.equals(old)) {
                    password = new String(in, 6, 4);
                    keys.clear();
                    send(frame(0x22, new byte[14]));
                }
                break;
            }
            case 0x22: {
                // connection password (bytes 2..5) and device key (6..13): a match makes the phone
                // known (0xCC state 1), else it is asked again (0xCC state 0)
                byte[] answer = new byte[14];
                if (password != null && password.equals(new String(in, 2, 4))) {
                    keys.add(new String(in, 6, 8));
                    answer[8] = 1;
                }
                send(frame(0xCC, answer));
                break;
            }
            default:
                break;
        }
        send(frame(0x0E, new byte[0]));
    }

    /**
     * Boot mode: each firmware frame (0x14 data, 0x15 final) is answered with a 0x14 frame whose
     * bytes 6..7 echo its index and byte 8 is 0x10 when taken (the next expected index, or one
     * already taken), 0 when not; the final frame then gets a 0x15 result, byte 6 = 0x10 when the
     * length and CRC32 of the image match. A good image becomes the firmware (its version from
     * bytes 4..5 after "HGCS") and the module leaves boot mode.
     */
    private void bootAnswer(int command, byte[] in) {
        if (command != 0x14 && command != 0x15) {
            return;
        }
        int index = in[6] & 0xFF | (in[7] & 0xFF) << 8;
        boolean taken;
        if (command == 0x15) {
            taken = index == nextIndex;
        } else if (index == nextIndex && (in[4] & 0xFF) >= 1 && (in[4] & 0xFF) <= 8 && in[5] == 0) {
            firmware.write(in, 8, in[4]);
            nextIndex++;
            taken = true;
        } else {
            taken = index < nextIndex;
        }
        byte[] ack = new byte[14];
        ack[4] = in[6];
        ack[5] = in[7];
        ack[6] = (byte) (taken ? 0x10 : 0);
        send(frame(0x14, ack));
        if (command == 0x15 && taken) {
            byte[] image = firmware.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(image);
            long length = in[2] & 0xFFL | (in[3] & 0xFFL) << 8 | (in[4] & 0xFFL) << 16 | (in[5] & 0xFFL) << 24;
            long sum = in[8] & 0xFFL | (in[9] & 0xFFL) << 8 | (in[10] & 0xFFL) << 16 | (in[11] & 0xFFL) << 24;
            boolean good = length == image.length && sum == crc.getValue();
            byte[] result = new byte[14];
            result[4] = (byte) (good ? 0x10 : 0);
            if (good) {
                boot = false;
                if (image.length >= 6 && new String(image, 0, 4).equals("HGCS")) {
                    byte[] info = Arrays.copyOfRange(state[0], 2, 16);
                    info[0] = image[4];
                    info[1] = image[5];
                    state[0] = frame(0, info);
                }
            } else {
                firmware.reset();
                nextIndex = 0;
            }
            send(frame(0x15, result));
        }
    }

    /** Notifies one frame on 6E400003, if the phone turned notifications on. */
    public void send(final byte[] frame) {
        handler.post(() -> {
            if (gatt != null && notifying) {
                notifyCharacteristic.setValue(frame);
                phone.onCharacteristicChanged(gatt, notifyCharacteristic, frame.clone());
            }
        });
    }

    /** A 0xAA frame: command, payload from byte 2, CRC32 of bytes 0..15 little-endian in 16..19. */
    public static byte[] frame(int command, byte[] payload) {
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) command;
        System.arraycopy(payload, 0, frame, 2, Math.min(14, payload.length));
        long crc = crc(frame);
        for (int i = 0; i < 4; i++) {
            frame[16 + i] = (byte) (crc >> (8 * i));
        }
        return frame;
    }

    private static long crc(byte[] frame) {
        CRC32 crc = new CRC32();
        crc.update(frame, 0, 16);
        return crc.getValue();
    }

    private static byte[] text(byte[] into, int at, String text, int max) {
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, into, at, Math.min(max, bytes.length));
        return into;
    }
}
