/*
 * Provides two SBUS channel lists for the settings screen, each built once on first access.
 * getChannelsLive publishes SBUS0 to SBUS11 (12 entries) through LiveData. getChannelList returns
 * SBUS1 to SBUS15 (15 entries) as a plain list. The two lists start at different channels, so a
 * position in one does not map to the same channel in the other.
 */
package com.valdalix.truckelves.ui.setting.moreSettings.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.valdalix.truckelves.base.BaseAndroidViewModel;

import java.util.ArrayList;
import java.util.List;

import sbus.SbusChannel;

public class SBUSViewModel extends BaseAndroidViewModel {
    public SBUSViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<SbusChannel>> channelsLive;

    public List<SbusChannel> channelList;
    public MutableLiveData<List<SbusChannel>> getChannelsLive() {
        // The list is put into LiveData only on the first call. Later calls return the same holder
        // with whatever value it holds now.
        if (channelsLive == null) {
            channelsLive = new MutableLiveData<>();
            List<SbusChannel> channels = new ArrayList<>();
            channels.add(SbusChannel.SBUS0);
            channels.add(SbusChannel.SBUS1);
            channels.add(SbusChannel.SBUS2);
            channels.add(SbusChannel.SBUS3);
            channels.add(SbusChannel.SBUS4);
            channels.add(SbusChannel.SBUS5);
            channels.add(SbusChannel.SBUS6);
            channels.add(SbusChannel.SBUS7);
            channels.add(SbusChannel.SBUS8);
            channels.add(SbusChannel.SBUS9);
            channels.add(SbusChannel.SBUS10);
            channels.add(SbusChannel.SBUS11);
            // setValue must run on the main thread, so the first call to this getter must come
            // from there.
            channelsLive.setValue(channels);
        }
        return channelsLive;
    }

    public List<SbusChannel> getChannelList() {
        // This list starts at SBUS1, so index 0 here is SBUS1, while index 0 in the live list is
        // SBUS0.
        if (channelList == null) {
            channelList = new ArrayList<>();
            channelList.add(SbusChannel.SBUS1);
            channelList.add(SbusChannel.SBUS2);
            channelList.add(SbusChannel.SBUS3);
            channelList.add(SbusChannel.SBUS4);
            channelList.add(SbusChannel.SBUS5);
            channelList.add(SbusChannel.SBUS6);
            channelList.add(SbusChannel.SBUS7);
            channelList.add(SbusChannel.SBUS8);
            channelList.add(SbusChannel.SBUS9);
            channelList.add(SbusChannel.SBUS10);
            channelList.add(SbusChannel.SBUS11);
            channelList.add(SbusChannel.SBUS12);
            channelList.add(SbusChannel.SBUS13);
            channelList.add(SbusChannel.SBUS14);
            channelList.add(SbusChannel.SBUS15);
        }
        return channelList;
    }
}
