package util;

import android.os.AsyncTask;
import android.util.Log;

import com.valdalix.truckelves.service.BleService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.zip.CRC32;

/**
 * Splits the firmware file at path into the numbered 20-byte frames of the upgrade, off the main
 * thread; the listener gets them in order (or hears that the file could not be read).
 * Data frame: BB 14, bytes 2..3 the number of frames (final frame included), 4..5 how many
 * firmware bytes it holds (1..8), 6..7 its index from 0, 8..15 the firmware bytes (zero padded).
 * Final frame: BB 15, bytes 2..5 the file length, 6..7 its index (the last one), 8..11 the CRC32
 * of the whole file. All numbers little-endian; bytes 16..19 the CRC32 of bytes 0..15.
 * The device answers every frame, the final one too, with a 0x14 frame (bytes 6..7 its index,
 * byte 8 = 0x10 when taken: BleService then stops the frame's 10 s wait and sends the next), and
 * after the final frame with a 0x15 frame (byte 6 = 0x10 when the firmware checks out).
 */
public class FirmwareTask extends AsyncTask<String, Void, Queue<byte[]>> {

    public interface Listener {
        void onPacketsReady(Queue<byte[]> packets);

        void onFailed();
    }

    public final BleService service;
    public final String path;
    public Listener listener;

    public FirmwareTask(BleService service, String path) {
        this.service = service;
        this.path = path;
    }

    /** names[0]: the firmware's file name, for the log. */
    @Override
    public Queue<byte[]> doInBackground(String... names) {
        if (path == null) {
            return null;
        }
        byte[] firmware;
        try (InputStream in = new FileInputStream(path)) {
            firmware = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < firmware.length) {
                int n = in.read(firmware, read, firmware.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            Log.e("FirmwareTask", "cannot read " + path, e);
            return null;
        }
        int dataFrames = (firmware.length + 7) / 8;
        int total = dataFrames + 1;
        Queue<byte[]> packets = new LinkedList<>();
        for (int index = 0; index < dataFrames; index++) {
            int length = Math.min(8, firmware.length - index * 8);
            byte[] frame = new byte[20];
            frame[0] = (byte) 0xBB;
            frame[1] = 0x14;
            putShort(frame, 2, total);
            putShort(frame, 4, length);
            putShort(frame, 6, index);
            System.arraycopy(firmware, index * 8, frame, 8, length);
            BleCommandSender.appendCrc(frame);
            packets.add(frame);
        }
        CRC32 crc = new CRC32();
        crc.update(firmware);
        byte[] last = new byte[20];
        last[0] = (byte) 0xBB;
        last[1] = 0x15;
        putInt(last, 2, firmware.length);
        putShort(last, 6, total - 1);
        putInt(last, 8, (int) crc.getValue());
        BleCommandSender.appendCrc(last);
        packets.add(last);
        Log.e("FirmwareTask", names[0] + ": " + firmware.length + " bytes in " + total + " frames");
        return packets;
    }

    @Override
    public void onPostExecute(Queue<byte[]> packets) {
        if (listener == null) {
            return;
        }
        if (packets == null) {
            listener.onFailed();
        } else {
            listener.onPacketsReady(packets);
        }
    }

    public static void putShort(byte[] frame, int at, int value) {
        frame[at] = (byte) value;
        frame[at + 1] = (byte) (value >> 8);
    }

    public static void putInt(byte[] frame, int at, int value) {
        putShort(frame, at, value);
        putShort(frame, at + 2, value >> 16);
    }
}
