/*
 * Shows a single loading popup that the user cannot close while the saved device is searched for,
 * and closes it when the search ends. The popup is created on the first event 0 and kept in
 * loadingPopup, so repeated searches show the same instance.
 */
package observer;

import androidx.lifecycle.Observer;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseBleActivity;
import com.lxj.xpopup.impl.LoadingPopupView;

import event.BleStateEvent;
import popup.DialogConfig;

/**
 * Follows the search for the saved device (BleService.connectDevice): event 0 (searching) shows a
 * "connecting" popup, 1 (not found) and 2 (found, the connect follows) close it.
 */
public class ConnectEventObserver implements Observer<BleStateEvent> {
    public final BaseBleActivity activity;
    public LoadingPopupView loadingPopup;

    public ConnectEventObserver(BaseBleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(BleStateEvent stateEvent) {
        switch (stateEvent.event) {
            case 0:
                if (loadingPopup == null) {
                    DialogConfig dialogConfig = new DialogConfig();
                    dialogConfig.backgroundColor = activity.getResources().getColor(R.color.colorPrimary);
                    dialogConfig.dismissOnBackPressed = dialogConfig.dismissOnTouchOutside = Boolean.FALSE;
                    LoadingPopupView popupView = new LoadingPopupView(activity, 0);
                    // The title is set only when the popup is created, since every search shows
                    // the same connecting text.
                    popupView.setTitle(activity.getString(R.string.connecting));
                    popupView.popupInfo = dialogConfig;
                    loadingPopup = popupView;
                }
                loadingPopup.show();
                break;
            case 1:
            case 2:
                // Because of the isShow check, a repeated 1 or 2, or one that arrives before any
                // 0, changes nothing. Any other event number matches no case.
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.smartDismiss();
                }
                break;
        }
    }
}
