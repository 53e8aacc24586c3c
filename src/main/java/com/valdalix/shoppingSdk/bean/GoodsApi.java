package com.valdalix.shoppingSdk.bean;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Wrapper for a goods page response of code, msg and a list of Goods. result stays null until
 * setResult is called; an empty list means the page has no more goods.
 */
public class GoodsApi {
    private int code;
    private String msg;
    private List<Goods> result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Goods> getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<Goods> result) {
        this.result = result;
    }

    @NonNull
    @Override
    public String toString() {
        return "GoodsApi{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}
