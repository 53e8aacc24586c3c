/*
 * Wraps a response carrying a numeric code, a message, a sell status and a list of Discount
 * entries. Accessors store and return the fields unchanged.
 */
package com.valdalix.shoppingSdk.bean;

import androidx.annotation.NonNull;

import java.util.List;

public class DiscountApi {
    private int code;
    private String msg;
    private int sellStatus;
    /**
     * Null until it is set, in which case toString prints "null". Otherwise toString prints each
     * Discount in turn, and each of those prints its Goods.
     */
    private List<Discount> result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Discount> getResult() {
        return result;
    }

    public int getSellStatus() {
        return sellStatus;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<Discount> result) {
        this.result = result;
    }

    public void setSellStatus(int sellStatus) {
        this.sellStatus = sellStatus;
    }

    @NonNull
    @Override
    public String toString() {
        return "DiscountApi{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", sellStatus=" + sellStatus +
                ", result=" + result +
                '}';
    }
}
