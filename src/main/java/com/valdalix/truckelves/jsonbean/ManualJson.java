/*
 * Carries one manual upgrade reply: a status code and message, an update status, version number
 * and name, one change-note string, and the manual's download address, size and MD5. Unlike the
 * app and firmware replies, the notes are a single string, and the size and digest fields have
 * manual-prefixed names, so their setter and getter names differ too.
 */
package com.valdalix.truckelves.jsonbean;

/**
 * 说明书升级 接口返回的json数据
 */

public class ManualJson {
    private int code;
    private String msg;
    private int updateStatus;
    private int versionCode;
    private String versionName;
    /**
     * One string instead of per-language lists; null until set.
     */
    private String modifyContent;
    private String downloadUrl;
    /**
     * A long, so sizes above the int range still fit.
     */
    private long manualSize;
    /**
     * Stored as given; nothing here compares it with a downloaded file.
     */
    private String manualMd5;

    public int getCode() {
        return code;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getManualMd5() {
        return manualMd5;
    }

    public String getModifyContent() {
        return modifyContent;
    }

    public String getMsg() {
        return msg;
    }

    public long getManualSize() {
        return manualSize;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setManualMd5(String manualMd5) {
        this.manualMd5 = manualMd5;
    }

    public void setModifyContent(String modifyContent) {
        this.modifyContent = modifyContent;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setManualSize(long manualSize) {
        this.manualSize = manualSize;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
