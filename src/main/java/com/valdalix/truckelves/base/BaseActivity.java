/*
 * Base screen that fixes the startup order for subclasses. onCreate sets the layout, calls
 * initViews, setupImmersionBar, initData and bindListeners, and then reports the start to the push
 * agent. setupImmersionBar needs the layout already set, because it looks up the scroll view and
 * toolbar by the ids that subclasses supply through the abstract getters. It colours the bars,
 * attaches the toolbar as the action bar when an id is given, and pads the scroll view beside a
 * notch.
 */
package com.valdalix.truckelves.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.BarProperties;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnBarListener;
import com.umeng.message.PushAgent;
import com.valdalix.truckelves.R;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Simple name of the runtime subclass, not of BaseActivity.
     */
    public final String className = getClass().getSimpleName();
    public Toolbar toolbar;

    /**适配全面屏*/
    public abstract int getScrollViewId();

    public void setupImmersionBar(){
        /** 获取各方向上的padding值 */
        final View contentView = findViewById(getScrollViewId());
        // The original paddings are captured once, so every bar change rebuilds padding from them
        // instead of adding the notch height again. For example, left padding 16 with notch height
        // 80 gives 96 each time, never 176.
        final int paddingLeft = contentView.getPaddingLeft();
        final int paddingTop = contentView.getPaddingTop();
        final int paddingRight = contentView.getPaddingRight();
        final int paddingBottom = contentView.getPaddingBottom();
        ImmersionBar.with(this)
                .setOnBarListener(new OnBarListener() {
                    @Override
                    public void onBarChange(BarProperties barProperties) {
                        //判断是否是刘海屏
                        if(barProperties.isNotchScreen()) {
                            WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                                //P及以上，窗口不使用刘海区域时不做补齐
                                if(windowLayoutParams.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER)
                                    return;
                            }
                            if(barProperties.isLandscapeLeft()){//横屏且刘海在左边时，左侧补上刘海高度
                                contentView.setPadding(paddingLeft + barProperties.getNotchHeight(), paddingTop, paddingRight, paddingBottom);
                            } else if(barProperties.isLandscapeRight()){//横屏且刘海在右边时，右侧补上刘海高度
                                contentView.setPadding(paddingLeft, paddingTop, paddingRight + barProperties.getNotchHeight(), paddingBottom);
                            } else {
                                contentView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                            }

                        }
                    }
                });
        // An id of -1 or 0 means no toolbar: the toolbar field then stays null and the bars are
        // set up without a title bar.
        if (getToolbarId() != -1 && getToolbarId() != 0) {
            setSupportActionBar(toolbar = findViewById(getToolbarId()));
            // titleBar(toolbar) lets ImmersionBar keep the toolbar below the transparent status
            // bar.
            ImmersionBar.with(this)
                    .barColor(R.color.colorPrimaryDark)
                    .titleBar(toolbar)
                    .navigationBarWithEMUI3Enable(false)
                    .autoDarkModeEnable(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .barColor(R.color.colorPrimaryDark)
                    .autoDarkModeEnable(true)
                    .init();
        }
    }

    /**标题栏*/
    public abstract int getToolbarId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        setupImmersionBar();
        initData(savedInstanceState);
        bindListeners();
        PushAgent.getInstance(this).onAppStart();
    }

    /**获取布局*/
    @LayoutRes
    public abstract int getLayoutId();

    /**初始化控件*/
    public abstract void initViews();

    /**初始化数据*/
    public void initData(@Nullable Bundle savedInstanceState){

    }

    /**绑定监听*/
    public void bindListeners(){

    }
}
