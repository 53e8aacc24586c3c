// Stand-in for the XPopup library (not served here): the base of every popup. A popup is a
// full-size view laid over the current activity's content (android.R.id.content), dimming it; its
// own views sit in `content`, placed by the subclass (centred, at the bottom, at an anchor, ...).
// o() shows it, c()/p() dismiss it and then run `r`, k() tells whether it shows. On the first show
// the subclass's getImplLayoutId() is inflated into `content` and l() runs; j() runs on every show.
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
    public DialogConfig a = new DialogConfig();
    /** Run once after the next dismiss, then cleared. */
    public Runnable r;
    /** Holds the popup's own views. */
    public FrameLayout content;
    public boolean created;
    public boolean showing;
    public OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        content = new FrameLayout(context);
        // taps on the popup itself are not taps outside it
        content.setClickable(true);
        addView(content);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a.dismissOnTouchOutside) {
                    c();
                }
            }
        });
    }

    /** Layout of the popup's own views; 0 for none. */
    public int getImplLayoutId() {
        return 0;
    }

    /** Runs once, after the layout is inflated: subclasses find their views here. */
    public void l() {
    }

    /** Runs on every show, after l(). */
    public void j() {
    }

    /** Where `content` goes inside the full-size popup: centred, wrapping its views. */
    public FrameLayout.LayoutParams contentParams(ViewGroup parent) {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
    }

    /** Shows the popup over the activity its context belongs to; nothing if it already shows. */
    public void o() {
        if (showing) {
            return;
        }
        Activity activity = activityOf(getContext());
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (!created) {
            created = true;
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                LayoutInflater.from(getContext()).inflate(layoutId, content, true);
            }
            l();
        }
        setBackgroundColor(!a.enableShadowBg ? Color.TRANSPARENT
                : a.backgroundColor != 0 ? a.backgroundColor : DIM);
        setClickable(!a.isTouchThrough);
        content.setLayoutParams(contentParams(parent));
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
        j();
        if (a.m) {
            EditText input = firstInput(content);
            if (input != null) {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
            }
        }
    }

    /** Dismisses the popup, tells the settings' callback, then runs `r` if set. */
    public void c() {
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
            if (a.isDestroyOnDismiss) {
                content.removeAllViews();
                created = false;
            }
            if (a.g != null) {
                a.g.b(this);
            }
        }
        Runnable action = r;
        r = null;
        if (action != null) {
            action.run();
        }
    }

    /** Hides the keyboard, then dismisses like c(). */
    public void p() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        c();
    }

    /** Whether the popup shows. */
    public boolean k() {
        return showing;
    }

    public void onBack() {
        if (a.dismissOnBackPressed) {
            c();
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
