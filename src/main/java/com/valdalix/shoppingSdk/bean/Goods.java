/*
 * Holds one product's data, which GoodsItemAdapter reads when it binds a row and when it handles a
 * tap. Accessors store and return the fields with no checks or conversion, and toString prints
 * every field.
 */
package com.valdalix.shoppingSdk.bean;

import androidx.annotation.NonNull;

import java.util.List;

public class Goods {

    private String name;
    private int id;

    private String url;
    private String asin;

    /**
     * The adapter displays only the first entry, so at least one URL is expected.
     */
    private List<String> imgs;

    /**
     * Shown when sellOff is exactly zero; otherwise discountPrice is shown.
     */
    private float price;
    private int quantitySold;

    /**
     * Used as the Glide signature for the image, so a new value makes the adapter load the picture
     * again instead of reusing the cached one.
     */
    private int imageCode;

    /**
     * Compared with "Amazon", ignoring case, when a row is tapped. Only goods that match reach the
     * fragment's onClickGoods, and a null value throws there.
     */
    private String platform;
    private String brand;

    /**
     * Placed directly before the formatted amount with no space, so "$" and 19.99 give "$19.99".
     */
    private String currency;
    /**
     * A value of exactly 0 selects price for display, and any other value selects discountPrice.
     */
    private float sellOff;
    private float discountPrice;

    public String getAsin() {
        return asin;
    }

    public String getBrand() {
        return brand;
    }

    public String getCurrency() {
        return currency;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public int getId() {
        return id;
    }

    public int getImageCode() {
        return imageCode;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public float getPrice() {
        return price;
    }

    public int getQuantitySold() {
        return quantitySold;
    }

    public float getSellOff() {
        return sellOff;
    }

    public String getUrl() {
        return url;
    }

    public void setAsin(String asin) {
        this.asin = asin;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageCode(int imageCode) {
        this.imageCode = imageCode;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setQuantitySold(int quantitySold) {
        this.quantitySold = quantitySold;
    }

    public void setSellOff(float sellOff) {
        this.sellOff = sellOff;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public String toString() {
        return "Goods{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", url='" + url + '\'' +
                ", asin='" + asin + '\'' +
                ", imgs=" + imgs +
                ", price=" + price +
                ", quantitySold=" + quantitySold +
                ", imageCode=" + imageCode +
                ", platform='" + platform + '\'' +
                ", brand='" + brand + '\'' +
                ", currency='" + currency + '\'' +
                ", sellOff=" + sellOff +
                ", discountPrice=" + discountPrice +
                '}';
    }
}
