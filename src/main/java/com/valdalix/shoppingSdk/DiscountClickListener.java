/*
 * Carries the shown discount and its DiscountCallback so that a tap on the dialog image can reach
 * the goods and the owning fragment.
 */
package com.valdalix.shoppingSdk;

import com.valdalix.shoppingSdk.bean.Discount;

public class DiscountClickListener implements ShoppingDialog.ClickListener {
    public final DiscountCallback callback;
    public final Discount discount;

    public DiscountClickListener(DiscountCallback callback, Discount discount) {
        this.callback = callback;
        this.discount = discount;
    }
}
