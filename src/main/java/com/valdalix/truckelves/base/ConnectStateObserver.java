/*
 * Shows or hides the owning activity's shared loading popup according to connection events. State
 * 0 shows it, creating it on first use; states 1 and 2 dismiss it; any other state does nothing.
 */
package com.valdalix.truckelves.base;

import androidx.lifecycle.Observer;

import com.valdalix.truckelves.R;
import com.lxj.xpopup.impl.LoadingPopupView;

import event.BleEvent;

public class ConnectStateObserver implements Observer<BleEvent> {
    public final BaseBleActivity owner;

    public ConnectStateObserver(BaseBleActivity owner){
        this.owner = owner;
    }

    @Override
    public void onChanged(BleEvent bleEvent) {
        // 0 显示加载框，1、2 关闭加载框
        switch (bleEvent.state) {
            case 0:
                // Created lazily and kept in the owner's field, so later events reuse the same
                // popup, which has an empty title and cannot be dismissed by a back press or an
                // outside touch.
                if (owner.loadingPopup == null) {
                    popup.DialogConfig dialogConfig = new popup.DialogConfig();
                    dialogConfig.backgroundColor = owner.getResources().getColor(R.color.colorPrimary);
                    dialogConfig.dismissOnBackPressed = dialogConfig.dismissOnTouchOutside = Boolean.FALSE;
                    LoadingPopupView popupView = new LoadingPopupView(owner, 0);
                    popupView.setTitle(null);
                    popupView.popupInfo = dialogConfig;
                    owner.loadingPopup = popupView;
                }
                owner.loadingPopup.show();
                break;
            case 1:
            case 2:
                if (owner.loadingPopup != null) {
                    owner.loadingPopup.smartDismiss();
                }
                break;
        }
    }
}
