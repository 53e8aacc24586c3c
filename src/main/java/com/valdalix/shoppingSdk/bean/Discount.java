/*
 * Holds one discount entry: an id, the Goods it refers to, image data (a URL, a code, a width and
 * a height), dialog text (title, content and button label) and a dialog mode number. Getters and
 * setters only store and return the fields, with no checks, so any field may be null or zero.
 * toString prints every field and prints the nested Goods through Goods.toString.
 */
package com.valdalix.shoppingSdk.bean;

import androidx.annotation.NonNull;

public class Discount {

    private long id;
    /**
     * Printed in full by toString, so a Discount's log line includes every Goods field.
     */
    private Goods goods;

    private String imgUrl;
    private int imgCode;
    private int imgWidth;
    private int imgHeight;

    private String title;
    private String content;
    private String btnString;

    /**
     * Stored exactly as given; no value is checked or defaulted here.
     */
    private int dialogMode;

    public String getBtnString() {
        return btnString;
    }

    public String getContent() {
        return content;
    }

    public int getDialogMode() {
        return dialogMode;
    }

    public Goods getGoods() {
        return goods;
    }

    public long getId() {
        return id;
    }

    public int getImgCode() {
        return imgCode;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public String getTitle() {
        return title;
    }

    public void setBtnString(String btnString) {
        this.btnString = btnString;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDialogMode(int dialogMode) {
        this.dialogMode = dialogMode;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgCode(int imgCode) {
        this.imgCode = imgCode;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @NonNull
    @Override
    public String toString() {
        return "Discount{" +
                "id=" + id +
                ", goods=" + goods +
                ", imgUrl='" + imgUrl + '\'' +
                ", imgCode=" + imgCode +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", btnString='" + btnString + '\'' +
                ", dialogMode=" + dialogMode +
                '}';
    }
}
