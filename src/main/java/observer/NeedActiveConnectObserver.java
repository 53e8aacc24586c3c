package observer;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.valdalix.truckelves.base.BaseBleActivity;
import com.valdalix.truckelves.ble.ScanBleActivity;

import message.ActiveConnectEvent;

/**
 * "NeedActiveConnect": the saved device could not be reached, so the scan screen is opened for the
 * user to pick one. The event is marked handled (state 1) so that the sticky copy replayed to the
 * next screen does not open it again.
 */
public class NeedActiveConnectObserver implements Observer<ActiveConnectEvent> {
    public final BaseBleActivity activity;

    public NeedActiveConnectObserver(BaseBleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ActiveConnectEvent event) {
        if (event.state != 0) {
            return;
        }
        event.state = 1;
        activity.startActivity(new Intent(activity, ScanBleActivity.class));
    }
}
