package com.valdalix.truckelves;

import com.jeremyliao.liveeventbus.LiveEventBus;

import event.CancelEvent;

public class CancelCallback implements v2.a_2 {

    public CancelCallback(MainActivity.PasswordHolder mainHolder){

    }
    @Override
    public void onCancel() {
        LiveEventBus.get(CancelEvent.class).post(new CancelEvent(3));
    }
}
