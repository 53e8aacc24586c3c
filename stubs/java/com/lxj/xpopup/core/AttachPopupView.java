// Stand-in for the XPopup library (not served here): a popup placed at the settings' anchorView,
// below it (above it when there is no room below), starting at its left edge or, with isCenter,
// centred under it.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    public FrameLayout.LayoutParams contentParams(ViewGroup parent) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        View anchor = popupInfo.anchorView;
        int[] anchorAt = new int[2];
        int[] parentAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        parent.getLocationInWindow(parentAt);
        contentContainer.measure(MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.AT_MOST));
        int width = contentContainer.getMeasuredWidth();
        int height = contentContainer.getMeasuredHeight();
        int left = anchorAt[0] - parentAt[0];
        int top = anchorAt[1] - parentAt[1] + anchor.getHeight();
        if (popupInfo.isCenter) {
            left += (anchor.getWidth() - width) / 2;
        }
        if (top + height > parent.getHeight()) {
            top = anchorAt[1] - parentAt[1] - height;
        }
        params.leftMargin = Math.max(0, Math.min(left, parent.getWidth() - width));
        params.topMargin = Math.max(0, top);
        return params;
    }
}
