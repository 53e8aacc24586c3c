/*
 * Applies a choice from the controller selection popup to the ControllerActivity that owns it. It
 * finds which of four buttons the popup was anchored to, sets that button's background to the
 * chosen item's icon, stores the index in the matching settings field, and then calls
 * sendSettings(true).
 */
package com.valdalix.truckelves.dialog;

import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import com.valdalix.truckelves.ui.setting.moreSettings.ControllerActivity;

import app.ble.notify.ScanResultHandler;

public class ControllerItemRunnable implements Runnable {
    public final ItemSelectAdapterListener listener;
    public final int position;

    public ControllerItemRunnable(ItemSelectAdapterListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // With no itemSelectListener set, nothing changes and no settings are sent.
        if (listener.dialog.itemSelectListener != null) {
            int index = position;
            // Assumes the listener is a ScanResultHandler whose owner is a
            // ControllerActivity. Any other type throws ClassCastException.
            ControllerActivity activity = (ControllerActivity) ((ScanResultHandler) listener.dialog.itemSelectListener).owner;
            // the button the selection popup was attached to
            Button selectedBtn = (Button) activity.selectDialog.popupInfo.anchorView;
            // Buttons are compared by identity. An anchor that is none of the four changes no icon
            // or index, yet sendSettings(true) still runs. For example, anchored to btnSteering
            // with position 3, the button takes the icon of getSteeringItems().get(3) and
            // steeringIndex becomes 3; position must be a valid index in that list.
            if (selectedBtn == activity.btnThrottle) {
                selectedBtn.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                        activity.viewModel.getThrottleItems().get(index).iconRes, null));
                activity.viewModel.getSettings().throttleIndex = index;
            } else if (selectedBtn == activity.btnSteering) {
                selectedBtn.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                        activity.viewModel.getSteeringItems().get(index).iconRes, null));
                activity.viewModel.getSettings().steeringIndex = index;
            } else if (selectedBtn == activity.btnChannel) {
                selectedBtn.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                        activity.viewModel.getChannelItems().get(index).iconRes, null));
                activity.viewModel.getSettings().channelIndex = index;
            } else if (selectedBtn == activity.btnReverse) {
                selectedBtn.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                        activity.viewModel.getReverseItems().get(index).iconRes, null));
                activity.viewModel.getSettings().reverseIndex = index;
            }

            activity.sendSettings(true);
        }
    }
}
