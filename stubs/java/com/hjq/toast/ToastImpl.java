// Stand-in for the Toaster library (com.hjq.toast, not served here): shows an ActivityToast's view
// over the activity's content (added to the window's decor view, so
// activity.findViewById(android.R.id.message) finds it while it shows) and removes it after the
// toast's short or long duration. The deferred show task is app.ui.ActionRunnable (kind 4), which
// calls runShowTask(ToastImpl).
package com.hjq.toast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.ui.ActionRunnable;

public final class ToastImpl {

    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public final Activity mActivity;
    public final ActivityToast mToast;
    /** Posted by show, runs runShowTask(this). */
    public final Runnable mShowTask = new ActionRunnable(this);
    /** Posted when the toast is on screen, takes it down after its duration. */
    public final Runnable mCancelTask = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public ToastImpl(Activity activity, ActivityToast toast) {
        mActivity = activity;
        mToast = toast;
    }

    public void show() {
        HANDLER.removeCallbacks(mShowTask);
        HANDLER.post(mShowTask);
    }

    public void cancel() {
        HANDLER.removeCallbacks(mShowTask);
        HANDLER.removeCallbacks(mCancelTask);
        View view = mToast.getView();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The show task: puts the toast's view on the activity's window and schedules its removal. */
    public static void runShowTask(ToastImpl impl) {
        Activity activity = impl.mActivity;
        ActivityToast toast = impl.mToast;
        View view = toast.getView();
        // An activity that is going away or a toast without a view shows nothing.
        if (view == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (view.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, toast.getGravity());
            params.leftMargin = toast.getXOffset();
            params.topMargin = toast.getYOffset();
            params.bottomMargin = toast.getYOffset();
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
        }
        HANDLER.removeCallbacks(impl.mCancelTask);
        HANDLER.postDelayed(impl.mCancelTask,
                toast.getDuration() == Toast.LENGTH_LONG ? toast.getLongDuration() : toast.getShortDuration());
    }
}
