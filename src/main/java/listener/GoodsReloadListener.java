package listener;

import com.fingdo.statelayout.StateLayout;
import com.valdalix.shoppingSdk.ShoppingFragment;

/**
 * A tap on the empty or error view loads the first goods page again, showing the loading view.
 */
public class GoodsReloadListener implements StateLayout.OnViewRefreshListener {
    public final ShoppingFragment fragment;

    public GoodsReloadListener(ShoppingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void refreshClick() {
        fragment.page = 1;
        fragment.loadGoods("https://www.mall.example/shoppingMall/json/amazon/goods" + fragment.page, true, true);
    }
}
