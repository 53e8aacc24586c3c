/*
 * Starts the app under Robolectric and checks the main screen: startup from the splash, the bottom
 * tabs, the Bluetooth, location and permission prompts, and exiting with back. Each test starts
 * from Phone.ready, builds the activity, then idles the main looper so delayed work can run. The
 * helpers read state from the activity: tap clicks a tab and returns the title, shownTab finds the
 * visible tab fragment, and toast and popup find the toast text and the confirm popup among the
 * activity's views.
 */
package com.valdalix.truckelves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.valdalix.shoppingSdk.ShoppingFragment;
import com.valdalix.truckelves.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import model.ChannelEnableEvent;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainScreenWithTabsVoltageAndBleService() {
        Application app = Phone.ready();
        // Posted before any activity exists, yet it shows up in MainActivity: 12340 is displayed
        // as "12.34V", i.e. divided by 1000 with two decimals.
        ChannelEnableEvent status = new ChannelEnableEvent();
        status.timeout = 12340;
        LiveEventBus.get(ChannelEnableEvent.class).post(status);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling 3000 lets the splash go on to start MainActivity.
        Phone.idle(3000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built with the intent the splash started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        Phone.idle(100);
        assertEquals("Home", main.titleText.getText().toString());
        assertEquals("12.34V", main.voltageText.getText().toString());
        // Exactly one service connection is bound at startup.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The shop tab exists but stays CREATED until it is selected, and is RESUMED once shown.
        assertEquals(Lifecycle.State.CREATED, main.shoppingFragment.getLifecycle().getCurrentState());

        assertEquals("Lights", tap(main, R.id.navigation_light));
        assertEquals(main.lightFragment, shownTab(main));
        assertEquals("Shop", tap(main, R.id.navigation_shopping));
        assertEquals(main.shoppingFragment, shownTab(main));
        assertEquals(Lifecycle.State.RESUMED, main.shoppingFragment.getLifecycle().getCurrentState());
        assertEquals("Settings", tap(main, R.id.navigation_setting));
        assertEquals(main.settingFragment, shownTab(main));

        // After recreate, the selected tab and title come back, and the four tab fragments are
        // restored rather than added a second time.
        controller.recreate();
        main = controller.get();
        Phone.idle(100);
        assertEquals("Settings", main.titleText.getText().toString());
        assertEquals(main.settingFragment, shownTab(main));
        int tabs = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tabs += f instanceof BaseFragment || f instanceof ShoppingFragment ? 1 : 0;
        }
        assertEquals(4, tabs); // no duplicates
    }

    @Test
    public void bluetoothAndLocationOffAreAskedForThenServiceBoundOnce() {
        Application app = Phone.ready();
        // Bluetooth and location are both off before the activity starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle(100);
        ShadowActivity.IntentForResult bluetooth = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetooth.intent.getAction());
        // Bluetooth is asked for with the system enable request, and location with a confirm popup
        // whose confirm opens the location settings.
        ConfirmPopupView popup = popup(main);
        assertEquals(main.getString(R.string.dialogContentLocationSettings), popup.contentView.getText().toString());
        popup.confirmButton.performClick();
        Phone.idle(1000);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // Bluetooth comes back on first: location is still off, so nothing is bound yet.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(bluetooth.intent, Activity.RESULT_OK, null);
        // Nothing is bound while either Bluetooth or location is still off.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // The same settings result arrives twice, and the service is still bound only once.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void permissionsDeniedShowTheMandatoryPopupWhoseConfirmCloses() {
        Application app = Phone.ready();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The denial is delivered by hand through the request code and permissions the activity
        // asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Phone.idle(100);
        assertEquals(main.getString(R.string.location_permission_denied_forever), toast(main));
        ConfirmPopupView popup = popup(main);
        assertEquals(main.getString(R.string.dialogContentLocationEnable), popup.contentView.getText().toString());
        // The popup has no cancel, so its confirm is the only way out.
        assertEquals(View.GONE, popup.cancelButton.getVisibility());
        assertFalse(main.isFinishing());
        popup.confirmButton.performClick();
        Phone.idle(1000);
        // Confirm finishes the activity, and no service was bound.
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void backWarnsFirstAndExitsOnASecondPressWithinThreeSeconds() {
        Phone.ready();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Phone.idle(100);
        // First press: a warning toast, no exit.
        assertEquals("Press back again to exit", toast(main));
        Phone.idle(3000);
        main.onBackPressed();
        // 3100 after the first press is too late, so this press only warns again.
        assertFalse(main.isFinishing());
        Phone.idle(2500);
        main.onBackPressed();
        // 2500 after the previous press is inside the window, so the activity finishes.
        assertTrue(main.isFinishing());
    }

    /** Taps a bottom tab, returns the title. */
    static String tap(MainActivity main, int id) {
        // The idle lets the tab switch and the title change take effect.
        main.bottomNavigation.findViewById(id).performClick();
        Phone.idle(100);
        return main.titleText.getText().toString();
    }

    /** The one tab not hidden (null if several are). */
    static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : new Fragment[]{main.homeFragment, main.lightFragment, main.settingFragment, main.shoppingFragment}) {
            if (!f.isHidden()) {
                // A second visible fragment sets shown back to null.
                shown = shown == null ? f : null;
            }
        }
        return shown;
    }

    static String toast(Activity activity) {
        // The toast text is looked up through android.R.id.message in the activity's views.
        return ((TextView) activity.findViewById(android.R.id.message)).getText().toString();
    }

    static ConfirmPopupView popup(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only direct children of the content view are searched, and the first ConfirmPopupView
        // found is returned.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ConfirmPopupView) {
                return (ConfirmPopupView) content.getChildAt(i);
            }
        }
        // Fails the test when no popup is showing.
        throw new AssertionError("no confirm popup");
    }
}
