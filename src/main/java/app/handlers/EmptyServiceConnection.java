/*
 * Connection with empty callbacks that PermissionRequestObserver passes to bindService for
 * BleService; nothing is done with the binder, and the activity argument is ignored.
 */
package app.handlers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdalix.truckelves.MainActivity;

public class EmptyServiceConnection implements ServiceConnection {
    public EmptyServiceConnection(MainActivity activity) {
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
