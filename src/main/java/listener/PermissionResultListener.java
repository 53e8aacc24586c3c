package listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdalix.shoppingSdk.ShoppingFragment;

/**
 * Pull-to-refresh on the goods list: reloads from the first page without the state views; the
 * refresh indicator shows the progress.
 */
public class PermissionResultListener implements OnRefreshListener {
    public final ShoppingFragment fragment;

    public PermissionResultListener(ShoppingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        fragment.page = 1;
        fragment.loadGoods("https://www.mall.example/shoppingMall/json/amazon/goods" + fragment.page, true, false);
    }
}
