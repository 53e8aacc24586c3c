package com.valdalix.truckelves.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.valdalix.truckelves.R;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lxj.xpopup.impl.LoadingPopupView;

import event.BleEvent;
import event.ConnectEvent;

import observer.BleInitObserver;
import observer.BleStateMessage;
import observer.ConnectEventObserver;
import observer.FirmwareUpdateObserver;
import observer.NeedActiveConnectEvent;
import observer.NeedActiveConnectObserver;

public abstract class BaseBleActivity extends BaseActivity {
    public LoadingPopupView loadingPopup;

    public void observeConnectState(){
        LiveEventBus.get(BleEvent.class)
                .observeSticky(this, new ConnectStateObserver(this));
    }

    public void observeBleSendState(){
        LiveEventBus.get("BleSendState",BleStateMessage.class).observeSticky(this, new Observer<BleStateMessage>() {

            public LoadingPopupView loadingPopup;

            @Override
            public void onChanged(BleStateMessage bleStateMessage) {
                if (bleStateMessage.showLoading){
                    // 状态 1、2 显示加载框，状态 3、4 关闭加载框
                    switch (bleStateMessage.state){
                        case 1:
                        case 2:{
                            if (loadingPopup == null) {
                                s2.d_2 dialogConfig = new s2.d_2();
                                dialogConfig.k = getResources().getColor(R.color.colorPrimary);
                                dialogConfig.a = dialogConfig.b = Boolean.FALSE;
                                LoadingPopupView popupView = new LoadingPopupView(BaseBleActivity.this, 0);
                                popupView.s(null);
                                popupView.a = dialogConfig;
                                loadingPopup = popupView;
                            }
                            loadingPopup.s(bleStateMessage.text);
                            loadingPopup.o();
                        }
                        break;
                        case 3:
                        case 4:{
                            if (loadingPopup != null && loadingPopup.k()) {
                                loadingPopup.p();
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
        LiveEventBus.get(ConnectEvent.class).observeSticky(this, new ConnectEventObserver(this));
        LiveEventBus.get("NeedActiveConnect",NeedActiveConnectEvent.class).observeSticky(this, new NeedActiveConnectObserver(this));
        LiveEventBus.get("BleInitState",BleStateMessage.class).observeSticky(this,new BleInitObserver(this));
        LiveEventBus.get("FirmwareUpdateState",BleStateMessage.class).observeSticky(this,new FirmwareUpdateObserver(this));

    }
}
