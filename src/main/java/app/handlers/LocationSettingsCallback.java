/*
 * Confirm action that opens the system location-source settings from MainActivity with request
 * code 1, so the activity's onActivityResult receives the outcome under that code.
 */
package app.handlers;

import android.content.Intent;
import android.provider.Settings;

import com.valdalix.truckelves.MainActivity;

import popup.ConfirmCallback;

public class LocationSettingsCallback implements ConfirmCallback {
    public final MainActivity activity;

    public LocationSettingsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(locationIntent, 1);
    }
}
