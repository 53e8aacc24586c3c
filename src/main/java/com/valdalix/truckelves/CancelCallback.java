/*
 * Posts a BleCommandEvent carrying 3 on the LiveEventBus when cancelled; the constructor's holder
 * argument is not stored.
 */
package com.valdalix.truckelves;

import com.jeremyliao.liveeventbus.LiveEventBus;

import connection.BleCommandEvent;

public class CancelCallback implements callback.CancelCallback {

    public CancelCallback(MainActivity.PasswordHolder mainHolder){

    }
    @Override
    public void onCancel() {
        LiveEventBus.get(BleCommandEvent.class).post(new BleCommandEvent(3));
    }
}
