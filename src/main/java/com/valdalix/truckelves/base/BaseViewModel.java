/*
 * Base view model that, when cleared, logs at error level with the subclass name as its tag.
 */
package com.valdalix.truckelves.base;

import android.util.Log;

import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {
    public String tag = getClass().getSimpleName();

    @Override
    public void onCleared() {
        super.onCleared();
        Log.e(tag,"onCleared");
    }
}
