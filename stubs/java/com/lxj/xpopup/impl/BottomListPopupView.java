// Stand-in for the XPopup library (not served here): a list along the bottom of the activity,
// titled `title`, one row per text of `data` (with the icon of `iconIds` at the same index, when
// given). The row at `checkedPosition` is shown checked (-1: none). A tap on a row dismisses the
// popup, then tells `selectListener` the row's position and text.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BottomPopupView {
    public CharSequence title;
    public String[] data;
    public int[] iconIds;
    public OnSelectListener selectListener;
    public int checkedPosition = -1;

    public LinearLayout panel;
    public TextView titleView;
    public LinearLayout rows;

    /** The app passes 0 for both layouts: the stock views below. */
    public BottomListPopupView(Context context, int layoutId, int itemLayoutId) {
        super(context);
        panel = newPanel(Color.WHITE);
        // rounded at the top only
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        float radius = dp(12);
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        panel.setBackground(background);
        titleView = newText(17, 0xFF222222);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, dp(8));
        panel.addView(titleView);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        panel.addView(scroll);
        contentContainer.addView(panel);
    }

    @Override
    public void beforeShow() {
        super.beforeShow();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        rows.removeAllViews();
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            TextView row = newText(16, i == checkedPosition ? 0xFF1E88E5 : 0xFF333333);
            row.setText(data[i]);
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, dp(14), 0, dp(14));
            if (iconIds != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (selectListener != null) {
                                selectListener.onSelect(position, data[position]);
                            }
                        }
                    };
                    dismiss();
                }
            });
            rows.addView(row);
        }
    }
}
