/*
 * Shows and hides a single loading popup while the device's data is read after a connect. The
 * popup is built lazily on the first state 1 or 2 and kept in loadingPopup. Later states reuse it
 * rather than creating new ones, and each one only changes its title.
 */
package observer;

import androidx.lifecycle.Observer;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseBleActivity;
import com.lxj.xpopup.impl.LoadingPopupView;

import init.InitState;
import popup.DialogConfig;

/**
 * Follows "BleInitState", the reading of the device's data after a connect: states 1 and 2 show a
 * loading popup with the state's text, states 3 and 4 close it.
 */
public class BleInitObserver implements Observer<InitState> {
    public final BaseBleActivity activity;
    public LoadingPopupView loadingPopup;

    public BleInitObserver(BaseBleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(InitState initState) {
        switch (initState.state) {
            case 1:
            case 2:
                // The popup is built only once, so a state 2 after a state 1 retitles and reshows
                // the same popup.
                if (loadingPopup == null) {
                    DialogConfig dialogConfig = new DialogConfig();
                    dialogConfig.backgroundColor = activity.getResources().getColor(R.color.colorPrimary);
                    // With both flags false the user cannot close the popup, so only state 3 or 4
                    // closes it.
                    dialogConfig.dismissOnBackPressed = dialogConfig.dismissOnTouchOutside = Boolean.FALSE;
                    LoadingPopupView popupView = new LoadingPopupView(activity, 0);
                    popupView.popupInfo = dialogConfig;
                    loadingPopup = popupView;
                }
                loadingPopup.setTitle(initState.text);
                loadingPopup.show();
                break;
            case 3:
            case 4:
                // A 3 or 4 that arrives before any 1 or 2 finds no popup and does nothing. State
                // numbers outside 1..4 match no case and are ignored.
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.smartDismiss();
                }
                break;
        }
    }
}
