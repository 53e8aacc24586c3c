/*
 * Splash screen for in-app messages. Before the default pretreatment runs, it turns off the
 * message manager's debug mode, names MainActivity by a literal class path as the screen to open
 * next, and makes the status bar transparent with the navigation bar hidden.
 */
package com.valdalix.truckelves;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.message.inapp.UmengSplashMessageActivity;

public class SplashActivity extends UmengSplashMessageActivity {

    @Override
    public boolean onCustomPretreatment() {
        InAppMessageManager manager = InAppMessageManager.getInstance(this);
        //关闭应用内消息的debug模式
        manager.setInAppMsgDebugMode(false);
        //设置主Activity的路径
        manager.setMainActivityPath("com.valdalix.truckelves.MainActivity");
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR) //隐藏导航栏
                .init();
        return super.onCustomPretreatment();
    }
}
