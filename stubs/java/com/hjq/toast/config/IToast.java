// Stand-in for the Toaster library (com.hjq.toast, not served here): the toast contract that the
// app's ActivityToast implements.
package com.hjq.toast.config;

import android.view.View;
import android.widget.TextView;

public interface IToast {

    void show();

    void cancel();

    void setView(View view);

    View getView();

    void setText(int resId);

    void setText(CharSequence text);

    void setDuration(int duration);

    int getDuration();

    void setMargin(float horizontalMargin, float verticalMargin);

    float getHorizontalMargin();

    float getVerticalMargin();

    void setGravity(int gravity, int xOffset, int yOffset);

    int getGravity();

    int getXOffset();

    int getYOffset();

    /** The TextView inside the toast's view that shows the message, or null. */
    TextView findMessageView(View view);
}
