/*
 * Acts on a boolean check result. When it is true, the local file named saveName is opened through
 * an intent from AppUtils. Otherwise the manual is fetched from the JSON's download URL into the
 * activity's manual directory, and an ApkDownloadCallback wrapping this consumer follows the
 * download.
 */
package com.valdalix.truckelves;

import io.reactivex.functions.Consumer;
import app.handlers.ApkDownloadCallback;
import app.handlers.ManualDownloadCallback;

import com.valdalix.truckelves.jsonbean.ManualJson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;

import util.AppUtils;

public class ManualDownloadConsumer implements Consumer<Boolean> {

    public final ManualDownloadCallback task;
    public final ManualJson manualJson;
    public final String saveName;

    public ManualDownloadConsumer(ManualDownloadCallback task,
                                  String saveName,
                                  ManualJson manualJson) {
        this.task = task;
        this.saveName = saveName;
        this.manualJson = manualJson;
    }

    @Override
    public void accept(Boolean fileMatches) throws Exception {
        if (fileMatches){
            task.activity.startActivity(AppUtils.getFileIntent(task.activity, saveName));
        }
        else {
            // NO_CACHE sends the request to the network instead of answering from EasyHttp's
            // cache; the file is written under task.activity.manualDir with task.fileName as its
            // name.
            EasyHttp.downLoad(manualJson.getDownloadUrl())
                    .saveName(task.fileName)
                    .cacheMode(CacheMode.NO_CACHE)
                    .savePath(task.activity.manualDir)
                    .execute(new ApkDownloadCallback(this));
        }
    }
}
