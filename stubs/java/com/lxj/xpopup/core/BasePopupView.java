// Stand-in for the XPopup library (not served here): the base of every popup. A popup is a
// full-size view laid over the current activity's content (android.R.id.content), dimming it; its
// own views sit in `contentContainer`, placed by the subclass (centred, at the bottom, at an
// anchor, ...). show() shows it, dismiss()/smartDismiss() dismiss it and then run
// `dismissWithRunnable`, isShow() tells whether it shows. On the first show the subclass's
// getImplLayoutId() is inflated into `contentContainer` and onCreate() runs; beforeShow() runs on
// every show.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import popup.DialogConfig;

public class BasePopupView extends FrameLayout {
    /** Dim colour used when the settings give no background colour. */
    public static final int DIM = 0x80000000;

    /** The popup's settings. */
    public DialogConfig popupInfo = new DialogConfig();
    /** Run once after the next dismiss, then cleared. */
    public Runnable dismissWithRunnable;
    /** Holds the popup's own views. */
    public FrameLayout contentContainer;
    public boolean created;
    public boolean showing;
    public OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        contentContainer = new FrameLayout(context);
        // taps on the popup itself are not taps outside it
        contentContainer.setClickable(true);
        addView(contentContainer);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupInfo.dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    /** Layout of the popup's own views; 0 for none. */
    public int getImplLayoutId() {
        return 0;
    }

    /** Runs once, after the layout is inflated: subclasses find their views here. */
    public void onCreate() {
    }

    /** Runs on every show, after onCreate(). */
    public void beforeShow() {
    }

    /** Where `contentContainer` goes inside the full-size popup: centred, wrapping its views. */
    public FrameLayout.LayoutParams contentParams(ViewGroup parent) {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
    }

    /** Shows the popup over the activity its context belongs to; nothing if it already shows. */
    public void show() {
        if (showing) {
            return;
        }
        Activity activity = activityOf(getContext());
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                LayoutInflater.from(getContext()).inflate(layoutId, contentContainer, true);
            }
            onCreate();
        }
        setBackgroundColor(!popupInfo.enableShadowBg ? Color.TRANSPARENT
                : popupInfo.backgroundColor != 0 ? popupInfo.backgroundColor : DIM);
        setClickable(!popupInfo.isTouchThrough);
        contentContainer.setLayoutParams(contentParams(parent));
        parent.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (activity instanceof ComponentActivity) {
            // a back press reaching the activity goes to the popup first
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onBack();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        beforeShow();
        if (popupInfo.autoOpenSoftInput) {
            EditText input = firstInput(contentContainer);
            if (input != null) {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
            }
        }
    }

    /** Dismisses the popup, tells the settings' callback, then runs `dismissWithRunnable` if set. */
    public void dismiss() {
        if (showing) {
            showing = false;
            if (backCallback != null) {
                backCallback.remove();
                backCallback = null;
            }
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            if (popupInfo.isDestroyOnDismiss) {
                contentContainer.removeAllViews();
                created = false;
            }
            if (popupInfo.xPopupCallback != null) {
                popupInfo.xPopupCallback.onDismiss(this);
            }
        }
        Runnable action = dismissWithRunnable;
        dismissWithRunnable = null;
        if (action != null) {
            action.run();
        }
    }

    /** Hides the keyboard, then dismisses like dismiss(). */
    public void smartDismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        dismiss();
    }

    /** Whether the popup shows. */
    public boolean isShow() {
        return showing;
    }

    public void onBack() {
        if (popupInfo.dismissOnBackPressed) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // the back key is the popup's while it has focus
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** A vertical panel with rounded corners, for the stock popups built in code. */
    public LinearLayout newPanel(int color) {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(12));
        panel.setBackground(background);
        panel.setPadding(dp(20), dp(16), dp(20), dp(8));
        return panel;
    }

    public TextView newText(float sizeSp, int color) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTextColor(color);
        return text;
    }

    public int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public static EditText firstInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText input = firstInput(group.getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }
}
