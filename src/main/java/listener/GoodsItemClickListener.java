package listener;

import com.valdalix.shoppingSdk.ShoppingFragment;
import com.valdalix.shoppingSdk.adapter.GoodsItemAdapter;

/**
 * The goods list click listener; the holder casts to it and opens the tapped goods through
 * fragment.
 */
public class GoodsItemClickListener implements GoodsItemAdapter.OnItemClickListener {
    public final ShoppingFragment fragment;

    public GoodsItemClickListener(ShoppingFragment fragment) {
        this.fragment = fragment;
    }
}
