/*
 * Shows a paged, pull-to-refresh list of goods together with a discount popup. onViewCreated sets
 * up the views, the list and the adapter, and it starts the discount request. onViewStateRestored
 * then attaches the reload, refresh and load-more, and item-click listeners. onResume starts the
 * first goods load once per view. loadGoods moves a StateLayout between its loading, content,
 * empty and error views, updates the shared goodsList and page counter, and closes any pending
 * refresh or load-more. onClickGoods opens a goods URL in a fixed shopping app when that app is
 * installed, and in a browser otherwise.
 */
package com.valdalix.shoppingSdk;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fingdo.statelayout.StateLayout;
import com.google.gson.Gson;
import com.valdalix.shoppingSdk.adapter.GoodsItemAdapter;
import com.valdalix.shoppingSdk.bean.Goods;
import com.valdalix.shoppingSdk.bean.GoodsApi;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import holder.StateTag;
import listener.GoodsItemClickListener;
import listener.GoodsRefreshListener;
import listener.GoodsReloadListener;
import transition.StateTransition;

public class ShoppingFragment extends Fragment {

    public StateLayout stateLayout;
    public RefreshLayout refreshLayout;
    public List<Goods> goodsList;
    public GoodsItemAdapter adapter;
    /**
     * Set after the first load in onResume and cleared in onDestroyView, so each recreated view
     * loads once.
     */
    public boolean loaded = false;
    /**
     * Advanced by loadGoods after a refresh that returns items and when a load-more completes; for
     * example, a successful refresh from 1 gives 2, and one finished load-more then gives 3.
     */
    public int page = 1;
    public ShoppingDialog discountDialog;
    /**
     * Kept so that onDestroy, and the next loadGoods call for the goods request, can cancel the
     * pending request.
     */
    public Disposable goodsRequest, discountRequest;
    public RecyclerView recyclerView;

    public void onClickGoods(Goods goods) {
        boolean installed = false;
        // Installation is detected by asking PackageManager for the package's application info;
        // NameNotFoundException leaves installed false.
        try {
            PackageManager pm = requireActivity().getPackageManager();
            pm.getApplicationInfo("com.amazon.mShop.android.shopping", PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (installed) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.amazon.mShop.android.shopping", "com.amazon.mShop.android.home.PublicUrlActivity");
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(goods.getUrl()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(goods.getUrl()));//Url 就是你要打开的地址
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.parse(goods.getUrl()));//Url 就是你要打开的地址
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
    }

    public final void loadGoods(String url, boolean isRefresh, boolean showState) {
        // Cancelling the previous goods request means only the latest request updates the list, so
        // a refresh started during a load-more drops the older response.
        EasyHttp.cancelSubscription(goodsRequest);
        goodsRequest = EasyHttp.get(url).cacheKey(url).cacheTime(30L).execute(new CallBack() {
            // Set in onSuccess and read in onCompleted, which runs after it, to tell the refresh
            // layout whether more pages follow.
            boolean hasNoMore;

            @Override
            public void onStart() {
                if (showState) {
                    // show the loading view
                    if (stateLayout.loadingView.getParent() == null) {
                        stateLayout.addView(stateLayout.loadingView);
                    }
                    ((StateTag) stateLayout.loadingView.getTag()).textView.setVisibility(View.VISIBLE);
                    StateTransition.switchView(stateLayout.useAnimation, stateLayout.animDuration,
                            stateLayout.currentShowingView, stateLayout.loadingView);
                    stateLayout.currentShowingView = stateLayout.loadingView;
                }
            }

            @Override
            public void onCompleted() {
                // Switches to content only if onSuccess has not already moved to the content or
                // empty view.
                if (showState && stateLayout.currentShowingView == stateLayout.loadingView) {
                    // show the content view
                    StateTransition.switchView(stateLayout.useAnimation, stateLayout.animDuration,
                            stateLayout.currentShowingView, stateLayout.contentView);
                    stateLayout.currentShowingView = stateLayout.contentView;
                }
                // Closes the pending operation with no delay, marked as successful, and passes the
                // no-more flag from onSuccess.
                if (isRefresh && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh(0, true, hasNoMore);
                }
                if (!isRefresh && refreshLayout.isLoading()) {
                    page++;
                    refreshLayout.finishLoadMore(0, true, hasNoMore);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (showState) {
                    // show the error view
                    if (stateLayout.errorView.getParent() == null) {
                        stateLayout.addView(stateLayout.errorView);
                    }
                    StateTransition.switchView(stateLayout.useAnimation, stateLayout.animDuration,
                            stateLayout.currentShowingView, stateLayout.errorView);
                    stateLayout.currentShowingView = stateLayout.errorView;
                } else {
                    // When the StateLayout is not in use, an error shows only as a short toast.
                    Toast.makeText(requireContext(), R.string.valdalix_shopping_load_fail, Toast.LENGTH_SHORT).show();
                }

                // A pending refresh or load-more is closed as failed so that its indicator stops.
                if (isRefresh && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh(false);
                }
                if (!isRefresh && refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(Object o) {
                CacheResult<String> result = (CacheResult<String>) o;
                Gson gson = new Gson();
                GoodsApi data = null;
                try {
                    data = gson.fromJson(result.data, GoodsApi.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (showState) {
                    // A response is usable only if it parsed, has a non-empty result and has code
                    // 0; the same test picks the content or empty view and sets hasNoMore below.
                    if (data != null && data.getResult() != null && data.getResult().size() != 0 && data.getCode() == 0) {
                        // show the content view
                        StateTransition.switchView(stateLayout.useAnimation, stateLayout.animDuration,
                                stateLayout.currentShowingView, stateLayout.contentView);
                        stateLayout.currentShowingView = stateLayout.contentView;
                    } else {
                        // show the empty view
                        if (stateLayout.emptyView.getParent() == null) {
                            stateLayout.addView(stateLayout.emptyView);
                        }
                        StateTransition.switchView(stateLayout.useAnimation, stateLayout.animDuration,
                                stateLayout.currentShowingView, stateLayout.emptyView);
                        stateLayout.currentShowingView = stateLayout.emptyView;
                    }
                }
                if (isRefresh) {
                    if (data != null && data.getResult() != null && data.getResult().size() != 0 && data.getCode() == 0) {
                        page++;
                        hasNoMore = false;
                        // A refresh replaces the whole list and redraws every row.
                        goodsList.clear();
                        goodsList.addAll(data.getResult());
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty or failed refresh keeps the old rows and reports that no more
                        // pages follow.
                        hasNoMore = true;
                    }
                } else {
                    if (data != null && data.getResult() != null && data.getResult().size() != 0 && data.getCode() == 0) {
                        hasNoMore = false;
                        // New rows are reported as a range; for example, with 20 rows and 10 new
                        // ones the call is notifyItemRangeInserted(20, 10).
                        int pos = goodsList.size();
                        goodsList.addAll(data.getResult());
                        adapter.notifyItemRangeInserted(pos, goodsList.size() - pos);
                    } else {
                        hasNoMore = true;
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout._valdalix_fragment_shopping, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled so that their callbacks do not run after the fragment is
        // destroyed.
        EasyHttp.cancelSubscription(goodsRequest);
        EasyHttp.cancelSubscription(discountRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes onResume load again once a new view is created.
        loaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            // The page number is appended directly to the URL: page 1 gives ".../goods1". A
            // recreated view has an empty list, so it starts again from page 1.
            page = 1;
            loadGoods("https://www.mall.example/shoppingMall/json/amazon/goods" + page, true, true);
            loaded = true;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stateLayout = view.findViewById(R.id.state_layout);

        refreshLayout = view.findViewById(R.id.refreshLayout);

        recyclerView = view.findViewById(R.id.rv);
        requireContext();
        // Each new view gets a fresh list and adapter, so rows from an earlier view are not
        // carried over.
        goodsList = new ArrayList<>();
        adapter = new GoodsItemAdapter(getActivity(), goodsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Runs on every view creation and is cached under its own URL; DiscountCallback reuses
        // discountDialog when it already exists.
        discountRequest = EasyHttp.get("https://www.mall.example/shoppingMall/json/Discounts").cacheKey("https://www.mall.example/shoppingMall/json/Discounts").cacheTime(30L).execute(new DiscountCallback(this));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // onViewCreated has already run by this point, so the state layout, refresh layout and
        // adapter these listeners use are set.
        stateLayout.setRefreshListener(new GoodsReloadListener(this));

        refreshLayout.setOnRefreshLoadMoreListener(new GoodsRefreshListener(this));

        adapter.clickListener = new GoodsItemClickListener(this);
    }
}
