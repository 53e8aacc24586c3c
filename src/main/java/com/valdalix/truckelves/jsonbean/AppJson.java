/*
 * Holds one parsed reply of the app upgrade request: a status code and message, an update status,
 * the offered version's number and name, change notes in English and Chinese, and the package's
 * download address, size and MD5 text. It has no logic of its own; values go in through the
 * setters and come out unchanged through the getters.
 */
package com.valdalix.truckelves.jsonbean;

import java.util.List;

/**
 * app升级 接口返回的json数据
 */

public class AppJson {
    private int code;
    private String msg;
    private int updateStatus;
    private int versionCode;
    private String versionName;
    /**
     * English change notes; stays null until set, and its getter hands back this same list, not a
     * copy.
     */
    private List<String> modifyContentEN;
    /**
     * Chinese counterpart of the English notes, held and returned the same way.
     */
    private List<String> modifyContentZH;
    private String downloadUrl;
    /**
     * Kept as a long, so a package above 2,147,483,647 bytes still fits.
     */
    private long size;
    /**
     * The digest is kept as text; nothing in this class checks it.
     */
    private String md5;

    public int getCode() {
        return code;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public List<String> getModifyContentEN() {
        return modifyContentEN;
    }

    public List<String> getModifyContentZH() {
        return modifyContentZH;
    }

    public String getMsg() {
        return msg;
    }

    public long getSize() {
        return size;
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

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setModifyContentEN(List<String> modifyContentEN) {
        this.modifyContentEN = modifyContentEN;
    }

    public void setModifyContentZH(List<String> modifyContentZH) {
        this.modifyContentZH = modifyContentZH;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSize(long size) {
        this.size = size;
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

    @Override
    public String toString() {
        // Builds a one-line debug string; null fields print as "null", and each list prints
        // through its own toString, e.g. [a, b].
        return "FirmwareJson{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", updateStatus=" + updateStatus +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", modifyContentEN=" + modifyContentEN +
                ", modifyContentZH=" + modifyContentZH +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
