// Stand-in for the StateLayout library (com.fingdo.statelayout, not served here): a FrameLayout
// around one content view with loading, empty and error views that callers add and switch to
// (transition.StateTransition); tapping the empty or error view asks the refresh listener to
// load again. Its layouts and strings (state_*) are in stubs/res, read through the R class the
// build generates for this package.
package com.fingdo.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import holder.StateTag;

public class StateLayout extends FrameLayout {
    /** The content: the layout's child from XML. */
    public View contentView;
    /** Empty, error and loading views; not added until first shown. */
    public View emptyView, errorView, loadingView;
    /** Fade the shown view in, over animDuration ms. */
    public boolean useAnimation;
    public long animDuration = 300;
    /** The view shown now. */
    public View currentShowingView;
    public OnViewRefreshListener refreshListener;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyView = inflateState(R.layout.state_empty);
        errorView = inflateState(R.layout.state_error);
        loadingView = inflateState(R.layout.state_loading);
        OnClickListener refresh = v -> {
            if (refreshListener != null) {
                refreshListener.refreshClick();
            }
        };
        emptyView.setOnClickListener(refresh);
        errorView.setOnClickListener(refresh);
    }

    public View inflateState(int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setTag(new StateTag(view.findViewById(R.id.state_text)));
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            currentShowingView = contentView;
        }
    }

    public void setRefreshListener(OnViewRefreshListener listener) {
        refreshListener = listener;
    }

    /** Told when the user taps the empty or error view. */
    public interface OnViewRefreshListener {
        void refreshClick();
    }
}
