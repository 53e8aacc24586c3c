/*
 * Receives notification packets from the BLE device, checks each one's checksum and decodes it
 * into state held by the service. A packet that passes the check is dispatched on its type byte.
 * Most types overwrite fields of the service's shared objects in place, accepting each value only
 * inside its range. Other types cancel pending send, timer or retry tasks, step the firmware
 * upgrade, schedule reconnects, or post events on LiveEventBus. If notifications cannot be
 * enabled, every device is disconnected and an error toast is shown.
 */
package app.ble.notify;

import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.service.BleService;
import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import event.PasswordStateEvent;
import model.ChannelEnableEvent;
import app.ui.ActionRunnable;
import util.BleCommandSender;
import utils.DownloadUtils;

import java.util.Arrays;
import java.util.zip.CRC32;

public class BleNotifyHandler extends BleNotifyCallback {
  public final BleService service;

  public BleNotifyHandler(BleService service) {
    this.service = service;
  }

  // 通知开启成功
  @Override
  public void onNotifySuccess() {
    Log.e("BleService", "onNotifySuccess");
  }

  // 通知开启失败
  @Override
  public void onNotifyFailure(BleException exception) {
    Log.e("BleService", "onNotifyFailure");
    BleManager.getInstance().disconnectAllDevice();
    ToastUtils.show(R.string.receive_device_data_error);
  }

  // 收到设备通知
  @Override
  public void onCharacteristicChanged(byte[] data) {
    Log.e("BleService", "notify     " + HexUtil.formatHexString(data));

    // Stays false unless the checksum matches, so a packet failing the length or header test has
    // no effect at all.
    boolean valid = false;
    // Only 20-byte packets with header byte 0xAA are checked. A null packet, a packet of any other
    // length, or one with a different header is never parsed.
    if (data != null && data.length == 20 && data[0] == (byte) 0xAA) {
      // 末尾4字节为前16字节的CRC32（小端）
      byte[] result = new byte[]{data[16], data[17], data[18], data[19], 0, 0, 0, 0};
      // Bytes 0..15 are hashed, so the header and type byte are covered along with the payload.
      byte[] content = Arrays.copyOfRange(data, 0, 16);
      CRC32 crc = new CRC32();
      crc.update(content);
      long newCrc = crc.getValue();
      // Masking with 255 stops sign extension: 0x9A is -102 as a byte but 154 after the mask. For
      // example, bytes 16..19 of 0x78 0x56 0x34 0x12 give 0x12345678.
      long oldCrc = (long) (result[0] & 255)
              | (long) (result[1] & 255) << 8
              | (long) (result[2] & 255) << 16
              | (long) (result[3] & 255) << 24
              | (long) (result[4] & 255) << 32
              | (long) (result[5] & 255) << 40
              | (long) (result[6] & 255) << 48
              | (long) (result[7] & 255) << 56;
      valid = newCrc == oldCrc;
    }

    if (valid) {
      // 消息有效
      // Byte 1 selects the message type.
      switch (data[1]) {
        // Type 17 stops the pending send, clears the reconnecting flag before dropping the
        // connection, and schedules ActionRunnable on the main handler 3000 ms later.
        case 17:
          service.sendTask.cancel();
          service.reconnecting = false;
          BleManager.getInstance().disconnectAllDevice();
          ToastUtils.show(R.string.device_protocol_changed);
          service.mainHandler.postDelayed(new ActionRunnable(service), 3000L);
          break;
        case 15:
          // Any status byte other than 0, 1 or 2 is ignored.
          if (data[2] == 0 || data[2] == 1 || data[2] == 2) {
            service.handleStateResponse();
          }
          break;
        case 7:
          // Bytes are signed, so a flag byte from 0x80 to 0xFF reads as negative and counts as
          // off, just like 0.
          if (data[2] > 0) {
            service.versionEvent.enabled = true;
          } else {
            service.versionEvent.enabled = false;
          }
          // The two bytes are stored only as a pair, and only for these combinations: 0 or 1 with
          // 2..3, 2 with 2..4, 3 with 5..8. Any other pair leaves both fields as they were, so a
          // rejected packet never leaves a half-updated pair.
          if (data[3] == 0 || data[3] == 1) {
            if (data[4] >= 2 && data[4] <= 3) {
              service.versionEvent.first = data[3];
              service.versionEvent.second = data[4];
            }
          } else if (data[3] == 2) {
            if (data[4] >= 2 && data[4] <= 4) {
              service.versionEvent.first = data[3];
              service.versionEvent.second = data[4];
            }
          } else if (data[3] == 3) {
            if (data[4] >= 5 && data[4] <= 8) {
              service.versionEvent.first = data[3];
              service.versionEvent.second = data[4];
            }
          }
          break;
        case 10:
          if (data[2] > 0) {
            service.controlEvent.enabled = true;
          } else {
            service.controlEvent.enabled = false;
          }
          // A value outside its range leaves the previous field value untouched instead of
          // resetting it. For example, 0xC8 reads as -56 and fails this check.
          if (data[3] >= 60 && data[3] <= 90) {
            service.controlEvent.delay = data[3];
          }
          if (data[4] > 0) {
            service.controlEvent.switchOne = true;
          } else {
            service.controlEvent.switchOne = false;
          }
          if (data[5] > 0) {
            service.controlEvent.switchTwo = true;
          } else {
            service.controlEvent.switchTwo = false;
          }
          if (data[6] >= 0 && data[6] <= 1) {
            service.controlEvent.level = data[6];
          }
          break;
        // Type 8 fills the sound settings from bytes 2..13. Each byte is checked on its own, so
        // one bad byte does not stop the others from being stored.
        case 8:
          if (data[2] > 0) {
            service.soundEvent.startSoundToggle = true;
          } else {
            service.soundEvent.startSoundToggle = false;
          }
          if (data[3] >= 0 && data[3] <= 100) {
            service.soundEvent.startSoundEnable = data[3];
          }
          if (data[4] > 0) {
            service.soundEvent.stopSoundToggle = true;
          } else {
            service.soundEvent.stopSoundToggle = false;
          }
          if (data[5] >= 0 && data[5] <= 100) {
            service.soundEvent.stopSoundEnable = data[5];
          }
          if (data[6] >= 0 && data[6] <= 1) {
            service.soundEvent.audioCustomOption = data[6];
          }
          if (data[7] > 0) {
            service.soundEvent.reverseSoundToggle = true;
          } else {
            service.soundEvent.reverseSoundToggle = false;
          }

          if (data[8] >= 0 && data[8] <= 100) {
            service.soundEvent.reverseSoundEnable = data[8];
          }
          if (data[9] > 0) {
            service.soundEvent.audioEffectiveSoundEnable = true;
          } else {
            service.soundEvent.audioEffectiveSoundEnable = false;
          }
          if (data[10] > 0) {
            service.soundEvent.hornToggle = true;
          } else {
            service.soundEvent.hornToggle = false;
          }
          if (data[11] >= 0 && data[11] <= 1) {
            service.soundEvent.audioVolume = data[11];
          }
          if (data[12] >= 0 && data[12] <= 100) {
            service.soundEvent.hornVolume = data[12];
          }
          if (data[13] >= 0 && data[13] <= 1) {
            service.soundEvent.audioEffectiveSound = data[13];
          }
          break;
        // Type 9 fills configPayload from bytes 2..13, with the same keep-old-value rule for
        // out-of-range bytes.
        case 9:
          if (data[2] > 0) {
            service.configPayload.delayEnabled = true;
          } else {
            service.configPayload.delayEnabled = false;
          }
          if (data[3] >= 5 && data[3] <= 60) {
            service.configPayload.delaySeconds = data[3];
          }
          if (data[4] >= 0 && data[4] <= 100) {
            service.configPayload.bodyLevel = data[4];
          }
          if (data[5] > 0) {
            service.configPayload.switchOneOn = true;
          } else {
            service.configPayload.switchOneOn = false;
          }
          if (data[6] > 0) {
            service.configPayload.switchTwoOn = true;
          } else {
            service.configPayload.switchTwoOn = false;
          }
          if (data[7] >= 5 && data[7] <= 60) {
            service.configPayload.amperes = data[7];
          }
          if (data[8] >= 0 && data[8] <= 1) {
            service.configPayload.mode = data[8];
          }
          if (data[9] >= 0 && data[9] <= 1) {
            service.configPayload.type = data[9];
          }
          if (data[10] >= 0 && data[10] <= 2) {
            service.configPayload.brake = data[10];
          }
          if (data[11] >= 0 && data[11] <= 30) {
            service.configPayload.angle = data[11];
          }
          if (data[12] >= 0 && data[12] <= 100) {
            service.configPayload.firstGear = data[12];
          }
          if (data[13] >= 0 && data[13] <= 100) {
            service.configPayload.secondGear = data[13];
          }
          break;
        case 6:
          // The channel byte is stored without a range check.
          service.statusEvent.channel = data[2];
          // The timeout is read by toInt starting at offset 3; bytes 12..14 then hold three flags.
          service.statusEvent.timeout = BleCommandSender.toInt(data, 3);
          if (data[12] > 0) {
            service.statusEvent.enabled = true;
          } else {
            service.statusEvent.enabled = false;
          }
          if (data[13] > 0) {
            service.statusEvent.reverse = true;
          } else {
            service.statusEvent.reverse = false;
          }
          if (data[14] > 0) {
            service.statusEvent.lock = true;
          } else {
            service.statusEvent.lock = false;
          }
          // The service's own statusEvent instance is posted, so observers receive the object that
          // the next type-6 packet will overwrite. Most decoding cases only update fields and post
          // nothing.
          LiveEventBus.get(ChannelEnableEvent.class).post(service.statusEvent);
          break;
        case 20:
          // The timer is cancelled before the next packet goes out. Whether byte 8 equals 16 is
          // passed on as the flag.
          service.timerTask.cancel();
          service.sendNextPacket(data[8] == 16);
          break;
        case 21:
          service.reconnecting = false;
          BleManager.getInstance().disconnectAllDevice();
          // The reconnecting flag is cleared and the device is dropped for either outcome. Only
          // when byte 6 is 16 is a ReconnectTask scheduled after 5000 ms, before the result is
          // reported.
          if (data[6] == 16) {
            service.mainHandler.postDelayed(new ReconnectTask(service), 5000L);
            service.onUpgradeResult(true);
          } else {
            service.onUpgradeResult(false);
          }
          break;
        case 14:
          // Type 14 only cancels the pending send.
          service.sendTask.cancel();
          break;
        // Type 28 sets the channel configuration from bytes 2..12.
        case 28:
          if (data[2] > 0) {
            service.configEvent.enabled = true;
          } else {
            service.configEvent.enabled = false;
          }
          if (data[3] > 0) {
            service.configEvent.flag = true;
          } else {
            service.configEvent.flag = false;
          }
          if (data[4] >= 0 && data[4] <= 1) {
            service.configEvent.throttleIndex = data[4];
          }
          if (data[5] >= 0 && data[5] <= 1) {
            service.configEvent.steeringIndex = data[5];
          }
          if (data[6] >= 0 && data[6] <= 3) {
            service.configEvent.channelIndex = data[6];
          }
          if (data[7] > 0) {
            service.configEvent.switchFirst = true;
          } else {
            service.configEvent.switchFirst = false;
          }
          if (data[8] > 0) {
            service.configEvent.switchSecond = true;
          } else {
            service.configEvent.switchSecond = false;
          }
          if (data[9] > 0) {
            service.configEvent.switchThird = true;
          } else {
            service.configEvent.switchThird = false;
          }
          if (data[10] > 0) {
            service.configEvent.switchFourth = true;
          } else {
            service.configEvent.switchFourth = false;
          }
          if (data[11] > 0) {
            service.configEvent.switchFifth = true;
          } else {
            service.configEvent.switchFifth = false;
          }
          if (data[12] >= 0 && data[12] <= 2) {
            service.configEvent.reverseIndex = data[12];
          }
          break;
        case 0:
          // 字符串以0结尾时截断
          service.deviceInfo.version = BleCommandSender.toInt(new byte[]{data[2], data[3], 0, 0}, 0);
          // The hardware text spans bytes 4..15 and is cut at the first NUL. For example, "ABC"
          // followed by zeros becomes "ABC".
          String model1 = new String(data, 4, 12);
          int model1Index = model1.indexOf(0);
          if (model1Index == -1) {
            service.deviceInfo.hardware = model1;
          } else {
            service.deviceInfo.hardware = model1.substring(0, model1Index);
          }
          break;
        case 1:
          // Only 13 bytes, 2..14, are read here, so byte 15 never reaches the model text.
          String model = new String(data, 2, 13);
          int modelIndex = model.indexOf(0);
          if (modelIndex != -1) {
            model = model.substring(0, modelIndex);
          }
          service.deviceInfo.model = model;
          break;
        case 2:
          // The serial uses all 14 payload bytes, 2..15.
          String serial = new String(data, 2, 14);
          int serialIndex = serial.indexOf(0);
          if (serialIndex == -1) {
            service.deviceInfo.serial = serial;
          } else {
            service.deviceInfo.serial = serial.substring(0, serialIndex);
          }
          break;
        case 32:
          // The reply is handled only while a retry task is active, and that task is cancelled
          // before the reply is acted on.
          if (service.retryTask.isActive()) {
            service.retryTask.cancel();

            if (data[2] == 0) {
              // The answer starts with 0xBB 0xCC and carries the key in bytes 2..9, leaving bytes
              // 10..15 zero. appendCrc runs only after every other byte is set.
              byte[] command = new byte[20];
              command[0] = (byte) 0xBB;
              command[1] = (byte) 0xCC;

              byte[] srcBytes = BleCommandSender.getDeviceKey(service)
                      .getBytes();
              // Only the first 8 bytes of the key are used. A key shorter than 8 bytes makes
              // arraycopy throw ArrayIndexOutOfBoundsException.
              System.arraycopy(srcBytes, 0, command, 2, 8);
              BleCommandSender.appendCrc(command);
              service.sendCommand(command, 1000L,
                      3, 0, service.sendStateListener);
            } else if (data[2] == 1) {
              if (!service.upgrading) {
                // The flag is set before the asynchronous MD5 check starts, so a repeated reply
                // while upgrading cannot start a second check.
                service.upgrading = true;
                // Either preference is null if it was never stored.
                String path = service.prefs.getString("FirmwarePath", null);
                String md5 = service.prefs.getString("FirmwareMD5", null);
                DownloadUtils.checkFileMd5(path, md5)
                        .subscribe(new FirmwareCheckObserver(service, path));
              }
            }
          }
          break;
        case 4:
          // Twelve entries come from bytes 2..13, and each one is accepted or kept independently.
          for (int index = 0; index < 12; index++) {
            if (data[index + 2] >= 0 && data[index + 2] <= 3) {
              service.lightData[index] = data[index + 2];
            }
          }
          break;
        case 13:
          for (int index = 0; index < 12; index++) {
            if (data[index + 2] >= 0 && data[index + 2] <= 15) {
              service.sbusData[index] = data[index + 2];
            }
          }
          break;
        case 33:
          // Types 33, 34 and 0xCC show feedback only while a send task is active, so a late reply
          // is ignored.
          if (service.sendTask.isActive()) {
            if (data[10] == 1) {
              ToastUtils.show(R.string.tp_config_suc);
            } else {
              ToastUtils.show(R.string.wifi_config_suc);
            }
          }
          break;
        case 34:
          if (service.sendTask.isActive()) {
            if (data[14] == 1) {
              ToastUtils.show(R.string.reboot_device_tip);
            } else {
              ToastUtils.show(R.string.device_set_pwd_suc);
              LiveEventBus.get(PasswordStateEvent.class).post(new PasswordStateEvent(0));
            }
          }
          break;
        case 3:
          // Byte 5 is not read for this type.
          if (data[2] >= 0 && data[2] <= 2) {
            service.lightConfig.mode = data[2];
          }
          if (data[3] >= 0 && data[3] <= 1) {
            service.lightConfig.level = data[3];
          }
          if (data[4] >= 0 && data[4] <= 3) {
            service.lightConfig.speed = data[4];
          }
          if (data[6] >= 0 && data[6] <= 100) {
            service.lightConfig.brightness = data[6];
          }
          break;
        // The cast is required because 0xCC is 204 as an int, which lies outside the byte range.
        // The cast gives -52, which is what a signed data[1] holds.
        case (byte) 0xCC:
          if (service.sendTask.isActive()) {
            // Only the values 0, 1 and 2 are forwarded as PasswordStateEvent; any other byte posts
            // nothing.
            if (data[10] == 0) {
              LiveEventBus.get(PasswordStateEvent.class).post(new PasswordStateEvent(0));
            } else if (data[10] == 1) {
              LiveEventBus.get(PasswordStateEvent.class).post(new PasswordStateEvent(1));
            } else if (data[10] == 2) {
              LiveEventBus.get(PasswordStateEvent.class).post(new PasswordStateEvent(2));
            }
          }
          break;
        default:
          break;
      }
    }
  }
}
