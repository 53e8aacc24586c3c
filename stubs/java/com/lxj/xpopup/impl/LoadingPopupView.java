// Stand-in for the XPopup library (not served here): a centred dark box with a spinning progress
// bar and a line of text set by setTitle(text) (none when the text is empty), which may change while it
// shows.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    public LinearLayout panel;
    public ProgressBar progressBar;
    public TextView titleView;

    /** The app passes 0 for the layout: the stock views below. */
    public LoadingPopupView(Context context, int layoutId) {
        super(context);
        panel = newPanel(0xCC333333);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(24), dp(20), dp(24), dp(20));
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        panel.addView(progressBar);
        titleView = newText(14, Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, dp(10), 0, 0);
        titleView.setVisibility(GONE);
        panel.addView(titleView);
        contentContainer.addView(panel);
    }

    public LoadingPopupView setTitle(CharSequence text) {
        titleView.setText(text);
        titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        return this;
    }
}
