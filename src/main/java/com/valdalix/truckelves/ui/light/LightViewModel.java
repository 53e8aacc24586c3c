/*
 * Holds the twelve light rows for the light screen and keeps them in step with the AppState
 * light-state byte array. The constructor seeds each row's value from the array entry at the same
 * index. setLightValue writes a new value to both the row and the array, so the list shown matches
 * the bytes LightFragment sends.
 */
package com.valdalix.truckelves.ui.light;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.valdalix.truckelves.MyApplication;
import com.valdalix.truckelves.R;
import com.valdalix.truckelves.base.BaseAndroidViewModel;

import light.LightItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import state.AppState;

public class LightViewModel extends BaseAndroidViewModel {
    //获取应用程序，传递到自己定义的类
    public LightViewModel(Application app) {
        super(app);
        //创建灯光集合
        MyApplication application = (MyApplication) app;
        lightsLiveData = new MutableLiveData<>();
        ArrayList<LightItem> items = new ArrayList<>();

        // Row order equals index order in the light-state array: row i reads entry i, and
        // setLightValue and LightFragment.sendLightData rely on that pairing.
        items.add(new LightItem(R.string.light_name_all, R.drawable.ic_light_head, AppState.getInstance().getLightStates()[0]));
        items.add(new LightItem(R.string.light_name_left, R.drawable.ic_light_head, AppState.getInstance().getLightStates()[1]));
        items.add(new LightItem(R.string.light_name_fright, R.drawable.ic_light_head, AppState.getInstance().getLightStates()[2]));
        items.add(new LightItem(R.string.light_name_back, R.drawable.ic_light_head, AppState.getInstance().getLightStates()[3]));
        items.add(new LightItem(R.string.light_name_tail, R.drawable.ic_light_head, AppState.getInstance().getLightStates()[4]));
        items.add(new LightItem(R.string.light_name_top_left, R.drawable.ic_light_head_rc, AppState.getInstance().getLightStates()[5]));
        items.add(new LightItem(R.string.light_name_top_right, R.drawable.ic_light_head_rc, AppState.getInstance().getLightStates()[6]));
        items.add(new LightItem(R.string.light_name_roof_left, R.drawable.ic_light_car_side, AppState.getInstance().getLightStates()[7]));
        items.add(new LightItem(R.string.light_name_roof_right, R.drawable.ic_light_car_side, AppState.getInstance().getLightStates()[8]));
        items.add(new LightItem(R.string.light_name_left_any, R.drawable.ic_light_car, AppState.getInstance().getLightStates()[9]));
        items.add(new LightItem(R.string.light_name_low, R.drawable.ic_light_head_rc, AppState.getInstance().getLightStates()[10]));
        items.add(new LightItem(R.string.light_name_upper, R.drawable.ic_light_head_rc, AppState.getInstance().getLightStates()[11]));
        // The value is set before any observer exists, so the first observer receives this list at
        // once.
        lightsLiveData.setValue(items);
    }

    //灯光数据
    public MutableLiveData<List<LightItem>> lightsLiveData;

    public void setLightValue(int pos, int value) {
        // pos must be 0 to 11 for both the list and the array, and requireNonNull fails at once if
        // the LiveData holds no list. The row keeps the full int but the array keeps only the low
        // 8 bits, so 300 is stored there as 44.
        Objects.requireNonNull(lightsLiveData.getValue()).get(pos).value = value;

        AppState.getInstance().getLightStates()[pos] = (byte) value;
    }
}
