/*
 * Android service that owns the single BLE link to a device named "GTP". On creation it tunes the
 * FastBle singleton, builds its scan, GATT, write and notify callbacks (each given this service),
 * and then either reconnects to the MAC saved under "ConnectDevice" or opens the scan screen. It
 * also reconnects when the phone's adapter turns back on. Outgoing bytes go through sendData,
 * writeRepeated or sendCommand. Firmware upgrade walks dataQueue one packet at a time in
 * sendNextPacket and reports on the "FirmwareUpdateState" bus channel. onDestroy undoes the scans,
 * connections, observers, receiver and timers that onCreate and later calls set up.
 */
package com.valdalix.truckelves.service;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.Observer;

import message.ActiveConnectEvent;
import init.InitState;

import model.ChannelEnableEvent;
import model.ControllerSettings;
import bean.EscConfig;
import model.DeviceInfo;
import model.LightConfig;
import model.SettingsPayload;
import model.SoundSettings;
import bean.SoundConfig;

import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.bluetooth.MultipleBluetoothController;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.scan.BleScanner;
import com.clj.fastble.utils.BleLog;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ble.ScanBleActivity;
import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import app.ble.notify.BleNotifyHandler;
import app.ble.notify.BleScanCallback;
import app.ble.notify.BleEventObserver;
import callback.FirmwareTaskListener;
import app.ble.notify.SendStateListener;
import app.ble.notify.BleGattCallback;
import app.ble.notify.ScanResultHandler;
import app.ble.notify.BleWriteCallback;

import scan.RssiFilter;

import event.BleStateEvent;
import connection.BleCommandEvent;

import util.AppUtils;
import util.BleCommandSender;
import util.FirmwareTask;
import util.PacketDisposeAction;
import util.PacketIntervalMapper;
import util.PacketSender;
import util.PacketSubscriber;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class BleService extends Service {

    /**
     * Has no members; onBind returns the one instance held in binder.
     */
    public static class LocalBinder extends Binder {
    }

    public final LocalBinder binder = new LocalBinder();

    public BleDevice device;

    public String lastDeviceMac;

    /**
     * Starts at 8. connectDevice does nothing while it is 7, and the "NeedActiveConnect" request
     * is only posted while it is still 8.
     */
    public int connectState = 8;

    /**
     * Scans for the device with the given MAC and connects to it in one step, reporting scan
     * progress as BleStateEvent posts. It returns silently when permissions are missing, a link
     * already exists, connectState is 7, or mac is null or empty.
     */
    public final void connectDevice(String mac, boolean isScanAll) {
        if (!AppUtils.hasPermissions(this)) {
            return;
        }
        BleManager manager = BleManager.getInstance();
        // Only one link is allowed: any connected device, not just this MAC, stops a new attempt,
        // matching maxConnectCount 1 set in onCreate.
        if (manager.isConnected(mac) || manager.getAllConnectedDevice().size() > 0) {
            return;
        }
        if (connectState == 7) {
            return;
        }
        if (mac == null || mac.equals("")) {
            return;
        }
        // isScanAll gives a 180000 ms (3 minute) scan; otherwise the scan gives up after 5000 ms.
        int time = isScanAll ? 180000 : 5000;
        String[] names = new String[]{"GTP"};
        BleScanRuleConfig scanRule = new BleScanRuleConfig();
        scanRule.serviceUuids = null;
        // Matches only the exact name "GTP" together with the given MAC, because fuzzy is off.
        scanRule.deviceNames = names;
        scanRule.deviceMac = mac;
        scanRule.fuzzy = false;
        scanRule.autoConnect = true;
        scanRule.scanTimeOut = time;
        manager.bleScanRuleConfig = scanRule;
        // One event object is shared by every callback of this attempt and changed before each
        // post: 0 on scan start, 1 when the scan ends without a match, 2 when a match is found.
        BleStateEvent event = new BleStateEvent(0);
        BleScanAndConnectCallback listener = new BleScanAndConnectCallback() {
            @Override
            public void onScanStarted(boolean success) {
                event.isScanAll = isScanAll;
                event.event = 0;
                LiveEventBus.get(BleStateEvent.class).post(event);
            }

            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
                // Connection results go to the gattCallback built in onCreate, so it must exist
                // before any connect.
                gattCallback.onConnectFail(device, exception);
                // An OtherException failure, or any failure while connectState is not 8, ends
                // here. Otherwise observers are asked to retry through a "NeedActiveConnect" event
                // with value 0.
                if (exception instanceof OtherException) {
                    return;
                }
                if (connectState != 8) {
                    return;
                }
                LiveEventBus.get("NeedActiveConnect", ActiveConnectEvent.class)
                        .post(new ActiveConnectEvent(0));
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                gattCallback.onConnectSuccess(device, gatt, status);
            }

            @Override
            public void onDisConnected(
                    boolean connectSuccess,
                    BleDevice device,
                    BluetoothGatt gatt,
                    int status
            ) {
                gattCallback.onDisConnected(connectSuccess, device, gatt, status);
            }

            @Override
            public void onScanning(BleDevice device) {
            }

            @Override
            public void onStartConnect() {
                gattCallback.onStartConnect();
            }

            @Override
            public void onScanFinished(BleDevice device) {
                Log.e("BleService", "onScanFinished = " + device);
                // A null device means the timeout ran out with no match.
                if (device == null) {
                    event.event = 1;
                    LiveEventBus.get(BleStateEvent.class).post(event);
                    if (connectState != 8) {
                        return;
                    }
                    LiveEventBus.get("NeedActiveConnect", ActiveConnectEvent.class)
                            .post(new ActiveConnectEvent(0));
                } else {
                    event.event = 2;
                    LiveEventBus.get(BleStateEvent.class).post(event);
                }
            }
        };
        // 启动单次扫描并尝试连接目标设备
        if (!manager.isBlueEnable()) {
            // Even with Bluetooth off, onScanStarted(false) still posts event 0.
            // BluetoothStateReceiver calls connectDevice again for lastDeviceMac once the adapter
            // reaches STATE_ON.
            BleLog.i("Bluetooth not enable!");
            listener.onScanStarted(false);
            return;
        }
        BleScanRuleConfig request = manager.bleScanRuleConfig;
        // Reads back the rule just stored on the manager; every result arrives through listener.
        BleScanner.getInstance().scanAndConnect(
                request.serviceUuids,
                request.deviceNames,
                request.deviceMac,
                request.autoConnect,
                true,
                request.scanTimeOut,
                listener
        );
    }


    /**
     * Registered in onCreate for adapter state changes. Only STATE_ON acts; the other states are
     * just logged.
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (!action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                return;
            }
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.d("BleService", "STATE_OFF 手机蓝牙关闭");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.d("BleService", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_ON:
                    // lastDeviceMac is "" when no device was saved, and connectDevice then returns
                    // without scanning.
                    connectDevice(lastDeviceMac, false);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.d("BleService", "STATE_TURNING_ON 手机蓝牙正在开启");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built in onCreate with this service as argument and used as the library callbacks for
     * scanning, connecting, writing and notifications.
     */
    public com.clj.fastble.callback.BleScanCallback scanCallback;
    public com.clj.fastble.callback.BleGattCallback gattCallback;
    public com.clj.fastble.callback.BleWriteCallback writeCallback;
    public BleNotifyCallback notifyCallback;
    public PacketSender.SendCallback sendStateListener;
    public SharedPreferences prefs;
    public BluetoothStateReceiver stateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化蓝牙管理器
        BleManager instance = BleManager.getInstance();
        Application application = getApplication();
        // The singleton's context, adapter and controller are filled in only once per process. The
        // tunables below are applied on every service creation.
        if (instance.context == null && application != null) {
            instance.context = application;
            if (application.getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                instance.bluetoothManager = (BluetoothManager) instance.context.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            instance.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            instance.multipleBluetoothController = new MultipleBluetoothController();
            instance.bleScanRuleConfig = new BleScanRuleConfig();
        }
        BleLog.isPrint = true;
        // Settings: one reconnect try after 5000 ms, writes split into 20-byte chunks, 10000 ms
        // connect timeout, 5000 ms operation timeout, one connection at most.
        instance.reConnectCount = 1;
        instance.reConnectInterval = 5000L;
        instance.splitWriteNum = 20;
        instance.connectOverTime = 10000L;
        instance.operateTimeout = 5000;
        instance.maxConnectCount = 1;

        connectObserver = new BleEventObserver(this);
        // observeForever has no lifecycle owner, so onDestroy must remove this observer or it
        // keeps receiving events after the service is gone.
        LiveEventBus.get(BleCommandEvent.class).observeForever(connectObserver);
        rssiFilter = new RssiFilter(new ScanResultHandler(this), -90);
        scanCallback = new BleScanCallback(this);
        gattCallback = new BleGattCallback(this);
        writeCallback = new BleWriteCallback(this);
        notifyCallback = new BleNotifyHandler(this);
        sendStateListener = new SendStateListener(this);
        deviceInfo = new DeviceInfo();
        lightConfig = new LightConfig();
        statusEvent = new ChannelEnableEvent();
        configPayload = new SettingsPayload();
        soundEvent = new SoundSettings();
        controlEvent = new EscConfig();
        versionEvent = new SoundConfig();
        // Both raw buffers are 12 bytes, and postAllStates publishes them as they are.
        lightData = new byte[12];
        sbusData = new byte[12];
        configEvent = new ControllerSettings();
        firmwareState = new InitState(1);

        // sendTask carries sendCommand runs, retryTask is cancelled by handleStateResponse, and
        // timerTask is rescheduled on every sendNextPacket.
        this.sendTask = new PacketSender();
        this.retryTask = new PacketSender();
        this.timerTask = new PacketSender();

        disposables = new CompositeDisposable();
        mainHandler = new Handler(getMainLooper());
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        // The "" default means no device has been saved yet.
        lastDeviceMac = prefs.getString("ConnectDevice", "");
        if ("".equals(lastDeviceMac)) {
            // 启动搜索
            Intent intentScanBleActivity = new Intent(this, ScanBleActivity.class);
            // A Service context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
            intentScanBleActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentScanBleActivity);
        } else {
            connectDevice(lastDeviceMac, false);
        }

        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.stateReceiver = new BluetoothStateReceiver();
        // Registered after the first connect attempt, and unregistered in onDestroy.
        registerReceiver(stateReceiver, stateFilter);
    }

    @Override
    public void onDestroy() {
        Log.e("BleService", "onDestroy");
        // null removes every pending callback and message posted to mainHandler.
        mainHandler.removeCallbacksAndMessages(null);
        // 停止扫描
        BleScanner scanner = BleScanner.getInstance();
        // A scanner whose scanState is 1 is not stopped.
        if (scanner != null && scanner.scanState != 1) {
            scanner.stopLeScan();
        }
        // 释放所有蓝牙连接
        MultipleBluetoothController controller = BleManager.getInstance().multipleBluetoothController;
        if (controller != null) {
            // Holds the controller's lock while each cached and temporary BleBluetooth is
            // destroyed and both maps are emptied.
            synchronized (controller) {
                for (Map.Entry<String, BleBluetooth> entry : controller.bleLruHashMap.entrySet()) {
                    entry.getValue().destroy();
                }
                controller.bleLruHashMap.clear();
                for (Map.Entry<String, BleBluetooth> entry : controller.bleTempHashMap.entrySet()) {
                    entry.getValue().destroy();
                }
                controller.bleTempHashMap.clear();
            }
        }
        // Removal order mirrors onCreate's setup. Disposing the composite ends every writeRepeated
        // stream, and the three senders are cancelled last.
        LiveEventBus.get(BleCommandEvent.class).removeObserver(connectObserver);
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        if (sendTask != null) sendTask.cancel();
        if (retryTask != null) retryTask.cancel();
        if (timerTask != null) timerTask.cancel();
        super.onDestroy();
    }

    public RssiFilter rssiFilter;
    public InitState firmwareState;

    public DeviceInfo deviceInfo;
    public LightConfig lightConfig;
    public ChannelEnableEvent statusEvent;
    public SettingsPayload configPayload;
    public SoundSettings soundEvent;
    public EscConfig controlEvent;
    public SoundConfig versionEvent;
    public byte[] lightData;
    public byte[] sbusData;
    public ControllerSettings configEvent;

    public Handler mainHandler;
    public CompositeDisposable disposables;

    /**
     * Publishes every cached state object on its own LiveEventBus channel, so observers that join
     * late get the current values.
     */
    public final void postAllStates() {
        LiveEventBus.get(DeviceInfo.class).post(deviceInfo);
        LiveEventBus.get(LightConfig.class).post(lightConfig);
        LiveEventBus.get(ChannelEnableEvent.class).post(statusEvent);
        LiveEventBus.get(SettingsPayload.class).post(configPayload);
        LiveEventBus.get(SoundSettings.class).post(soundEvent);
        LiveEventBus.get(EscConfig.class).post(controlEvent);
        LiveEventBus.get(SoundConfig.class).post(versionEvent);
        // Both arrays share the byte[] type, so string keys keep the light and sbus channels
        // apart.
        LiveEventBus.get("light", byte[].class).post(lightData);
        LiveEventBus.get("sbus", byte[].class).post(sbusData);
        LiveEventBus.get(ControllerSettings.class).post(configEvent);
    }

    // 设备状态发送完毕 (0x0F): 结束初始化等待, 发布全部状态
    public final void handleStateResponse() {
        // Stops the retry sender before publishing, so the state request is not sent again once
        // the full state has arrived.
        retryTask.cancel();
        postAllStates();
    }

    /**
     * When true, sendData and sendNextPacket skip the actual write. sendNextPacket still starts
     * its timer.
     */
    public boolean paused;

    public Observer<BleCommandEvent> connectObserver;
    public boolean reconnecting;

    /**
     * Runs a FirmwareTask for the file at path with "hgcs.gtp" as its argument; results come back
     * through the FirmwareTaskListener bound to the service.
     */
    public static void startFirmwareUpgrade(BleService service, String path) {
        FirmwareTask task = new FirmwareTask(service, path);
        task.listener = new FirmwareTaskListener(service);
        task.execute(new String[]{"hgcs.gtp"});
    }

    /**
     * Writes data to the fixed service and characteristic UUIDs. It drops data silently when no
     * device is set, the link is down, or paused is set.
     */
    public final void sendData(byte[] data) {
        if (device == null) {
            return;
        }
        BleManager manager = BleManager.getInstance();
        if (!manager.isConnected(device)) {
            return;
        }
        if (!paused) {
            manager.write(device, "6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", data,
                    true, true, 0L, writeCallback);
        }
    }

    public final void writeRepeated(byte[] data, long interval, int count) {
        // Sends data count times, the first immediately: interval 100 and count 3 give sends at 0,
        // 100 and 200 ms on the main thread. Each tick goes through sendData, so ticks while
        // paused or disconnected are lost.
        Disposable disposable = Observable.interval(0L, interval, TimeUnit.MILLISECONDS)
                .take(count)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        sendData(data);
                    }
                });
        // Kept in disposables so onDestroy can stop any run still in progress.
        disposables.add(disposable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Queue<byte[]> dataQueue;
    public int packageCount;
    public int currentCount;
    public byte[] currentPacket;
    public boolean upgrading;

    public PacketSender sendTask;
    public PacketSender retryTask;
    public PacketSender timerTask;

    /**
     * Ends an upgrade by dropping the queued packets and publishing state 4 on success or 3 on
     * failure.
     */
    public final void onUpgradeResult(boolean isSuccess) {
        upgrading = false;
        dataQueue.clear();
        if (isSuccess) {
            ToastUtils.show(R.string.firmware_success);
            firmwareState.state = 4;
        } else {
            ToastUtils.show(R.string.firmware_fail);
            firmwareState.state = 3;
        }
        LiveEventBus.get("FirmwareUpdateState", InitState.class).post(firmwareState);
    }

    /**
     * Runs one command on the shared sendTask: the previous run is disposed first, so only one
     * command is active at a time. Without a connection it only shows a toast.
     */
    public final void sendCommand(byte[] data, long interval, int count, int timeout, PacketSender.SendCallback stateListener) {
        // 发送数据
        if (!(device != null && BleManager.getInstance().isConnected(device))) {
            ToastUtils.show(R.string.no_connection);
            return;
        }
        PacketSender task = sendTask;
        task.data = data;
        long timeoutMillis = timeout;
        Disposable previous = task.disposable;
        if (previous != null && !previous.isDisposed()) {
            task.disposable.dispose();
        }
        // A fresh stopSignal per run; takeUntil ends the stream as soon as it emits.
        task.stopSignal = PublishSubject.create();
        // take(count + 1) yields count + 1 ticks, so count 3 gives ticks 0 to 3.
        // PacketIntervalMapper receives the count, listener and timeout for each tick.
        Observable.interval(0L, interval, TimeUnit.MILLISECONDS).take(count + 1).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new PacketIntervalMapper(task, count, stateListener, timeoutMillis))
                .doOnDispose(new PacketDisposeAction(task))
                .takeUntil(task.stopSignal)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PacketSubscriber(task, stateListener));
    }

    /**
     * Sends the head of dataQueue, removing the previous head first when isRemove is true. It
     * returns without sending or scheduling when the queue is empty, or becomes empty after the
     * removal.
     */
    public final void sendNextPacket(boolean isRemove) {
        if (dataQueue == null || dataQueue.peek() == null) {
            return;
        }
        if (isRemove) {
            dataQueue.poll();
        }
        if (dataQueue.peek() == null) {
            return;
        }
        currentPacket = dataQueue.peek();
        // 第6、7字节为包序号
        byte[] count = new byte[]{currentPacket[6], currentPacket[7], 0x00, 0x00};
        // Adding 1 turns the index into a count of packets sent: if the index reads as 4,
        // currentCount is 5.
        currentCount = BleCommandSender.toInt(count, 0) + 1;
        Log.e("BleService", currentPacket.length + "length        currentCount = " + currentCount + "     packageCount=" + packageCount);
        byte[] data = currentPacket;
        if (device != null && BleManager.getInstance().isConnected(device)) {
            if (!paused) {
                BleManager.getInstance().write(device, "6E400001-B5A3-F393-E0A9-E50E24DCCA9E", "6E400002-B5A3-F393-E0A9-E50E24DCCA9E",
                        data, true, true, 0L, writeCallback);
            }
        }
        // Each packet starts a 10000 ms timer, whose callbacks publish progress or fail the
        // upgrade.
        timerTask.schedule(10000L, new PacketSender.TimerCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick() {
                firmwareState.state = 2;
                // Integer division, so packageCount must be above zero. Multiplying first keeps
                // precision: 3 of 8 gives 300 / 8 = 37, where 3 / 8 * 100 would give 0.
                firmwareState.progress = currentCount * 100 / packageCount;
                LiveEventBus.get("FirmwareUpdateState", InitState.class).post(firmwareState);
            }

            @Override
            public void onComplete() {
                firmwareState.state = 2;
                firmwareState.progress = currentCount * 100 / packageCount;
                LiveEventBus.get("FirmwareUpdateState", InitState.class).post(firmwareState);
            }

            @Override
            public void onError(Throwable t) {
                // On timer error the upgrade is abandoned: it publishes state 3 and drops every
                // BLE connection.
                upgrading = false;
                firmwareState.state = 3;
                LiveEventBus.get("FirmwareUpdateState", InitState.class).post(firmwareState);
                BleManager.getInstance().disconnectAllDevice();
                ToastUtils.show(R.string.firmware_fail);
            }
        });
    }
}
