/*
 * Holds the view, message TextView, gravity, offsets, margins, duration and animation style for a
 * toast bound to one Activity, and passes showing and cancelling to a ToastImpl built in the
 * constructor with this object. That ToastImpl can read the stored values back through the
 * getters. setView finds the message TextView through ToastViewFinder. Both setText overloads
 * write into that view only after a view with a message TextView has been set; otherwise they
 * return without effect.
 */
package com.hjq.toast;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.hjq.toast.config.IToast;

import util.ToastViewFinder;

/**
 * Toast：只能在 Activity 上显示，不能在其他地方显示 Toast
 */
public class ActivityToast implements IToast{
    /** View 对象 */
    private View mView;
    /** 消息 TextView */
    private TextView mMessageView;
    /** Gravity 属性 */
    private int mGravity;
    /** X 偏移值 */
    private int mXOffset;
    /** Y 偏移值 */
    private int mYOffset;
    /** 水平边距 */
    private float mHorizontalMargin;
    /** 垂直边距 */
    private float mVerticalMargin;
    /** 显示时长 */
    private int mDuration;
    /** 动画id */
    private int mAnimations = android.R.style.Animation_Toast;
    private final ToastImpl mToastImpl;
    public ActivityToast(Activity activity) {
        // Passing this lets ToastImpl call back into the getters. Field initializers such as
        // mShortDuration run before this body, so their defaults are already in place.
        mToastImpl = new ToastImpl(activity, this);
    }

    /** 短 Toast 持续时间 */
    private int mShortDuration = 2000;

    /** 长 Toast 持续时间 */
    private int mLongDuration = 3500;

    @Override
    public void show() {
        mToastImpl.show();
    }

    @Override
    public void cancel() {
        mToastImpl.cancel();
    }

    @Override
    public void setView(View view) {
        mView = view;
        // Clearing the cached TextView stops setText from writing into the previous view after the
        // view is removed.
        if (mView == null) {
            mMessageView = null;
        } else {
            // If the finder gives null, later setText calls do nothing.
            mMessageView = findMessageView(view);
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setText(int resId) {
        final View view = mView;
        if (view == null) {
            return;
        }

        // The string is looked up through the view's Resources, so this overload needs a view even
        // before reaching the TextView check.
        setText(view.getResources().getString(resId));
    }

    @Override
    public void setText(CharSequence text) {
        final TextView textView = mMessageView;
        if (textView == null) {
            return;
        }

        textView.setText(text);
    }

    @Override
    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public void setMargin(float horizontalMargin, float verticalMargin) {
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
    }

    @Override
    public float getHorizontalMargin() {
        return mHorizontalMargin;
    }

    @Override
    public float getVerticalMargin() {
        return mVerticalMargin;
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mXOffset = xOffset;
        mYOffset = yOffset;
    }

    @Override
    public int getGravity() {
        return mGravity;
    }

    @Override
    public int getXOffset() {
        return mXOffset;
    }

    @Override
    public int getYOffset() {
        return mYOffset;
    }

    @Override
    public TextView findMessageView(View view) {
        // ToastViewFinder receives this toast as well as the view to search in.
        return ToastViewFinder.findMessageView(this, view);
    }

    public int getShortDuration() {
        return mShortDuration;
    }

    public void setShortDuration(int shortDuration) {
        // These values are only stored here; nothing in this class checks their range.
        mShortDuration = shortDuration;
    }

    public int getLongDuration() {
        return mLongDuration;
    }

    public void setLongDuration(int longDuration) {
        mLongDuration = longDuration;
    }

    public int getAnimationsId() {
        return mAnimations;
    }

    public void setAnimationsId(int resId) {
        mAnimations = resId;
    }
}
