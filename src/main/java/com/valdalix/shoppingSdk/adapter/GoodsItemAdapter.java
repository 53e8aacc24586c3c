/*
 * Binds a list of Goods into RecyclerView rows. Each row shows a title, a price whose fractional
 * part is drawn smaller, a sold count and a rounded product image loaded through Glide.
 * onCreateViewHolder inflates the row layout and hands the current clickListener to a
 * GoodsViewHolder, which looks up its views once. onBindViewHolder then fills those views for one
 * position. A tap goes through the listener, which must be a GoodsItemClickListener, to its
 * fragment, whose goodsList is read at the same adapter position as this adapter's goods list.
 */
package com.valdalix.shoppingSdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.shoppingSdk.R;
import com.valdalix.shoppingSdk.ShoppingFragment;
import com.valdalix.shoppingSdk.bean.Goods;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ObjectKey;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Objects;

import listener.GoodsItemClickListener;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class GoodsItemAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read it directly, so
     * changes to the caller's list show on the next count or bind.
     */
    public final List<Goods> goods;

    public GoodsItemAdapter(Context context, List<Goods> goods) {
        this.goods = goods;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // A null list throws here, and an empty list shows no rows.
        return goods.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
        Goods goods = this.goods.get(position);
        goodsHolder.titleText.setText(goods.getName());
        // A fresh formatter is made for each bind using the default locale, so grouping and
        // decimal marks follow the device. With at most two fraction digits, 19.99 prints as
        // "19.99" and 20.0 prints as "20".
        NumberFormat instance = NumberFormat.getNumberInstance();
        instance.setMaximumFractionDigits(2);
        // A sellOff of exactly zero selects the list price, and any other value, negative
        // included, selects discountPrice. Example: currency "$", sellOff 0 and price 19.99 give
        // "$19.99".
        String priceStr = goods.getSellOff() == 0.00f ? goods.getCurrency() + instance.format(goods.getPrice()) : goods.getCurrency() + instance.format(goods.getDiscountPrice());
        // The part from the locale's decimal mark onwards is drawn smaller. An amount without one
        // is set as plain text.
        int index = priceStr.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        if (index == -1) {
            goodsHolder.priceText.setText(priceStr);
        } else {
            SpannableString spannableString = new SpannableString(priceStr);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
            // With "$19.99" the separator is at index 3, so ".99" through the end is drawn at 80%
            // of the text size. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is
            // inserted at its edges.
            spannableString.setSpan(sizeSpan, index, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            goodsHolder.priceText.setText(spannableString);
        }
        goodsHolder.paymentText.setText(goods.getQuantitySold() + " " + context.getString(R.string.valdalix_shopping_payment));
        // Glide takes this radius in pixels rather than dp, so the corners look smaller on denser
        // screens.
        RoundedCorners center = new RoundedCorners(20);
        // Only the first image URL is shown, and an empty or null imgs list throws here, so each
        // Goods needs at least one image.
        String imageUrl = goods.getImgs().get(0);
        RequestManager requestManager = Glide.with(context);
        // imageCode becomes part of Glide's cache key through the signature, so a new code for the
        // same URL loads the image again instead of reusing the cached one. The placeholder shows
        // while loading, and the error drawable shows if the load fails.
        RequestBuilder<Drawable> requestOptions = requestManager.load(imageUrl).signature(new ObjectKey(goods.getImageCode()))
                .placeholder(R.mipmap._valdalix_shopping_placeholder).error(R.drawable.ic_state_error);
        // centre-crop downsampling, then the rounded corners replace the crop transformation
        RequestBuilder<Drawable> request = requestOptions.centerCrop().transform(center);
        ImageView imageView = goodsHolder.goodsImage;
        // Fails immediately with this message if the inflated layout has no iv_goods view.
        Objects.requireNonNull(imageView, "Argument must not be null");
        // A transformation is set, so the view's scale type leaves the options as built.
        request.into(imageView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout._valdalix_adapter_goods, parent, false);
        // The listener is captured here, so assigning clickListener later only affects holders
        // created afterwards. A null listener leaves taps doing nothing.
        return new GoodsViewHolder(inflate, clickListener);
    }

    // 添加点击事件
    public interface OnItemClickListener {
    }

    /**
     * Must be null or a GoodsItemClickListener, because the holder casts it to that type on every
     * tap.
     */
    public OnItemClickListener clickListener;

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {

        public ImageView goodsImage;
        public TextView titleText, priceText, paymentText;

        public GoodsViewHolder(@NonNull View itemView, @Nullable OnItemClickListener listener) {
            super(itemView);
            // Views are looked up once per holder and reused across binds.
            goodsImage = itemView.findViewById(R.id.iv_goods);
            titleText = itemView.findViewById(R.id.tv_title);
            priceText = itemView.findViewById(R.id.tv_price);
            paymentText = itemView.findViewById(R.id.tv_payment);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the list is being updated the position is unknown, and the tap is
                    // ignored.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        int position = getAdapterPosition();
                        // Throws ClassCastException for any other OnItemClickListener
                        // implementation.
                        GoodsItemClickListener clickHandler = (GoodsItemClickListener) listener;
                        // only Amazon goods are opened
                        if (clickHandler.fragment.goodsList.get(position).getPlatform().equalsIgnoreCase("Amazon")) {
                            ShoppingFragment fragment = clickHandler.fragment;
                            fragment.onClickGoods(fragment.goodsList.get(position));
                        }
                    }
                }
            });
        }
    }
}
