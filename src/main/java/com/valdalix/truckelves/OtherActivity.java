/*
 * Screen with contact links, the app version, an update check and manual downloads. BaseActivity's
 * onCreate drives setup: initViews finds views, setupImmersionBar adds toolbar back navigation,
 * initData builds file names and the manual directory and creates the disposable container, and
 * bindListeners routes all four clickable views to onClick. Requests for the update JSON and the
 * manual JSON go through EasyHttp with callbacks from app.handlers. Each returned Disposable is
 * collected so onDestroy can cancel the pending requests.
 */
package com.valdalix.truckelves;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import app.handlers.AppUpdateCallback;
import app.handlers.ManualDownloadCallback;
import app.handlers.ManualProgressDialogProvider;
import app.handlers.UpdateProgressDialogProvider;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.lxj.xpopup.interfaces.OnSelectListener;
import com.valdalix.truckelves.base.BaseActivity;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;

public class OtherActivity extends BaseActivity implements View.OnClickListener {

    public TextView tv_email,tv_website,tv_version;
    public RelativeLayout rl_manual,rl_update;
    /**
     * File names derived from the app name in initData; manualDir is read by
     * ManualDownloadConsumer as its save path.
     */
    public String americanManualName,euroManualName,apkName,manualDir;
    /**
     * Created in initData and set to null after disposal in onDestroy; each request started here
     * is added so it is cancelled along with the activity.
     */
    public CompositeDisposable disposables;

    @Override
    public int getLayoutId() {
        return R.layout.activity_other;
    }

    @Override
    public int getScrollViewId() {
        return com.google.android.material.R.id.scrollView;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void initViews() {
        tv_email = findViewById(R.id.tv_email);
        tv_website = findViewById(R.id.tv_website);
        // setFlags replaces all existing paint flags rather than adding to them, so anti-aliasing
        // is turned back on afterwards.
        tv_email.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_email.getPaint().setAntiAlias(true);
        tv_website.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_website.getPaint().setAntiAlias(true);

        rl_manual = findViewById(R.id.rl_manual);
        tv_version = findViewById(R.id.tv_version);
        rl_update = findViewById(R.id.rl_update);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        tv_version.setText(util.AppUtils.getVersionName(this));
        // For example, an app name of App gives App.apk, App(American).pdf and App(EURO).pdf.
        apkName = util.AppUtils.getAppName(this) + ".apk";
        americanManualName = util.AppUtils.getAppName(this) + "(American).pdf";
        euroManualName = util.AppUtils.getAppName(this) + "(EURO).pdf";
        manualDir = utils.DownloadUtils.getManualDir(this);
        // This must exist before bindListeners runs, because onClick adds request disposables to
        // it.
        disposables = new CompositeDisposable();
    }

    @Override
    public void bindListeners() {
        tv_email.setOnClickListener(this);
        tv_website.setOnClickListener(this);
        rl_manual.setOnClickListener(this);
        rl_update.setOnClickListener(this);
    }

    @Override
    public void setupImmersionBar() {
        super.setupImmersionBar();
        // This is null when no support action bar was set, which happens in BaseActivity when
        // getToolbarId is -1 or 0.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Relies on BaseActivity having assigned toolbar, which it does only when getToolbarId is
        // neither -1 nor 0.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the manual's JSON description from url in cache-first mode, with the url as cache
     * key and cacheTime 30, so repeat taps can reuse the cached response. ManualDownloadCallback
     * receives fileName for the file it handles, and the task goes into activity.disposables so
     * destroying the screen cancels it.
     */
    public static void downloadManual(OtherActivity activity, String url, String fileName){
        final ManualProgressDialogProvider progressDialogProvider = new ManualProgressDialogProvider(activity);
        final Disposable task =
                EasyHttp.get(url)
                        .cacheKey(url)
                        .cacheMode(CacheMode.FIRSTCACHE)
                        .cacheTime(30)
                        .execute(new ManualDownloadCallback(activity, progressDialogProvider,true, false, fileName));
        activity.disposables.add(task);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_email){
            // The message/rfc822 type limits the chooser to apps that handle email.
            Intent data=new Intent(Intent.ACTION_SEND);
            data.setType("message/rfc822");
            data.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@vendor.example"});
            data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_email));
            // The system chooser says so when no mail app is installed.
            startActivity(Intent.createChooser(data, getString(R.string.send_email)));
        }
        else if (v.getId() == R.id.tv_website){
            Intent intent=new Intent();
            intent.setData(Uri.parse("http://www.vendor.example"));
            intent.setAction(Intent.ACTION_VIEW);
            // BROWSABLE restricts the targets to apps that may be opened from a link, such as
            // browsers.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
        else if (v.getId() == R.id.rl_update){
            // Same cache-first pattern as downloadManual, but for the app JSON; AppUpdateCallback
            // handles the response with its own progress dialog provider.
            final UpdateProgressDialogProvider progressDialogProvider = new UpdateProgressDialogProvider(this);
            final Disposable task =
                    EasyHttp.get("http://www.appserver.example/truckElves/json/app")
                            .cacheKey("http://www.appserver.example/truckElves/json/app")
                            .cacheMode(CacheMode.FIRSTCACHE)
                            .cacheTime(30)
                            .execute(new AppUpdateCallback(this,  progressDialogProvider,true, false));
            disposables.add(task);
        }
        else if (v.getId() == R.id.rl_manual){
            popup.DialogConfig dialogConfig = new popup.DialogConfig();
            dialogConfig.backgroundColor = getResources().getColor(R.color.colorPrimary);

            String title = getString(R.string.manual);
            // Order matters: index 0 is the EURO manual and index 1 the American one, matching the
            // branches in onSelect; any other position does nothing.
            String[] manualTitles = {getString(R.string.euro_manual),getString(R.string.american_manual)};

            OnSelectListener itemSelectCallback = new OnSelectListener() {
                @Override
                public void onSelect(int position, String text) {
                    if (position == 0){
                        downloadManual(OtherActivity.this, "http://www.appserver.example/truckElves/json/EuroManual",euroManualName);
                    }
                    else if (position == 1){
                        downloadManual(OtherActivity.this, "http://www.appserver.example/truckElves/json/AmericanManual",americanManualName);
                    }
                }
            };
            BottomListPopupView listPopup = new BottomListPopupView(this, 0, 0);
            listPopup.title = title;
            listPopup.data = manualTitles;
            listPopup.iconIds = null;
            listPopup.checkedPosition = -1;
            listPopup.selectListener = itemSelectCallback;
            listPopup.popupInfo = dialogConfig;
            listPopup.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a repeated call; after disposal the field is cleared.
        if (disposables != null){
            disposables.dispose();
            disposables = null;
        }
    }
}
