/*
 * Popup attached to an anchor view that shows ControllerItem entries in a vertical RecyclerView.
 * The items come from the constructor or setmList(); onCreate() builds the ControllerDialogAdapter
 * from them and connects its clicks to an ItemSelectAdapterListener holding this dialog. The
 * listener given to setSelectItemListener() is read later by ControllerItemRunnable.
 */
package com.valdalix.truckelves.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdalix.truckelves.R;
import com.valdalix.truckelves.ui.setting.moreSettings.adapter.ControllerDialogAdapter;
import com.lxj.xpopup.core.AttachPopupView;

import java.util.List;

import model.ControllerItem;

public class SelectListDialog extends AttachPopupView {
    public List<ControllerItem> items;
    public ControllerDialogAdapter adapter;

    /**
     * Leaves items null; setmList() must supply a list before onCreate() runs, or the adapter is
     * built with null.
     */
    public SelectListDialog(Context context) {
        super(context);
    }

    public SelectListDialog(@NonNull Context context, List<ControllerItem> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.select_dialog;
    }

    /**
     * Declares no methods; ControllerItemRunnable only reads the field that holds it.
     */
    public interface OnItemSelectListener{
    }

    @Override
    public void beforeShow() {
        super.beforeShow();

    }



    public OnItemSelectListener itemSelectListener;

    @Override
    public void onCreate() {
        RecyclerView recyclerView = findViewById(R.id.recycle);
        // The adapter exists only from onCreate() on, so setmList before that just stores the list.
        adapter = new ControllerDialogAdapter(items, getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Gives the adapter a link back to this dialog, through which itemSelectListener is
        // reached later.
        adapter.itemListener = new ItemSelectAdapterListener(this);
    }

    public void setSelectItemListener(OnItemSelectListener itemSelectListener){
        this.itemSelectListener = itemSelectListener;
    }

    public void setmList(List<ControllerItem> list) {
        this.items = list;
        // Before onCreate() has run there is no adapter yet. The list is then picked up when onCreate() creates
        // it.
        if(adapter!=null){
            adapter.items = list;
            // A full refresh because the whole list is replaced; e.g. swapping a 5-item list for a
            // 3-item one removes rows as well as rebinding them.
            adapter.notifyDataSetChanged();
        }
    }
}
