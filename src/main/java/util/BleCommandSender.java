package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.UUID;
import java.util.zip.CRC32;

import connection.BleCommandEvent;
import model.ControllerSettings;

/**
 * Builds the 20-byte frames sent to the device (0xBB, command byte, payload, CRC32 of bytes 0..15
 * little-endian in bytes 16..19) and hands them to the BLE service through the event bus.
 */
public class BleCommandSender {

    /**
     * Writes the CRC32 of bytes 0..15 into bytes 16..19, low byte first.
     */
    public static void appendCrc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, 16);
        long value = crc.getValue();
        data[16] = (byte) value;
        data[17] = (byte) (value >> 8);
        data[18] = (byte) (value >> 16);
        data[19] = (byte) (value >> 24);
    }

    public static void write(byte[] data) {
        appendCrc(data);
    }

    public static void enqueue(byte[] data) {
        appendCrc(data);
    }

    public static void prepare(byte[] data) {
        appendCrc(data);
    }

    public static void prepareFrame(byte[] data) {
        appendCrc(data);
    }

    /**
     * Posts the frame as a write command (type 4); the BLE service writes it to the device.
     */
    public static void send(byte[] data) {
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(4, data));
    }

    public static void sendFrame(byte[] data) {
        send(data);
    }

    /**
     * Password frame 0x21: the old password (or identifier) in bytes 2..5 and the new password in
     * bytes 6..9, four bytes each.
     */
    public static byte[] buildCommand(String oldPassword, String newPassword) {
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0xBB;
        cmd[1] = (byte) 0x21;
        System.arraycopy(oldPassword.getBytes(), 0, cmd, 2, 4);
        System.arraycopy(newPassword.getBytes(), 0, cmd, 6, 4);
        appendCrc(cmd);
        return cmd;
    }

    public static byte[] buildPasswordCommand(String identifier, String password) {
        return buildCommand(identifier, password);
    }

    /**
     * Controller frame 0x1C, in the layout the device reports it back.
     */
    public static byte[] buildCommand(ControllerSettings settings) {
        byte[] cmd = new byte[20];
        cmd[0] = (byte) 0xBB;
        cmd[1] = (byte) 0x1C;
        cmd[2] = (byte) (settings.enabled ? 1 : 0);
        cmd[3] = (byte) (settings.flag ? 1 : 0);
        cmd[4] = (byte) settings.throttleIndex;
        cmd[5] = (byte) settings.steeringIndex;
        cmd[6] = (byte) settings.channelIndex;
        cmd[7] = (byte) (settings.switchFirst ? 1 : 0);
        cmd[8] = (byte) (settings.switchSecond ? 1 : 0);
        cmd[9] = (byte) (settings.switchThird ? 1 : 0);
        cmd[10] = (byte) (settings.switchFourth ? 1 : 0);
        cmd[11] = (byte) (settings.switchFifth ? 1 : 0);
        cmd[12] = (byte) settings.reverseIndex;
        appendCrc(cmd);
        return cmd;
    }

    /**
     * This phone's 8-character code, made once and kept in the "config" preferences.
     */
    public static String getDeviceKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String key = prefs.getString("DeviceKey", null);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
            prefs.edit().putString("DeviceKey", key).apply();
        }
        return key;
    }

    public static String getDeviceCode(Context context) {
        return getDeviceKey(context);
    }

    /**
     * Reads four bytes from offset as a little-endian int.
     */
    public static int toInt(byte[] data, int offset) {
        return (data[offset] & 0xFF)
                | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }
}
