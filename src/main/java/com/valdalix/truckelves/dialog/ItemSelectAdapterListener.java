/*
 * Receives item clicks from ControllerDialogAdapter and keeps the SelectListDialog so
 * ControllerItemRunnable can reach its itemSelectListener.
 */
package com.valdalix.truckelves.dialog;

import com.valdalix.truckelves.ui.setting.moreSettings.adapter.ControllerDialogAdapter;

public class ItemSelectAdapterListener implements ControllerDialogAdapter.ItemClickListener {
    public final SelectListDialog dialog;

    public ItemSelectAdapterListener(SelectListDialog dialog) {
        this.dialog = dialog;
    }
}
