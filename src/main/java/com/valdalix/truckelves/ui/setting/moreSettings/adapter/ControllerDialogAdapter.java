/*
 * Lists ControllerItem entries as text rows with a 30 dp icon on the left, drawn as selected when
 * the item's selected flag is set. Clicking a row works through the owning SelectListDialog. Its
 * item list is rewritten so that only the clicked position is selected, the dialog's adapter is
 * pointed at that list and redrawn, and the dialog is dismissed with a ControllerItemRunnable that
 * carries the position. itemListener must be an ItemSelectAdapterListener and must be set before
 * rows are created, because each view holder captures it at construction.
 */
package com.valdalix.truckelves.ui.setting.moreSettings.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.dialog.SelectListDialog;
import com.valdalix.truckelves.dialog.ItemSelectAdapterListener;
import com.valdalix.truckelves.dialog.ControllerItemRunnable;
import com.lxj.xpopup.core.BasePopupView;

import java.util.List;

import model.ControllerItem;

import util.DensityUtils;

public class ControllerDialogAdapter extends RecyclerView.Adapter {
    public List<ControllerItem> items;
    public ItemClickListener itemListener;
    public final Context context;

    public ControllerDialogAdapter(List<ControllerItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ControllerViewHolder controllerViewHolder = (ControllerViewHolder) holder;
        controllerViewHolder.textView.setText(items.get(position).name);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 30 dp
        // square first; a freshly loaded drawable has empty bounds.
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), items.get(position).iconRes, null);

        drawable.setBounds(0, 0, DensityUtils.dpToPx(context, 30), DensityUtils.dpToPx(context, 30));
        controllerViewHolder.textView.setCompoundDrawables(drawable, null, null, null);

        controllerViewHolder.textView.setSelected(items.get(position).selected);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemNode = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_controller, parent, false);
        return new ControllerViewHolder(itemNode, itemListener);
    }

    public static class ControllerViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ControllerViewHolder(@NonNull View itemView, ItemClickListener listener) {
            super(itemView);
            textView = itemView.findViewById(R.id.option_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the row is no longer bound to an adapter position. A null
                    // listener comes from holders created before itemListener was set, and it
                    // makes the click do nothing.
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        ItemSelectAdapterListener selectListener = (ItemSelectAdapterListener) listener;
                        // mark only the clicked entry as selected
                        for (int i = 0; i < selectListener.dialog.items.size(); i++) {
                            selectListener.dialog.items.get(i).selected = i == position;
                        }
                        SelectListDialog dialog = selectListener.dialog;
                        ControllerDialogAdapter adapter = dialog.adapter;
                        adapter.items = dialog.items;
                        adapter.notifyDataSetChanged();
                        BasePopupView popupView = selectListener.dialog;
                        // The runnable is set before dismiss() so that it is in place, holding the
                        // clicked position, when the popup closes.
                        popupView.dismissWithRunnable = new ControllerItemRunnable(selectListener, position);
                        popupView.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Marker type with no methods. The click handler casts it to ItemSelectAdapterListener, so any
     * other implementation throws ClassCastException.
     */
    public interface ItemClickListener {
    }
}
