/*
 * Adds nothing to BaseAndroidViewModel; its constructor only passes the Application up to it.
 */
package com.valdalix.truckelves.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.valdalix.truckelves.base.BaseAndroidViewModel;

public class MainActivityViewModel extends BaseAndroidViewModel {
    public MainActivityViewModel(@NonNull Application application) {
        super(application);
    }


}
