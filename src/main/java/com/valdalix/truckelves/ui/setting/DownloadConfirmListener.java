/*
 * Acts on the Boolean result of a file check: a match sends the setting fragment's handshake for
 * tipKey, while a mismatch downloads downloadUrl into savePath as fileName with caching off, using
 * a callback that is given this listener and so its fields.
 */
package com.valdalix.truckelves.ui.setting;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;

import firmware.FirmwareDownloadCallback;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

public class DownloadConfirmListener implements Consumer<Boolean> {

    public final String tipKey;
    public final String downloadUrl;
    public final String fileName;
    public final String savePath;
    public final String extra;
    public final SettingFragment fragment;

    public DownloadConfirmListener(SettingFragment fragment, String tipKey, String downloadUrl, String fileName, String savePath, String extra) {
        this.fragment = fragment;
        this.tipKey = tipKey;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.savePath = savePath;
        this.extra = extra;
    }

    @Override
    public void accept(Boolean fileMatches) throws Exception {
        if (fileMatches) {
            SettingFragment.sendHandshake(fragment, tipKey);
        } else {
            Disposable disposable = EasyHttp.downLoad(downloadUrl).saveName(fileName).cacheMode(CacheMode.NO_CACHE).savePath(savePath).execute(new FirmwareDownloadCallback(this));
            // The download's Disposable is handed to the fragment's requestHandle, since this
            // listener keeps no field for it.
            fragment.requestHandle.add(disposable);
        }
    }
}
