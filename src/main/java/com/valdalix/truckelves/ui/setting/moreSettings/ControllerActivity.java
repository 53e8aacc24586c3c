/*
 * Full-screen controller screen. The user picks throttle, steering, channel and reverse options
 * from a shared select-list popup, toggles five switches and drives two rocker views, and the
 * values are kept in the ControllerViewModel's settings. ControllerSettings arriving on the
 * LiveEventBus replace the view model's copy and repaint the buttons through applySettings. Switch
 * toggles send the encoded settings at once through BleCommandSender. onResume and onPause instead
 * post them as a BleCommandEvent, with the enabled flag set to true or false. Sticky BLE
 * connection and send-state events drive the status icon and the bleSending flag.
 */
package com.valdalix.truckelves.ui.setting.moreSettings;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import init.InitState;

import model.ControllerSettings;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseBleActivity;
import com.valdalix.truckelves.base.ConnectStateObserver;
import com.valdalix.truckelves.dialog.SelectListDialog;
import com.valdalix.truckelves.ui.customView.RockerView;
import com.valdalix.truckelves.ui.setting.moreSettings.viewModel.ControllerViewModel;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.CenterPopupView;

import app.ble.notify.ScanResultHandler;

import model.ControllerItem;

import java.util.List;
import java.util.Timer;

import popup.DialogConfig;

import util.BleCommandSender;

import event.BleEvent;

import connection.BleCommandEvent;

public class ControllerActivity extends BaseBleActivity implements View.OnClickListener, RockerView.RockerChangeListener {
    public SelectListDialog selectDialog;
    public Button btnThrottle, btnSteering, btnChannel, btnReverse, btnSwitchFirst, btnSwitchSecond, btnSwitchThird,
            btnSwitchFourth, btnSwitchFifth, btnSteeringReverse, btnRockerReverse;
    public ControllerViewModel viewModel;

    public static final int INIT_INDEX = 0;
    public ImageView statusImage;
    public Handler handler;
    /**
     * Rocker outputs on a 0–1000 scale with 500 as centre: onRockerMove writes them and
     * onRockerRelease puts them back to 500.
     */
    public int leftValue = 500, rightValue = 500;
    public RockerView leftRocker, rightRocker;
    public boolean bleSending;
    /**
     * cancelReset cancels and nulls resetTimer and clears resetScheduled; it runs on destroy and
     * one second after both rockers are released.
     */
    public Timer resetTimer;
    public boolean resetScheduled;

    @Override
    public int getLayoutId() {
        return R.layout.activity_controller_setting;
    }

    @Override
    public int getScrollViewId() {
        return R.id.ctl_setting_scrollView;
    }

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    public void initViews() {
        btnThrottle = findViewById(R.id.btn_throttle);
        btnSteering = findViewById(R.id.btn_steering);
        btnChannel = findViewById(R.id.btn_channel);
        btnReverse = findViewById(R.id.btn_reverse);
        btnSwitchFirst = findViewById(R.id.btn_switch_first);
        btnSwitchSecond = findViewById(R.id.btn_switch_second);
        btnSwitchThird = findViewById(R.id.btn_switch_third);
        btnSwitchFourth = findViewById(R.id.btn_switch_fourth);
        btnSwitchFifth = findViewById(R.id.btn_switch_fifth);
        btnRockerReverse = findViewById(R.id.btn_rocker_reverse);
        leftRocker = findViewById(R.id.rocker_left);
        rightRocker = findViewById(R.id.rocker_right);
        btnSteeringReverse = findViewById(R.id.btn_steering_reverse);
        statusImage = findViewById(R.id.main_status_img);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ControllerViewModel.class);
        viewModel.getSettings().enabled = true;
        // The no-argument Handler binds to the Looper of the thread running initData;
        // onRockerRelease uses it for its one-second delayed reset.
        handler = new Handler();
    }

    @Override
    public void bindListeners() {
        btnThrottle.setOnClickListener(this);
        btnSteering.setOnClickListener(this);
        btnChannel.setOnClickListener(this);
        btnReverse.setOnClickListener(this);
        btnSwitchFirst.setOnClickListener(this);
        btnSwitchSecond.setOnClickListener(this);
        btnSwitchThird.setOnClickListener(this);
        btnSwitchFourth.setOnClickListener(this);
        btnSwitchFifth.setOnClickListener(this);
        btnSteeringReverse.setOnClickListener(this);
        btnRockerReverse.setOnClickListener(this);
        leftRocker.setOnRockerChangeListener(this);
        rightRocker.setOnRockerChangeListener(this);
        // Sticky, so the last posted ControllerSettings arrives as soon as this observer
        // registers. The view model stores settings.copy(), while applySettings also gets the
        // posted object: its selection loops read the stored settings and its icon lines read the
        // posted ones.
        LiveEventBus.get(ControllerSettings.class).observeSticky(this, new Observer<ControllerSettings>() {
            @Override
            public void onChanged(ControllerSettings settings) {
                viewModel.settings = settings.copy();
                applySettings(settings);
            }
        });
        viewModel.getSteeringReverse().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean selected) {
                btnSteeringReverse.setSelected(selected);
                // Mirrors the horizontal axis on both rockers together, so they never disagree.
                leftRocker.setHorizontalReverse(selected);
                rightRocker.setHorizontalReverse(selected);
            }
        });
        // Swaps which rocker uses move mode 1 (feeds leftValue from x) and which uses mode 2
        // (feeds rightValue from y), and swaps their clickable insets between 0.5 and 0.8 to
        // match; refresh redraws both.
        viewModel.getRockerReverse().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean selected) {
                btnRockerReverse.setSelected(selected);
                if (selected) {
                    leftRocker.setMoveMode(1);
                    rightRocker.setMoveMode(2);
                    leftRocker.setClickableInsertLeft(0.8F);
                    leftRocker.setClickableInsertBottom(0.5F);
                    rightRocker.setClickableInsertBottom(0.8F);
                    rightRocker.setClickableInsertRight(0.5F);
                } else {
                    leftRocker.setMoveMode(2);
                    rightRocker.setMoveMode(1);
                    leftRocker.setClickableInsertLeft(0.5F);
                    leftRocker.setClickableInsertBottom(0.8F);
                    rightRocker.setClickableInsertBottom(0.5F);
                    rightRocker.setClickableInsertRight(0.8F);
                }
                leftRocker.refresh();
                rightRocker.refresh();
            }
        });
    }

    @Override
    public void setupImmersionBar() {
        super.setupImmersionBar();
        ImmersionBar.with(this).transparentBar().hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).fullScreen(true).autoDarkModeEnable(true).init();
    }

    @Override
    public void observeConnectState() {
        // Two sticky observers on the same event type: ConnectStateObserver receives this
        // activity, and the second one only changes the status icon.
        LiveEventBus.get(BleEvent.class).observeSticky(this, new ConnectStateObserver(this));
        LiveEventBus.get(BleEvent.class).observeSticky(this, new Observer<BleEvent>() {
            @Override
            public void onChanged(BleEvent state) {
                // States 0, 1, 3 and 4 show the disconnect icon and 2 the connecting icon; any
                // other state leaves the icon as it was.
                switch (state.state) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        statusImage.setImageResource(R.drawable.navigation_icon_disconnect);
                        break;
                    case 2:
                        statusImage.setImageResource(R.drawable.navigation_icon_connecting);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void observeBleSendState() {
        LiveEventBus.get("BleSendState", InitState.class).observeSticky(this, new Observer<InitState>() {
            @Override
            public void onChanged(InitState state) {
                // State 1 sets bleSending, 2–4 clear it, and any other state leaves it unchanged.
                switch (state.state) {
                    case 1:
                        bleSending = true;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        bleSending = false;
                        break;
                }
            }
        });
    }

    /**
     * Can be called repeatedly: a null timer is skipped and resetScheduled is cleared either way.
     */
    public final void cancelReset() {
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
        resetScheduled = false;
    }

    /**
     * In each of the four item lists, marks as selected the item whose position equals the stored
     * index and unmarks the rest. An index outside a list leaves that list with nothing selected,
     * and the matching get on the icon lines below then throws.
     */
    public final void applySettings(ControllerSettings settings) {
        for (int i = 0; i < viewModel.getThrottleItems().size(); i++) {
            viewModel.getThrottleItems().get(i).selected = i == viewModel.settings.throttleIndex;
        }
        for (int i = 0; i < viewModel.getChannelItems().size(); i++) {
            viewModel.getChannelItems().get(i).selected = i == viewModel.settings.channelIndex;
        }
        for (int i = 0; i < viewModel.getSteeringItems().size(); i++) {
            viewModel.getSteeringItems().get(i).selected = i == viewModel.settings.steeringIndex;
        }
        for (int i = 0; i < viewModel.getReverseItems().size(); i++) {
            viewModel.getReverseItems().get(i).selected = i == viewModel.settings.reverseIndex;
        }
        // Button backgrounds come from the iconRes of the item at the posted settings' index.
        btnThrottle.setBackground(ResourcesCompat.getDrawable(getResources(), viewModel.getThrottleItems().get(settings.throttleIndex).iconRes, null));
        btnSteering.setBackground(ResourcesCompat.getDrawable(getResources(), viewModel.getSteeringItems().get(settings.steeringIndex).iconRes, null));
        btnChannel.setBackground(ResourcesCompat.getDrawable(getResources(), viewModel.getChannelItems().get(settings.channelIndex).iconRes, null));
        btnReverse.setBackground(ResourcesCompat.getDrawable(getResources(), viewModel.getReverseItems().get(settings.reverseIndex).iconRes, null));
        btnSwitchFirst.setSelected(settings.switchFirst);
        btnSwitchSecond.setSelected(settings.switchSecond);
        btnSwitchThird.setSelected(settings.switchThird);
        btnSwitchFourth.setSelected(settings.switchFourth);
        btnSwitchFifth.setSelected(settings.switchFifth);
    }

    @Override
    public void onBackPressed() {
        // The back press goes to the dialog when it exists and isShow() is true, and the activity stays
        // open.
        if (selectDialog != null && selectDialog.isShow()) {
            selectDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The four option buttons open the shared popup with their own list. The five switches flip
     * their selected state, store it in the settings and send at once with enabled true. The two
     * reverse buttons only set view-model LiveData, whose observers update the button and both
     * rockers.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_throttle) {
            List<ControllerItem> mlist = viewModel.getThrottleItems();
            showSelectDialog((Button) v, mlist);
        } else if (v.getId() == R.id.btn_steering) {
            List<ControllerItem> mlist = viewModel.getSteeringItems();
            showSelectDialog((Button) v, mlist);
        } else if (v.getId() == R.id.btn_channel) {
            List<ControllerItem> mlist = viewModel.getChannelItems();
            showSelectDialog((Button) v, mlist);
        } else if (v.getId() == R.id.btn_reverse) {
            List<ControllerItem> mlist = viewModel.getReverseItems();
            showSelectDialog((Button) v, mlist);
        } else if (v.getId() == R.id.btn_switch_first) {
            btnSwitchFirst.setSelected(!btnSwitchFirst.isSelected());
            viewModel.getSettings().switchFirst = btnSwitchFirst.isSelected();
            sendSettings(true);
        } else if (v.getId() == R.id.btn_switch_second) {
            btnSwitchSecond.setSelected(!btnSwitchSecond.isSelected());
            viewModel.getSettings().switchSecond = btnSwitchSecond.isSelected();
            sendSettings(true);
        } else if (v.getId() == R.id.btn_switch_third) {
            btnSwitchThird.setSelected(!btnSwitchThird.isSelected());
            viewModel.getSettings().switchThird = btnSwitchThird.isSelected();
            sendSettings(true);
        } else if (v.getId() == R.id.btn_switch_fourth) {
            btnSwitchFourth.setSelected(!btnSwitchFourth.isSelected());
            viewModel.getSettings().switchFourth = btnSwitchFourth.isSelected();
            sendSettings(true);
        } else if (v.getId() == R.id.btn_switch_fifth) {
            btnSwitchFifth.setSelected(!btnSwitchFifth.isSelected());
            viewModel.getSettings().switchFifth = btnSwitchFifth.isSelected();
            sendSettings(true);
        } else if (v.getId() == R.id.btn_steering_reverse) {
            // Only the LiveData changes here; the button's selected state follows when the
            // observer registered in bindListeners runs.
            viewModel.getSteeringReverse().setValue(!btnSteeringReverse.isSelected());
        } else if (v.getId() == R.id.btn_rocker_reverse) {
            viewModel.getRockerReverse().setValue(!btnRockerReverse.isSelected());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewModel and the buttons are assigned only in initData and initViews, so super.onCreate
        // must have run those before this call, or it throws a NullPointerException.
        applySettings(viewModel.getSettings());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any reset timer and removes every pending runnable before handler is nulled, so
        // a queued release callback cannot run after destroy.
        cancelReset();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        Log.e(className, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posts the settings with enabled false while the screen is not in front; onResume posts
        // them again with enabled true.
        postSettings(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        postSettings(true);
    }

    /**
     * Resets to 500 only the value fed by the released rocker's move mode: 1 resets leftValue, 2
     * resets rightValue, and any other mode resets both.
     */
    public void onRockerRelease(RockerView rockerView) {
        if (rockerView.getMoveMode() == 1) {
            leftValue = 500;
        } else if (rockerView.getMoveMode() == 2) {
            rightValue = 500;
        } else {
            leftValue = 500;
            rightValue = 500;
        }
        // The delayed cancelReset is scheduled only when neither rocker is still being touched,
        // one second after the last release.
        if (!leftRocker.isTouching && !rightRocker.isTouching) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelReset();
                }
            }, 1000);
        }
    }

    /**
     * Maps a coordinate to the 0–1000 scale with (c + 1) * 500, so -1, 0 and 1 give 0, 500 and
     * 1000, and -0.5 gives 250. Mode 1 uses x and mode 2 uses y; other modes change nothing.
     */
    public void onRockerMove(RockerView rockerView, float x, float y) {
        if (rockerView.getMoveMode() == 1) {
            leftValue = (int) ((x + 1) * 500);
        } else if (rockerView.getMoveMode() == 2) {
            rightValue = (int) ((y + 1) * 500);
        }
    }


    /**
     * Sends the bytes straight through BleCommandSender, whereas postSettings posts them on the
     * bus. Both first overwrite settings.enabled, so the flag carries into later commands.
     */
    public final void sendSettings(boolean enabled) {
        viewModel.getSettings().enabled = enabled;
        byte[] command = BleCommandSender.buildCommand(viewModel.getSettings());
        BleCommandSender.send(command);
    }

    /**
     * Builds the popup on first use, anchored to the tapped button, with no shadow and no
     * dismissal on outside touches. Later calls only re-anchor it and swap in the new list before
     * showing it.
     */
    public void showSelectDialog(Button v, List<ControllerItem> mlist) {
        if (selectDialog == null) {
            selectDialog = new SelectListDialog(ControllerActivity.this, mlist);
            DialogConfig config = new DialogConfig();
            config.enableShadowBg = false;
            config.dismissOnTouchOutside = false;
            config.isDarkTheme = false;
            config.isDestroyOnDismiss = true;
            config.isCenter = false;
            config.isTouchThrough = false;
            config.anchorView = v;
            if (!((Object) selectDialog instanceof CenterPopupView)) {
                boolean isBottomPopup = (Object) selectDialog instanceof BottomPopupView;
            }
            selectDialog.popupInfo = config;
            // Item selections go to ScanResultHandler, which is given this activity.
            selectDialog.setSelectItemListener(new ScanResultHandler(this));
        } else {
            selectDialog.popupInfo.anchorView = v;
            selectDialog.setmList(mlist);
        }
        selectDialog.show();
    }

    public final void postSettings(boolean enabled) {
        viewModel.getSettings().enabled = enabled;
        byte[] command = BleCommandSender.buildCommand(viewModel.getSettings());
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(9, command));
    }
}
