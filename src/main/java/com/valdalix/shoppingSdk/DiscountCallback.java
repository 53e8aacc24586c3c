/*
 * Handles the discount response for a ShoppingFragment by parsing the cached JSON body with Gson
 * and, when the first discount uses dialog mode 0, loading its image with Glide. A full-screen
 * ShoppingDialog is built at most once per fragment and stored in the fragment's discountDialog
 * field, so later responses reuse it. The image load is handed to a DiscountImageTarget that
 * receives this callback. The dialog's click listener holds both this callback and the chosen
 * discount, which is how a tap reaches the fragment through the fragment field.
 */
package com.valdalix.shoppingSdk;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.valdalix.shoppingSdk.bean.Discount;
import com.valdalix.shoppingSdk.bean.DiscountApi;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.core.PositionPopupView;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ObjectKey;

import popup.DialogConfig;

import listener.DiscountImageTarget;

public class DiscountCallback extends CallBack {
    public final ShoppingFragment fragment;

    public DiscountCallback(ShoppingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(ApiException e) {
    }

    @Override
    public void onSuccess(Object o) {
        // The request is made with a cache key, so the result arrives as a CacheResult whose data
        // holds the raw JSON text.
        CacheResult<String> result = (CacheResult<String>) o;
        Gson gson = new Gson();
        DiscountApi data = null;
        // Malformed JSON leaves data null, and the check below then treats it like an empty
        // result, so nothing is shown.
        try {
            data = gson.fromJson(result.data, DiscountApi.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Processing continues only for a sellStatus of 0 with at least one entry, and only the
        // first discount in the list is used.
        if (data != null && data.getSellStatus() == 0 && data.getResult() != null && !data.getResult().isEmpty()) {
            Discount discount = data.getResult().get(0);
            // Any dialogMode other than 0 ends here without showing anything.
            if (discount.getDialogMode() == 0) {
                // The dialog is created once; when it already exists, it keeps the listener and
                // discount from the response that created it.
                if (fragment.discountDialog == null) {
                    fragment.requireContext();
                    DialogConfig config = new DialogConfig();
                    config.viewMode = true;
                    config.animation = 1;
                    ShoppingDialog dialog = new ShoppingDialog(fragment.requireContext());
                    // popup type checks; their result is not used
                    if (!((Object) dialog instanceof CenterPopupView) && !((Object) dialog instanceof BottomPopupView)
                            && !((Object) dialog instanceof AttachPopupView)
                            && !((Object) dialog instanceof ImageViewerPopupView)) {
                        boolean positionPopup = (Object) dialog instanceof PositionPopupView;
                    }
                    dialog.popupInfo = config;
                    fragment.discountDialog = dialog;
                    fragment.discountDialog.setOnShaoppingDialogClickListener(new DiscountClickListener(this, discount));
                }
                RequestManager requestManager = Glide.with(fragment.requireContext());
                // The same placeholder resource covers both the loading state and the failed
                // state.
                int placeholder = R.mipmap._valdalix_shopping_placeholder;
                // The image code is Glide's cache signature, so a new code reloads the image even
                // for an unchanged URL, and the image is sized to the width and height the server
                // gives.
                RequestBuilder<Drawable> builder = requestManager.asDrawable()
                        .load(discount.getImgUrl())
                        .signature(new ObjectKey(discount.getImgCode()))
                        .placeholder(placeholder)
                        .error(placeholder)
                        .centerCrop()
                        .override(discount.getImgWidth(), discount.getImgHeight());
                // This runs even when the dialog already existed, so every accepted response
                // reloads the image.
                builder.into(new DiscountImageTarget(this));
            }
        }
    }
}
