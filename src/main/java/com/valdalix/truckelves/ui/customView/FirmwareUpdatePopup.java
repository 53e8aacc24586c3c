/*
 * Shows firmware-update progress in a centered popup as a percent label and a progress bar.
 * setProgress can run before onCreate has looked up the views; the value is then kept in progress
 * and applied by onCreate, and later calls update both views directly.
 */
package com.valdalix.truckelves.ui.customView;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valdalix.truckelves.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 升级固件的自定义弹出框
 */
public class FirmwareUpdatePopup extends CenterPopupView {
    public TextView percentText;
    public ProgressBar progressBar;

    public int progress;

    public FirmwareUpdatePopup(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_firmware_update;
    }

    @Override
    public void onCreate() {
        percentText = findViewById(R.id.percentText);
        progressBar = findViewById(R.id.progressBar);

        // Applies any progress set before the views existed; for example, 40 shows "40%".
        percentText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    public void setProgress(int progress){
        this.progress = progress;
        if(percentText!=null && progressBar!=null){
            percentText.setText(progress + "%");
            progressBar.setProgress(progress);
        }
    }
}
