/*
 * Keeps a single firmware-progress popup on screen while an update runs and closes it at the end.
 * The popup is created on the first state 1 or 2 and kept in updatePopup. Every later 1 or 2 only
 * moves its progress, and the same instance is shown again for a later update.
 */
package observer;

import androidx.lifecycle.Observer;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseBleActivity;
import com.valdalix.truckelves.ui.customView.FirmwareUpdatePopup;

import init.InitState;
import popup.DialogConfig;

/**
 * Follows "FirmwareUpdateState": states 1 and 2 show the firmware popup at the state's progress
 * (the user cannot close it), states 3 (failed) and 4 (done) close it; BleService shows the toast.
 */
public class FirmwareUpdateObserver implements Observer<InitState> {
    public final BaseBleActivity activity;
    public FirmwareUpdatePopup updatePopup;

    public FirmwareUpdateObserver(BaseBleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(InitState updateState) {
        switch (updateState.state) {
            case 1:
            case 2:
                if (updatePopup == null) {
                    DialogConfig dialogConfig = new DialogConfig();
                    dialogConfig.backgroundColor = activity.getResources().getColor(R.color.colorPrimary);
                    dialogConfig.dismissOnBackPressed = dialogConfig.dismissOnTouchOutside = Boolean.FALSE;
                    FirmwareUpdatePopup popupView = new FirmwareUpdatePopup(activity);
                    popupView.popupInfo = dialogConfig;
                    updatePopup = popupView;
                }
                // Progress is set before show, so the popup first appears already at the current
                // value.
                updatePopup.setProgress(updateState.progress);
                // show() is skipped while the popup is visible, so the repeated progress states of
                // one update only move the bar.
                if (!updatePopup.isShow()) {
                    updatePopup.show();
                }
                break;
            case 3:
            case 4:
                // Closing leaves updatePopup set, so the next update reuses this popup at whatever
                // progress its first state gives.
                if (updatePopup != null && updatePopup.isShow()) {
                    updatePopup.smartDismiss();
                }
                break;
        }
    }
}
