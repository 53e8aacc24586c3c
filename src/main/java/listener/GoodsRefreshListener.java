package listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.valdalix.shoppingSdk.ShoppingFragment;

/**
 * Pull-to-refresh and load-more on the goods list, without the state views; the refresh and
 * load-more indicators show the progress.
 */
public class GoodsRefreshListener implements OnRefreshLoadMoreListener {
    public final ShoppingFragment fragment;

    public GoodsRefreshListener(ShoppingFragment fragment) {
        this.fragment = fragment;
    }

    /** Reloads from the first page. */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        fragment.page = 1;
        fragment.loadGoods("https://www.mall.example/shoppingMall/json/amazon/goods" + fragment.page, true, false);
    }

    /** Appends the next page; loadGoods advances page when it completes. */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        fragment.loadGoods("https://www.mall.example/shoppingMall/json/amazon/goods" + fragment.page, false, false);
    }
}
