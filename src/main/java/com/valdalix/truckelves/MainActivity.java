/*
 * Hosts the app's main screen, where a bottom navigation bar switches among home, light, setting
 * and an optional shopping fragment. All of them are added once to one container and afterwards
 * only hidden or shown. initData builds the fragments or, after recreation, finds them again by
 * tag. bindListeners wires the tab switching and two event-bus observers: one writes a voltage
 * reading into the toolbar, the other raises password dialogs. The lazy getters and the tag lookup
 * share the fragment fields, so the same instances are reused instead of being added twice;
 * onActivityResult binds the BLE service once Bluetooth and location are both on, and onDestroy
 * unbinds it.
 */
package com.valdalix.truckelves;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.tbruyelle.rxpermissions2.EnsureEachTransformer;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdalix.shoppingSdk.ShoppingFragment;
import com.valdalix.truckelves.base.BaseBleActivity;
import com.valdalix.truckelves.dialog.NotSetPasswordDialog;
import com.valdalix.truckelves.dialog.SetPasswordDialog;
import com.valdalix.truckelves.service.BleService;
import com.valdalix.truckelves.ui.home.HomeFragment;
import com.valdalix.truckelves.ui.light.LightFragment;
import com.valdalix.truckelves.ui.setting.SettingFragment;
import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

import app.handlers.EmptyServiceConnection;
import app.handlers.PermissionRequestObserver;

import model.ChannelEnableEvent;
import event.PasswordStateEvent;
import util.AppUtils;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

import io.reactivex.Observable;

/**
 * 主界面，通过底部导航切换各子页面的 Fragment
 */
public class MainActivity extends BaseBleActivity {

    public static final int initialTab = 0;

    /**
     * Set in initData and used by every tab switch; the fragments survive recreation inside it and
     * are found again by their tags.
     */
    public FragmentManager fragmentManager;
    public HomeFragment homeFragment;
    public LightFragment lightFragment;
    public ShoppingFragment shoppingFragment;
    public SettingFragment settingFragment;
    public BottomNavigationView bottomNavigation;
    public TextView titleText, voltageText;

    /**
     * Posts on the main looper; it holds the delayed reset of exitPending, which onDestroy drops.
     */
    public Handler handler;
    public CompositeDisposable worker;
    /**
     * True for 3 seconds after a first back press; a second press inside that window finishes the
     * activity.
     */
    public boolean exitPending = false;
    public final RxPermissions permissionHelper = new RxPermissions(this);

    /**
     * Holds what bindService returned, so a failed bind stays false and a later activity result
     * tries again.
     */
    public boolean serviceBound;
    public ServiceConnection serviceConnection = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public int getToolbarId() {
        return R.id.main_toolbar;
    }

    @Override
    public int getScrollViewId() {
        // Used as the container id for every fragment transaction in this activity.
        return R.id.fragment_container;
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.tv_title);
        voltageText = findViewById(R.id.tv_voltage);
        bottomNavigation = findViewById(R.id.nav_view);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();

        handler = new Handler(getMainLooper());
        worker = new CompositeDisposable();

        // On a first launch every fragment is added in one transaction and only home is shown. The
        // shopping fragment is added only when the menu has its item; it is hidden and capped at
        // CREATED so it does not start or resume until its tab is picked.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(getScrollViewId(), homeFragment(), "HomeFragment");
            transaction.add(getScrollViewId(), lightFragment(), "LightFragment");
            transaction.add(getScrollViewId(), settingFragment(), "SettingFragment");
            if (hasShoppingTab()) {
                transaction.add(getScrollViewId(), shoppingFragment(), "ShoppingFragment");
                transaction.setMaxLifecycle(shoppingFragment(), Lifecycle.State.CREATED);
                transaction.hide(shoppingFragment());
            }
            transaction.hide(lightFragment());
            transaction.hide(settingFragment());
            transaction.show(homeFragment()).commit();
        } else {
            // After recreation the fragment manager already holds the fragments, so the fields are
            // filled from their tags; without this the lazy getters would create fresh fragments
            // and add duplicates.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment");
            lightFragment = (LightFragment) fragmentManager.findFragmentByTag("LightFragment");
            settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("SettingFragment");
            if (hasShoppingTab()) {
                shoppingFragment = (ShoppingFragment) fragmentManager.findFragmentByTag("ShoppingFragment");
                // The menu may have the shopping tab even though no shopping fragment was saved,
                // so one is added here and capped at CREATED.
                if (shoppingFragment == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(getScrollViewId(), shoppingFragment(), "ShoppingFragment");
                    transaction.setMaxLifecycle(shoppingFragment(), Lifecycle.State.CREATED);
                    transaction.commit();
                }
            } else {
                // The menu no longer has the shopping tab but the restored fragment is still
                // visible, so selection moves to home and the swap is applied at once;
                // commitNowAllowingStateLoss runs it synchronously even if state was already
                // saved.
                shoppingFragment = (ShoppingFragment) fragmentManager.findFragmentByTag("ShoppingFragment");
                if (shoppingFragment != null && !shoppingFragment.isHidden()) {
                    bottomNavigation.setSelectedItemId(R.id.navigation_home);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setMaxLifecycle(shoppingFragment(), Lifecycle.State.CREATED);
                    transaction.hide(shoppingFragment).show(homeFragment()).commitNowAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void bindListeners() {
        // Each branch sets the toolbar title, hides every other fragment and shows the picked one
        // in a single commit; the shopping fragment is hidden only when the menu has its tab,
        // because shoppingFragment() would otherwise create it.
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (item.getItemId() == R.id.navigation_home) {
                    titleText.setText(getString(R.string.title_home));
                    transaction.hide(lightFragment());
                    transaction.hide(settingFragment());
                    if (hasShoppingTab()) {
                        transaction.hide(shoppingFragment());
                    }
                    transaction.show(homeFragment()).commit();
                } else if (item.getItemId() == R.id.navigation_light) {
                    titleText.setText(getString(R.string.title_light));
                    transaction.hide(homeFragment());
                    transaction.hide(settingFragment());
                    if (hasShoppingTab()) {
                        transaction.hide(shoppingFragment());
                    }
                    transaction.show(lightFragment()).commit();
                } else if (item.getItemId() == R.id.navigation_setting) {
                    titleText.setText(getString(R.string.title_setting));
                    transaction.hide(homeFragment());
                    transaction.hide(lightFragment());
                    if (hasShoppingTab()) {
                        transaction.hide(shoppingFragment());
                    }
                    transaction.show(settingFragment()).commit();
                } else if (item.getItemId() == R.id.navigation_shopping) {
                    titleText.setText(getString(R.string.title_shopping));
                    transaction.hide(homeFragment());
                    transaction.hide(lightFragment());
                    transaction.hide(settingFragment());
                    transaction.setMaxLifecycle(shoppingFragment(), Lifecycle.State.RESUMED);
                    transaction.show(shoppingFragment()).commit();
                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
        // Sticky, so the last event posted before this observer existed is delivered at once; the
        // timeout value is divided by 1000 and shown with two decimals, e.g. 12500 becomes
        // "12.50V", with the decimal mark taken from the default locale.
        LiveEventBus.get(ChannelEnableEvent.class).observeSticky(this, new Observer<ChannelEnableEvent>() {
            @Override
            public void onChanged(ChannelEnableEvent state) {
                float voltage = state.timeout / 1000f;
                voltageText.setText(String.format(Locale.getDefault(), "%.2fV", voltage));
            }
        });
        // Observed without stickiness, so only password events posted while this activity observes
        // reach the holder.
        LiveEventBus.get(PasswordStateEvent.class).observe(this, new PasswordHolder());
    }

    /**
     * The password observer; the dialogs' callbacks reach the activity and both dialogs through it.
     */
    public class PasswordHolder implements Observer<PasswordStateEvent> {
            public final MainActivity activity = MainActivity.this;
            /**
             * Built lazily on the first state 2 event and then kept, so later events reuse one
             * dialog.
             */
            public NotSetPasswordDialog notSetPasswordDialog;
            public SetPasswordDialog setPasswordDialog;

            /**
             * Creates the dialog once, with the accent background and with dismissal by outside
             * touch and back press turned off, so the user has to use its buttons; later calls
             * return the same instance.
             */
            public final SetPasswordDialog getSetPasswordDialog() {
                if (setPasswordDialog == null) {
                    popup.DialogConfig config = new popup.DialogConfig();
                    config.backgroundColor = getResources().getColor(R.color.accent_dark);
                    config.dismissOnTouchOutside = config.dismissOnBackPressed = Boolean.FALSE;
                    SetPasswordDialog dialog = new SetPasswordDialog(MainActivity.this);
                    dialog.popupInfo = config;
                    setPasswordDialog = dialog;
                }
                return setPasswordDialog;
            }

            @Override
            public void onChanged(PasswordStateEvent state) {
                // Only states 0 and 2 act; any other state value is ignored.
                switch (state.state) {
                    // State 0 reuses the single dialog and gives it fresh cancel and password
                    // callbacks built around this holder before showing it.
                    case 0: {
                        getSetPasswordDialog().setTitle(getString(R.string.ip_connect_password));
                        getSetPasswordDialog().setStrNegative(getString(R.string.label_abandon));
                        SetPasswordDialog dialog = getSetPasswordDialog();
                        dialog.cancelListener = new CancelCallback(this);
                        dialog.passwordListener = new PasswordSendCallback(this);
                        dialog.show();
                        break;
                    }
                    case 2: {
                        // State 2 shows its dialog only while the "Need Show Set Password" flag in
                        // the "config" preferences is true, which is also the value when the flag
                        // was never written.
                        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
                        boolean isShow = preferences.getBoolean("Need Show Set Password", true);
                        if (isShow) {
                            if (notSetPasswordDialog == null) {
                                popup.DialogConfig config = new popup.DialogConfig();
                                config.backgroundColor = getResources().getColor(R.color.accent_dark);
                                config.dismissOnTouchOutside = Boolean.FALSE;
                                NotSetPasswordDialog dialog = new NotSetPasswordDialog(MainActivity.this);
                                config.xPopupCallback = new SetPasswordSwitchListener(this);
                                dialog.popupInfo = config;
                                notSetPasswordDialog = dialog;
                            }
                            // An already visible dialog is skipped so repeated events do not
                            // stack; on each showing the cancel callback is cleared and a new
                            // confirm callback is set.
                            if (!notSetPasswordDialog.isShow()) {
                                notSetPasswordDialog.cancelCallback = null;
                                notSetPasswordDialog.confirmCallback = new SetPasswordCallback(this);
                                notSetPasswordDialog.show();
                            }
                        }
                        break;
                    }
                }
            }
    }

    @Override
    public void setupImmersionBar() {
        super.setupImmersionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The toolbar's built-in title is turned off because titleText shows the title
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Each lazy getter returns its field and creates the fragment only while the field is null, so
     * instances restored in initData are used instead of new ones.
     */
    public final HomeFragment homeFragment() {
        if (homeFragment == null)
            homeFragment = new HomeFragment();
        return homeFragment;
    }

    public final LightFragment lightFragment() {
        if (lightFragment == null)
            lightFragment = new LightFragment();
        return lightFragment;
    }

    public ShoppingFragment shoppingFragment() {
        if (shoppingFragment == null)
            shoppingFragment = new ShoppingFragment();
        return shoppingFragment;
    }

    public final SettingFragment settingFragment() {
        if (settingFragment == null)
            settingFragment = new SettingFragment();
        return settingFragment;
    }

    /**
     * True when the inflated menu contains the shopping item; needs bottomNavigation, which
     * initViews sets, to be non-null.
     */
    public final boolean hasShoppingTab() {
        return bottomNavigation.getMenu().findItem(R.id.navigation_shopping) != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 both lead here; the service is bound only when Bluetooth and
        // location are on and no bind has succeeded yet, so repeated results do not bind twice.
        if (requestCode == 0 || requestCode == 1) {
            if (AppUtils.isBluetoothEnabled(this) && AppUtils.isLocationEnabled(this) && !serviceBound) {
                serviceConnection = new EmptyServiceConnection(this);
                serviceBound = bindService(new Intent(this, BleService.class), serviceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s sets exitPending and shows a hint; a press at 2 s exits, while a
        // press at 4 s finds the flag already reset by the posted runnable and starts over.
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            ToastUtils.show(R.string.msg_click_again_to_exit);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.exitPending = false;
                }
            }, 3000);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("123", newConfig.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both permissions are requested through EnsureEachTransformer, which emits one result per
        // permission to the observer.
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};
        Observable.just(RxPermissions.TRIGGER).compose(new EnsureEachTransformer(permissionHelper, permissions))
                .subscribe(new PermissionRequestObserver(this));
        // Asks the in-app message manager for card messages under three labels; each close
        // callback only logs.
        InAppMessageManager.getInstance(this).showCardMessage(this, "main", new IUmengInAppMsgCloseCallback() {
            public void onClose() {
                Log.e("123", "card message close");
            }
        });
        InAppMessageManager.getInstance(this).showCardMessage(this, "main2", new IUmengInAppMsgCloseCallback() {
            public void onClose() {
                Log.e("123", "card message close");
            }
        });
        InAppMessageManager.getInstance(this).showCardMessage(this, "main3", new IUmengInAppMsgCloseCallback() {
            public void onClose() {
                Log.e("123", "card message close");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending posts are dropped first so the exit reset cannot run after teardown; the service
        // is unbound only when a bind succeeded, and super is called last.
        handler.removeCallbacksAndMessages(null);
        if (serviceConnection != null && serviceBound) {
            unbindService(serviceConnection);
        }
        if (worker != null) {
            worker.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // initData does not set the title text, so the saved string is put back here; a missing
        // key gives null.
        String title = savedInstanceState.getString("title");
        titleText.setText(title);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab title so it survives recreation along with the fragments.
        outState.putString("title", titleText.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Another card message is requested on every start, including each return from the
        // background.
        InAppMessageManager.getInstance(this).showCardMessage(this, "onStart", new IUmengInAppMsgCloseCallback() {
            public void onClose() {
                Log.e("123", "card message close");
            }
        });
    }
}
