/*
 * Sets up process-wide state at startup: a foreground flag that follows the process lifecycle, a
 * static stack of resumed activities, event-bus and toast setup, and localized SBUS channel
 * labels. It also configures an HTTP client that adds common headers and an appId parameter to
 * every request, along with push messaging and an upgrade checker. The channel labels live in
 * static fields, so they are assigned again on every configuration change to follow the current
 * locale. AppState receives this application as its context last, after all other setup.
 */
package com.valdalix.truckelves;

import app.handlers.PushClickHandler;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.hjq.toast.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.converter.SerializableDiskConverter;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;

import app.handlers.PushMessageHandler;
import app.handlers.PushRegisterCallback;

import sbus.SbusChannel;
import util.AppUtils;
import state.AppState;

import java.util.Stack;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getName();

    /**
     * 保存当前处于 resumed 状态的 Activity
     */
    public static final Stack<Activity> activityStack = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Observes the whole process rather than one activity, so appInForeground turns true when
        // the first activity starts and false only when no activity remains started.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            private void onAppForeground() {
                appInForeground = true;
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            private void onAppBackground() {
                appInForeground = false;
            }
        });
        activityCallbacks = new ActivityStackCallbacks();
        registerActivityLifecycleCallbacks(activityCallbacks);

        // Configured before any activity registers observers; with lifecycleObserverAlwaysActive
        // off, observers bound to a lifecycle receive events only while their owner is active.
        LiveEventBus.config()
                .autoClear(true)
                .lifecycleObserverAlwaysActive(false);

        ToastUtils.init(this);
        // The labels are read from resources here and read again in onConfigurationChanged.
        initSbusLabels();
        EasyHttp.init(this);

        HttpHeaders headers = new HttpHeaders();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The User-Agent is app id, version name, "Android", OS release, build display, brand,
        // model, screen width*height in pixels, app source and network type name, each followed by
        // ";".
        StringBuilder userAgent = new StringBuilder()
                .append(AppUtils.getAppId(this)).append(";")
                .append(AppUtils.getVersionName(this)).append(";")
                .append("Android").append(";")
                .append(Build.VERSION.RELEASE).append(";")
                .append(Build.DISPLAY).append(";")
                .append(Build.BRAND).append(";")
                .append(Build.MODEL).append(";")
                .append(displayMetrics.widthPixels + "*" + displayMetrics.heightPixels).append(";");
        // 渠道来源取自 manifest 的 meta-data "AppSource"
        String appSource = null;
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // With no meta-data bundle the source is "Android"; a bundle without the key, or a
            // failed lookup, leaves null, which StringBuilder appends as the text "null".
            appSource = metaData == null ? "Android" : metaData.getString("AppSource");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userAgent.append(appSource).append(";");
        // With no active network the type field is empty, so the header ends in ";;" right after
        // the source.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        headers.put("User-Agent", userAgent
                .append(activeNetworkInfo == null ? "" : activeNetworkInfo.getTypeName()).append(";").toString());
        HttpParams params = new HttpParams();
        params.put("appId", AppUtils.getAppId(this));
        // Every request shares 60 * 1000 = 60000 ms read, write and connect timeouts and up to 3
        // retries with a 500 ms delay and a 500 ms increase; responses go through a FIRSTCACHE
        // disk cache capped at 100 * 1024 * 1024 = 104857600 bytes.
        EasyHttp.getInstance()
                .setReadTimeOut(60 * 1000)
                .setWriteTimeOut(60 * 1000)
                .setConnectTimeout(60 * 1000)
                .setRetryCount(3)
                .setRetryDelay(500)
                .setRetryIncreaseDelay(500)
                .setCacheMode(CacheMode.FIRSTCACHE)
                .setCacheTime(-1)
                .setCacheDiskConverter(new SerializableDiskConverter())
                .setCacheMaxSize(100 * 1024 * 1024)
                .setCacheVersion(1)
                .addCommonHeaders(headers)
                // 可以全局统一设置公共参数
                .addCommonParams(params);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        // The registration result, incoming messages and notification taps each go to a handler
        // built with this application.
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new PushRegisterCallback(this));
        pushAgent.setMessageHandler(new PushMessageHandler(this));
        pushAgent.setNotificationClickHandler(new PushClickHandler(this));
        // Upgrade checks start on their own; the check period is 60 * 1000 = 60000 ms and
        // initialization waits 3000 ms.
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        Beta.upgradeCheckPeriod = 60 * 1000;
        Beta.initDelay = 3000;
        Beta.showInterruptedStrategy = true;
        Bugly.init(this, "YOUR_BUGLY_APPID", false);
        // The upgrade texts come from resources; unlike the SBUS labels they are set once here and
        // are not refreshed on configuration changes.
        Beta.strToastYourAreTheLatestVersion = getString(R.string.upgrade_toast_you_are_the_latest_version);
        Beta.strToastCheckUpgradeError = getString(R.string.upgrade_toast_check_upgrade_error);
        Beta.strToastCheckingUpgrade = getString(R.string.upgrade_toast_checking_upgrade);
        Beta.strNotificationDownloading = getString(R.string.upgrade_notification_downloading);
        Beta.strNotificationClickToView = getString(R.string.upgrade_notification_click_to_view);
        Beta.strNotificationClickToInstall = getString(R.string.upgrade_notification_click_to_install);
        Beta.strNotificationClickToRetry = getString(R.string.upgrade_notification_click_to_retry);
        Beta.strNotificationDownloadSucc = getString(R.string.upgrade_notification_download_succ);
        Beta.strNotificationDownloadError = getString(R.string.upgrade_notification_download_error);
        Beta.strNotificationHaveNewVersion = getString(R.string.upgrade_notification_have_new_version);
        Beta.strNetworkTipsMessage = getString(R.string.upgrade_network_tips_message);
        Beta.strNetworkTipsTitle = getString(R.string.upgrade_network_tips_title);
        Beta.strNetworkTipsConfirmBtn = getString(R.string.upgrade_network_btn_confirm);
        Beta.strNetworkTipsCancelBtn = getString(R.string.upgrade_network_btn_cancel);
        Beta.strUpgradeDialogVersionLabel = getString(R.string.upgrade_dialog_version_label);
        Beta.strUpgradeDialogFileSizeLabel = getString(R.string.upgrade_dialog_file_size_label);
        Beta.strUpgradeDialogUpdateTimeLabel = getString(R.string.upgrade_dialog_update_time_label);
        Beta.strUpgradeDialogFeatureLabel = getString(R.string.upgrade_dialog_feature_label);
        Beta.strUpgradeDialogUpgradeBtn = getString(R.string.upgrade_dialog_btn_upgrade);
        Beta.strUpgradeDialogInstallBtn = getString(R.string.upgrade_dialog_btn_install);
        Beta.strUpgradeDialogRetryBtn = getString(R.string.upgrade_dialog_btn_retry);
        Beta.strUpgradeDialogContinueBtn = getString(R.string.upgrade_dialog_btn_continue);
        Beta.strUpgradeDialogCancelBtn = getString(R.string.upgrade_dialog_btn_cancel);
        AppState.getInstance().context = this;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reassigns the localized channel labels so that a runtime locale change shows up in them.
        initSbusLabels();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Drops the same callbacks instance that onCreate registered.
        unregisterActivityLifecycleCallbacks(activityCallbacks);
    }

    /**
     * Sets the label of each of the 16 channels, SBUS0 to SBUS15, from its own string resource;
     * the labels are static, so every reader sees the latest assignment.
     */
    public final void initSbusLabels() {
        SbusChannel.SBUS0.label = getString(R.string.label_sbus0);
        SbusChannel.SBUS1.label = getString(R.string.label_sbus1);
        SbusChannel.SBUS2.label = getString(R.string.label_sbus2);
        SbusChannel.SBUS3.label = getString(R.string.label_sbus3);
        SbusChannel.SBUS4.label = getString(R.string.label_sbus4);
        SbusChannel.SBUS5.label = getString(R.string.label_sbus5);
        SbusChannel.SBUS6.label = getString(R.string.label_sbus6);
        SbusChannel.SBUS7.label = getString(R.string.label_sbus7);
        SbusChannel.SBUS8.label = getString(R.string.label_sbus8);
        SbusChannel.SBUS9.label = getString(R.string.label_sbus9);
        SbusChannel.SBUS10.label = getString(R.string.label_sbus10);
        SbusChannel.SBUS11.label = getString(R.string.label_sbus11);
        SbusChannel.SBUS12.label = getString(R.string.label_sbus12);
        SbusChannel.SBUS13.label = getString(R.string.label_sbus13);
        SbusChannel.SBUS14.label = getString(R.string.label_sbus14);
        SbusChannel.SBUS15.label = getString(R.string.label_sbus15);
    }

    /**
     * Only resume and pause change anything; the other callbacks are left empty.
     */
    public static class ActivityStackCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {

        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Pairs with onActivityPaused, so an activity stays in the shared stack only between
            // its resume and its pause.
            activityStack.add(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            // Stack.remove(Object) drops the first matching entry and does nothing if the activity
            // is absent.
            activityStack.remove(activity);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }

    }

    /**
     * Written only by the process lifecycle observer set up in onCreate; false until the first
     * ON_START.
     */
    public boolean appInForeground;
    /**
     * Kept so that onTerminate can unregister the same instance.
     */
    public ActivityStackCallbacks activityCallbacks;
}
