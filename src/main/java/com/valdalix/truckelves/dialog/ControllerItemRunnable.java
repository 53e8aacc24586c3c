package com.valdalix.truckelves.dialog;

import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import com.valdalix.truckelves.ui.setting.moreSettings.ControllerActivity;

import controller.ControllerSelectListener;

/**
 * Applies a selected option to whichever ControllerActivity button the popup was attached to.
 */
public class ControllerItemRunnable implements Runnable {
    public final ItemSelectAdapterListener listener;
    public final int position;

    public ControllerItemRunnable(ItemSelectAdapterListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        // Does nothing when no listener is set.
        if (listener.dialog.itemSelectListener != null) {
            int index = position;
            // Assumes the listener is a ControllerSelectListener whose owner is a
            // ControllerActivity. Any other type throws ClassCastException.
            ControllerActivity activity = (ControllerActivity) ((ControllerSelectListener) listener.dialog.itemSelectListener).owner;
            // the button the selection popup was attached to
            Button selectedBtn = (Button) activity.selectDialog.a.anchorView;
            if (selectedBtn == activity.firstButton) {
                // position indexes this button's own option list. The same index is stored in the
                // settings, so the icon and the saved value stay in step.
                selectedBtn.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                        activity.controllerModel.getFirstOptions().get(index).iconRes, null));
                activity.controllerModel.getSettings().firstIndex = index;
            } else if (selectedBtn == activity.secondButton) {
                selectedBtn.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                        activity.controllerModel.getSecondOptions().get(index).iconRes, null));
                activity.controllerModel.getSettings().secondIndex = index;
            } else if (selectedBtn == activity.thirdButton) {
                selectedBtn.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                        activity.controllerModel.getThirdOptions().get(index).iconRes, null));
                activity.controllerModel.getSettings().thirdIndex = index;
            } else if (selectedBtn == activity.fourthButton) {
                selectedBtn.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                        activity.controllerModel.getFourthOptions().get(index).iconRes, null));
                activity.controllerModel.getSettings().fourthIndex = index;
            }

            // Runs whenever a listener is set, including when the anchor matched none of the four
            // buttons.
            activity.setChanged(true);
        }
    }
}
