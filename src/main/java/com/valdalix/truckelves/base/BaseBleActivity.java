/*
 * Base for Bluetooth screens: after the BaseActivity setup, onCreate subscribes this activity to
 * six sticky LiveEventBus channels for send state, connect state, BLE state, active-connect
 * requests, init state and firmware update state. Sticky observation delivers the latest value
 * already posted as soon as the observer subscribes, and each observer is bound to this activity's
 * lifecycle. Loading popups are shown and dismissed from the send-state and connect-state events.
 */
package com.valdalix.truckelves.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.valdalix.truckelves.R;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.impl.LoadingPopupView;

import event.BleEvent;
import event.BleStateEvent;

import observer.BleInitObserver;
import init.InitState;
import observer.ConnectEventObserver;
import observer.FirmwareUpdateObserver;
import message.ActiveConnectEvent;
import observer.NeedActiveConnectObserver;

public abstract class BaseBleActivity extends BaseActivity {
    /**
     * Shared with ConnectStateObserver, which creates and dismisses it; the send-state observer
     * keeps its own separate popup.
     */
    public LoadingPopupView loadingPopup;

    public void observeConnectState(){
        LiveEventBus.get(BleEvent.class)
                .observeSticky(this, new ConnectStateObserver(this));
    }

    public void observeBleSendState(){
        LiveEventBus.get("BleSendState",InitState.class).observeSticky(this, new Observer<InitState>() {

            // This field shadows the activity's loadingPopup, so send-state loading and
            // connect-state loading use two different popup instances.
            public LoadingPopupView loadingPopup;

            @Override
            public void onChanged(InitState bleStateMessage) {
                // Events with showLoading false are ignored entirely, including states 3 and 4.
                if (bleStateMessage.showLoading){
                    // 状态 1、2 显示加载框，状态 3、4 关闭加载框
                    switch (bleStateMessage.state){
                        case 1:
                        case 2:{
                            if (loadingPopup == null) {
                                popup.DialogConfig dialogConfig = new popup.DialogConfig();
                                dialogConfig.backgroundColor = getResources().getColor(R.color.colorPrimary);
                                // The popup cannot be closed by a back press or an outside touch,
                                // only by a state 3 or 4 event.
                                dialogConfig.dismissOnBackPressed = dialogConfig.dismissOnTouchOutside = Boolean.FALSE;
                                LoadingPopupView popupView = new LoadingPopupView(BaseBleActivity.this, 0);
                                popupView.setTitle(null);
                                popupView.popupInfo = dialogConfig;
                                loadingPopup = popupView;
                            }
                            // The title is replaced on each state 1 or 2 event, so the same popup
                            // shows the latest text.
                            loadingPopup.setTitle(bleStateMessage.text);
                            loadingPopup.show();
                        }
                        break;
                        case 3:
                        case 4:{
                            if (loadingPopup != null && loadingPopup.isShow()) {
                                loadingPopup.smartDismiss();
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        observeBleSendState();
        observeConnectState();
        LiveEventBus.get(BleStateEvent.class).observeSticky(this, new ConnectEventObserver(this));
        LiveEventBus.get("NeedActiveConnect",ActiveConnectEvent.class).observeSticky(this, new NeedActiveConnectObserver(this));
        LiveEventBus.get("BleInitState",InitState.class).observeSticky(this,new BleInitObserver(this));
        LiveEventBus.get("FirmwareUpdateState",InitState.class).observeSticky(this,new FirmwareUpdateObserver(this));

    }
}
