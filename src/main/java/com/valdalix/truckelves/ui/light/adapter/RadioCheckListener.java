/*
 * Forwards a row's radio-group change to LightAdapter's OnItemCheckListener, reporting the
 * holder's current adapter position and the checked button's tag instead of the view id; when no
 * listener is set, changes are ignored.
 */
package com.valdalix.truckelves.ui.light.adapter;

import android.widget.RadioGroup;

public class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final LightAdapter.ViewHolder holder;
    public final LightAdapter.OnItemCheckListener listener;

    public RadioCheckListener(LightAdapter.ViewHolder holder, LightAdapter.OnItemCheckListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (listener != null) {
            int adapterPosition = holder.getAdapterPosition();
            int checkedTag = holder.radioGroup.getCheckedId2Tag();
            listener.onItemChecked(adapterPosition, checkedTag);
        }
    }
}
