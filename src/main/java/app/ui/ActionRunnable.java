/*
 * Each constructor stores its argument in target together with a fixed kind code, and run()
 * switches on that code to cast target back and act on it. Kinds 0 to 5 cover a carousel refresh,
 * finishing the scan activity, two reconnects to the last device MAC, showing a toast and
 * restyling an input field's background. Kind 6 wraps a plain Runnable. Since kind and target are
 * final and set as a pair, the cast in run() matches the constructor that was used.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.EditText;

import androidx.constraintlayout.helper.widget.Carousel;

import app.ble.notify.BleGattCallback;

import com.valdalix.truckelves.ble.ScanBleActivity;
import com.valdalix.truckelves.ble.ScanBleActivity.ScanBleActivityFinisher;
import com.valdalix.truckelves.service.BleService;
import com.hjq.toast.ToastImpl;
import com.lxj.xpopup.impl.InputConfirmPopupView;

import app.theme.ThemeColors;
import app.drawable.DrawableFactory;

// Runs one of several deferred actions, selected by kind.
public final class ActionRunnable implements Runnable
{
    /**
     * Stored as Object, so run() must cast it according to kind.
     */
    public final Object target;
    /**
     * Constructors set 0 to 6, and only 0 to 5 have their own case. Any other value falls to
     * default and treats target as a Runnable.
     */
    public final int kind;

    public ActionRunnable(Carousel view)
    {
        this.kind = 0;
        this.target = view;
    }

    public ActionRunnable(ScanBleActivityFinisher scanBleActivityFinisher)
    {
        this.kind = 1;
        this.target = scanBleActivityFinisher;
    }

    public ActionRunnable(BleService bleService)
    {
        this.kind = 2;
        this.target = bleService;
    }

    public ActionRunnable(ToastImpl toastImpl)
    {
        this.kind = 4;
        this.target = toastImpl;
    }

    public ActionRunnable(InputConfirmPopupView inputConfirmPopupView)
    {
        this.kind = 5;
        this.target = inputConfirmPopupView;
    }

    /**
     * Kind 3 pairs with BleGattCallback even though this constructor comes after kinds 4 and 5.
     */
    public ActionRunnable(BleGattCallback notifyCallback)
    {
        this.kind = 3;
        this.target = notifyCallback;
    }

    /**
     * Kind 6 has no case label and is reached through default. A null action is accepted and makes
     * run() do nothing.
     */
    public ActionRunnable(Runnable action)
    {
        kind = 6;
        target = action;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case 0:
            {
                final Carousel carousel = (Carousel) this.target;

                carousel.refresh();
                break;
            }

            case 1:
            {
                final ScanBleActivityFinisher scanBleActivityFinisher = (ScanBleActivityFinisher) this.target;
                // The activity is taken from the finisher at run time, not when this object is
                // built.
                final ScanBleActivity activity = scanBleActivityFinisher.activity;

                activity.finish();
                break;
            }

            case 2:
            {
                final BleService bleService = (BleService) this.target;
                final String deviceMac = bleService.lastDeviceMac;

                // Reconnects to the MAC last recorded on the service with false. Case 3 reaches
                // the same service through the callback but passes true.
                bleService.connectDevice(deviceMac, false);
                break;
            }

            case 3:
            {
                final BleGattCallback notifyCallback = (BleGattCallback) this.target;
                final BleService bleService = notifyCallback.service;
                final String deviceMac = bleService.lastDeviceMac;

                bleService.connectDevice(deviceMac, true);
                break;
            }

            case 4:
            {
                final ToastImpl execute = (ToastImpl) this.target;

                ToastImpl.runShowTask(execute);
                break;
            }

            case 5:
            {
                final InputConfirmPopupView inputConfirmPopupView = (InputConfirmPopupView) this.target;
                final EditText editText = inputConfirmPopupView.et_input;
                // The measured width is 0 until the field has been laid out. In that case nothing
                // is built and this run does nothing, since both drawables take the width as an
                // argument.
                final int measuredWidth = inputConfirmPopupView.et_input.getMeasuredWidth();

                if (measuredWidth > 0)
                {
                    final Resources resources = inputConfirmPopupView.getResources();
                    final int edit_normal_color = Color.parseColor("#888888");
                    final BitmapDrawable normalBd = DrawableFactory.createBitmapDrawable(resources, measuredWidth, edit_normal_color);
                    final int backgroundColor = ThemeColors.primaryColor;
                    final BitmapDrawable focusBd = DrawableFactory.createBitmapDrawable(resources, measuredWidth, backgroundColor);
                    final StateListDrawable bg = new StateListDrawable();
                    // StateListDrawable picks the first entry whose states match. The focused
                    // entry must come first, because the empty state set that follows matches any
                    // state.
                    bg.addState(new int[]{android.R.attr.state_focused}, focusBd);
                    bg.addState(new int[0], normalBd);
                    editText.setBackgroundDrawable(bg);
                }

                break;
            }

            default:
            {
                // Handles kind 6 and any kind without its own case.
                final Runnable action = (Runnable) this.target;

                if (action != null)
                {
                    action.run();
                }

                break;
            }
        }
    }
}
