// Stand-in for the Toaster library (com.hjq.toast, not served here): ToastUtils shows a message in
// the activity in front (an ActivityToast drawn in that activity's window) and falls back to a
// system android.widget.Toast when no activity is resumed. init tracks the resumed activity.
package com.hjq.toast;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtils {

    public static Application application;
    /** The resumed activity, or null when none is in front. */
    public static Activity currentActivity;
    /** The toast last shown in an activity; a new one replaces it. */
    public static ActivityToast toast;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static void show(int id) {
        show(application.getString(id));
    }

    /** May be called from any thread; the toast is shown on the main thread. */
    public static void show(CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            ToastImpl.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    public static void showNow(CharSequence text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        // Longer texts stay up for the long duration.
        int duration = text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Activity activity = currentActivity;
        if (activity == null || activity.isFinishing()) {
            Toast.makeText(application, text, duration).show();
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        TextView messageView = new TextView(activity);
        messageView.setId(android.R.id.message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        messageView.setBackground(background);

        ActivityToast activityToast = new ActivityToast(activity);
        activityToast.setView(messageView);
        activityToast.setText(text);
        activityToast.setDuration(duration);
        activityToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (64 * density));
        activityToast.show();
        toast = activityToast;
    }
}
