// Stand-in for the XPopup library (not served here): a popup centred over the activity. Its views
// may take at most 85% of the screen's width.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    public FrameLayout.LayoutParams contentParams(ViewGroup parent) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int margin = (int) (getResources().getDisplayMetrics().widthPixels * 0.075f);
        params.leftMargin = params.rightMargin = margin;
        return params;
    }
}
