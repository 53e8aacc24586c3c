/*
 * Binds a list of LightItem rows, each showing a name with a leading icon and a GTRadioGroup
 * preset by tag to the item's value. A check change in any row reaches the OnItemCheckListener
 * through RadioCheckListener, together with that row's adapter position and checked tag.
 */
package com.valdalix.truckelves.ui.light.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.customView.GTRadioGroup;

import light.LightItem;

import java.util.List;

public class LightAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Holds the caller's list itself rather than a copy, so changes to that list show up once the
     * adapter is notified.
     */
    public List<LightItem> items;
    /**
     * This is read only when a ViewHolder is created, so it must be set before rows are inflated;
     * holders built earlier keep the listener they were given, even if that was null.
     */
    public OnItemCheckListener listener;

    public LightAdapter(Context context, List<LightItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolder holder = ((ViewHolder) viewHolder);
        holder.textView.setText(items.get(i).name);
        // The icon is loaded through the adapter's context and placed left of the text at its
        // intrinsic size.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(items.get(i).iconRes), null, null, null);
        holder.radioGroup.checkByTag(items.get(i).value);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_light, viewGroup, false);
        return new ViewHolder(convertView, listener);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public GTRadioGroup radioGroup;

        public ViewHolder(View itemView, final OnItemCheckListener listener) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv);
            radioGroup = itemView.findViewById(R.id.rg);
            radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this, listener));
        }
    }

    public interface OnItemCheckListener {
        void onItemChecked(int position, int tag);
    }
}
