/*
 * Base fragment that inflates the subclass layout and, once the view exists, runs initViews,
 * initData and initListeners. The context is stored in onAttach, which runs before onCreate and
 * view creation, so initData receives it. The hidden flag is saved in onSaveInstanceState; on
 * re-creation, onCreate reapplies it with a hide or show transaction so a restored fragment keeps
 * its visibility.
 */
package com.valdalix.truckelves.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseFragment extends Fragment
{
    public Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false is needed because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData(mContext, savedInstanceState);
        initListeners();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the framework restores view state, so subclasses can read restored widget
        // values in onStateRestored.
        onStateRestored();
    }

    /**
     * 视图状态恢复后调用
     */
    public void onStateRestored() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on a first creation, so the transaction runs only when restoring.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);

            FragmentTransaction mTransaction = null;
            // 恢复之前的状态
            Log.e("123",getClass().getSimpleName() + " judgeState " +getParentFragment());
            if (getParentFragment() == null) {
                mTransaction = getParentFragmentManager().beginTransaction();
            } else {
                mTransaction = getParentFragmentManager().beginTransaction();

            }

            if (isSupportHidden) {
                mTransaction.hide(this);
            } else {
                mTransaction.show(this);
            }
            // commit is asynchronous: the hide or show takes effect when the fragment manager
            // executes pending transactions.
            mTransaction.commit();
        }
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void initData(Context context, @Nullable Bundle savedInstanceState);

    /**绑定监听*/
    public void initListeners() {

    }

    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
}
