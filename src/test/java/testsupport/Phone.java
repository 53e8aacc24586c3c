package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.lifecycle.ViewModelProvider;

import com.clj.fastble.BleManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.valdalix.truckelves.service.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import connection.BleCommandEvent;
import stubs.truck.TruckModule;

/** The phone's side for tests: permissions, Bluetooth and location switches, the main looper. */
public final class Phone {
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * Starts ProcessLifecycleOwner (no manifest providers run here), grants the permissions, turns
     * Bluetooth and location on. What outlives a test in this JVM is dropped: the BLE manager (so
     * that BleService sets it up again) and AndroidX's view-model factory (see freshViewModels).
     */
    public static Application ready() {
        BleManager.getInstance().context = null;
        freshViewModels();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return app;
    }

    /** Runs the main looper's work due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (HTTP, file checks) finish, running main-thread callbacks meanwhile. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static BleService service;

    /**
     * Starts BleService with the module stand-in saved as the last module, as the app does at
     * start, and lets it connect and read the module's state. The service of the last call stops
     * listening to the bus, as a test that failed may have left it there. Destroy the service at
     * the end.
     */
    public static BleService connect(TruckModule truck) {
        if (service != null) {
            LiveEventBus.get(BleCommandEvent.class).removeObserver(service.connectObserver);
        }
        truck.advertise();
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("ConnectDevice", truck.mac).commit();
        service = Robolectric.buildService(BleService.class).create().get();
        idle(8000);
        return service;
    }

    /**
     * AndroidX keeps one AndroidViewModelFactory for the process, holding the Application of the
     * test that made it: view models of later tests would get that stale Application (and its
     * preferences). Drops it, so the next screen's factory gets this test's Application.
     */
    static void freshViewModels() {
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
