package listener;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valdalix.shoppingSdk.DiscountCallback;
import com.valdalix.shoppingSdk.ShoppingDialog;

/**
 * Glide target of the discount image: once loaded, the image goes into the discount dialog and
 * the dialog is shown.
 */
public class DiscountImageTarget extends CustomTarget<Drawable> {
    public final DiscountCallback callback;

    public DiscountImageTarget(DiscountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        // DiscountCallback builds the dialog before it starts the load.
        ShoppingDialog dialog = callback.fragment.discountDialog;
        dialog.setSrc(resource);
        dialog.show();
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
