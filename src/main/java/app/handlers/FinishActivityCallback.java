/*
 * Cancel action that finishes the held MainActivity; PermissionRequestObserver uses it so
 * declining the location-settings popup closes the screen.
 */
package app.handlers;

import com.valdalix.truckelves.MainActivity;

import callback.CancelCallback;

public class FinishActivityCallback implements CancelCallback {
    public final MainActivity activity;

    public FinishActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
