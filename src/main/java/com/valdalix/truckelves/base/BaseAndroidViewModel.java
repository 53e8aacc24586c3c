/*
 * Android view model base that keeps the application cast to MyApplication and, when cleared, logs
 * at error level under the subclass name.
 */
package com.valdalix.truckelves.base;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.valdalix.truckelves.MyApplication;

public class BaseAndroidViewModel extends AndroidViewModel {

    public String tag = getClass().getSimpleName();
    public MyApplication app;

    public BaseAndroidViewModel(@NonNull Application application) {
        super(application);
        // Throws ClassCastException if the application is not a MyApplication.
        app = (MyApplication) application;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        Log.e(tag,"onCleared");
    }
}
