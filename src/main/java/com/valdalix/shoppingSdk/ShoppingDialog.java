/*
 * Taps on the close icon dismiss the popup. Taps on the image go to the fragment through the
 * registered listener, but only for goods on the matching platform. The drawable can arrive before
 * or after onCreate, and setSrc and onCreate together ensure that whichever runs last applies it.
 */
package com.valdalix.shoppingSdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.impl.FullScreenPopupView;

/**
 * Full-screen popup showing one discount image with a close control. Its image view exists only
 * after onCreate() runs.
 */
public class ShoppingDialog extends FullScreenPopupView {
    public ShoppingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout._valdalix_shopping_pic_dialog;
    }

    public ImageView imageView;
    public Drawable drawable;
    public ClickListener clickListener;

    @Override
    public void onCreate() {
        imageView = findViewById(R.id.iv_src);
        ImageView close = findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, image taps do nothing; the listener is cast to
                // DiscountClickListener because its discount and callback fields are what the tap
                // reads.
                if (clickListener != null) {
                    DiscountClickListener listener = (DiscountClickListener) clickListener;
                    // only Amazon goods are opened
                    if (listener.discount.getGoods().getPlatform().equalsIgnoreCase("Amazon")) {
                        listener.callback.fragment.onClickGoods(listener.discount.getGoods());
                    }
                }
            }
        });
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * A later call replaces the earlier listener; the image tap reads whichever is set at the time
     * of the tap.
     */
    public void setOnShaoppingDialogClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the drawable so onCreate() can apply it if the view is not bound yet.
     */
    public void setSrc(Drawable drawable) {
        this.drawable = drawable;
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Declares no methods, so the image tap casts the listener to DiscountClickListener to read
     * its data.
     */
    public interface ClickListener {
    }

}
