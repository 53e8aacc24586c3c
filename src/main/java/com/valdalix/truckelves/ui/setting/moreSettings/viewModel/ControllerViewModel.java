/*
 * Keeps the controller settings screen state: two reverse switches stored as LiveData, and fixed
 * lists of choice items for reverse, channel, throttle and steering. The constructor loads both
 * switches from the private "config" SharedPreferences, and onCleared writes them back when the
 * view model is discarded. The item lists, the ControllerSettings object and the LiveData holders
 * are each created on first access and then reused, so every caller gets the same instance.
 */
package com.valdalix.truckelves.ui.setting.moreSettings.viewModel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import model.ControllerSettings;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseAndroidViewModel;

import java.util.ArrayList;
import java.util.List;

import model.ControllerItem;

public class ControllerViewModel extends BaseAndroidViewModel {
    public SharedPreferences preferences;
    public ControllerSettings settings;

    public MutableLiveData<Boolean> steeringReverse;
    public MutableLiveData<Boolean> rockerReverse;
    public ControllerViewModel(@NonNull Application application) {
        super(application);
        preferences = application.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The LiveData fields are still null here, so the getters must create them first. A
        // missing key gives false.
        getSteeringReverse().setValue(preferences.getBoolean("steering_reverse",false));
        getRockerReverse().setValue(preferences.getBoolean("rocker_reverse",false));
    }

    public ControllerSettings getSettings() {
        if (settings == null) {
            settings = new ControllerSettings();
        }
        return settings;
    }

    public List<ControllerItem> reverseItems;
    public List<ControllerItem> getReverseItems() {
        if (reverseItems == null) {
            reverseItems = new ArrayList<>();
            // The list order is fixed (off, on, delay). Every item is built with false as its
            // third argument, so none starts marked. Labels come from the app context provided by
            // the base class.
            reverseItems.add(new ControllerItem(R.drawable.ic_ctl_reverse_off,app.getString(R.string.ctl_reverse_off),false));
            reverseItems.add(new ControllerItem(R.drawable.ic_ctl_reverse_on,app.getString(R.string.ctl_reverse_on),false));
            reverseItems.add(new ControllerItem(R.drawable.ic_ctl_reverse_delay,app.getString(R.string.ctl_reverse_delay),false));
        }
        return reverseItems;
    }

    public List<ControllerItem> channelItems;
    public List<ControllerItem> getChannelItems() {
        if (channelItems == null) {
            channelItems = new ArrayList<>();
            channelItems.add(new ControllerItem(R.drawable.ic_ctl_channel_switch,app.getString(R.string.ctl_channel_switch),false));
            // This reuses the ctl_normal string that the steering list also uses, with a different
            // icon.
            channelItems.add(new ControllerItem(R.drawable.ic_ctl_channel_normal,app.getString(R.string.ctl_normal),false));
            channelItems.add(new ControllerItem(R.drawable.ic_ctl_channel_momentary,app.getString(R.string.ctl_channel_momentary),false));
            channelItems.add(new ControllerItem(R.drawable.ic_ctl_channel_three,app.getString(R.string.ctl_channel_three_position),false));
        }
        return channelItems;
    }

    public List<ControllerItem> throttleItems;
    public List<ControllerItem> getThrottleItems() {
        if (throttleItems == null) {
            throttleItems = new ArrayList<>();
            throttleItems.add(new ControllerItem(R.drawable.ic_ctl_throttle_linear,app.getString(R.string.ctl_throttle_linear),false));
            throttleItems.add(new ControllerItem(R.drawable.ic_ctl_throttle_exponential,app.getString(R.string.ctl_throttle_exponential),false));
        }
        return throttleItems;
    }

    public MutableLiveData<Boolean> getRockerReverse() {
        if (rockerReverse == null) {
            rockerReverse = new MutableLiveData<>();
        }
        return rockerReverse;
    }

    public List<ControllerItem> steeringItems;
    public List<ControllerItem> getSteeringItems() {
        if (steeringItems == null) {
            steeringItems = new ArrayList<>();
            steeringItems.add(new ControllerItem(R.drawable.ic_ctl_steering_normal,app.getString(R.string.ctl_normal),false));
            steeringItems.add(new ControllerItem(R.drawable.ic_ctl_steering_fast,app.getString(R.string.ctl_steering_fast),false));
        }
        return steeringItems;
    }

    public MutableLiveData<Boolean> getSteeringReverse() {
        if (steeringReverse == null) {
            steeringReverse = new MutableLiveData<>();
        }
        return steeringReverse;
    }

    @Override
    public void onCleared() {
        // Saving happens only here, so switch changes are not persisted until the view model is
        // cleared.
        super.onCleared();
        SharedPreferences.Editor editor = preferences.edit();
        // A value that was never set is null, and unboxing it would throw, so it is stored as
        // false instead.
        editor.putBoolean("steering_reverse",getSteeringReverse().getValue() == null ? false : getSteeringReverse().getValue());
        editor.putBoolean("rocker_reverse",getRockerReverse().getValue() == null ? false : getRockerReverse().getValue());
        // apply() queues the write asynchronously and returns without waiting for it to finish.
        editor.apply();
    }
}
