/*
 * Runs the shop tab of MainActivity against the data server and checks the goods list, the
 * loading/content/empty/error views, paging, the discount popup and the links the shop opens.
 * openShop builds the activity and picks the shop tab. until alternates main-looper idling with
 * real waits, because HTTP replies arrive on other threads while images and animations run on the
 * looper. The tests read the fragment's fields (goodsList, page, stateLayout, adapter) directly.
 * The network tests start the server themselves and steer it through its static delayMillis and
 * answers fields and the http.hostOverride property.
 */
package com.valdalix.shoppingSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.valdalix.shoppingSdk.adapter.GoodsItemAdapter;
import com.valdalix.shoppingSdk.bean.Goods;
import com.valdalix.truckelves.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import testsupport.DataServer;
import testsupport.Phone;

@RunWith(RobolectricTestRunner.class)
public class ShoppingFragmentTest {
    /**
     * Path prefix of the goods pages, used as the key when a test replaces one answer.
     */
    static final String MALL = "/www.mall.example/shoppingMall/";
    MainActivity activity;

    @After
    public void tearDown() {
        // Glide's shared state is torn down after each test, so it does not leak into the next.
        Glide.tearDown();
    }

    /** Starts the app on the home tab, then chooses the shopping tab. */
    ShoppingFragment openShop() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle(1000);
        // The shop fragment already exists, but it is only CREATED until its tab is chosen.
        assertEquals(Lifecycle.State.CREATED, activity.shoppingFragment.getLifecycle().getCurrentState());
        activity.bottomNavigation.findViewById(com.valdalix.truckelves.R.id.navigation_shopping).performClick();
        Phone.idle(10);
        return activity.shoppingFragment;
    }

    /** Runs the main looper (animations too) and waits for the HTTP threads until done holds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds, then a final idle and an assertion, so a condition that never holds
        // fails the test rather than hanging it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Phone.idle(100);
            Phone.settle(50);
        }
        Phone.idle(1000);
        assertTrue(done.getAsBoolean());
    }

    /**
     * getChildAt counts laid-out child views, not adapter positions, so i must be an item that is
     * currently on screen.
     */
    static String row(ShoppingFragment f, int i, int id) {
        return ((TextView) f.recyclerView.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * stateLayout must show only state: it is the current view and is visible, and every other
     * state view is either not attached or GONE.
     */
    static void assertShows(ShoppingFragment f, View state) {
        assertEquals(state, f.stateLayout.currentShowingView);
        assertEquals(View.VISIBLE, state.getVisibility());
        for (View other : new View[]{f.stateLayout.contentView, f.stateLayout.emptyView, f.stateLayout.errorView, f.stateLayout.loadingView}) {
            assertTrue(other == state || other.getParent() == null || other.getVisibility() == View.GONE);
        }
    }

    @Test
    public void shopListsGoodsShowsDiscountAndOpensAmazon() throws Exception {
        Phone.ready();
        DataServer.start();
        // Holds the first reply back, so the loading view is still showing when it is checked.
        DataServer.delayMillis = 1000;
        ShoppingFragment f = openShop();
        assertShows(f, f.stateLayout.loadingView);

        DataServer.delayMillis = 0;
        // Waits for the five goods of page 1 and for the discount popup to be on screen.
        until(() -> f.goodsList.size() == 5 && f.discountDialog != null && f.discountDialog.isShow());
        assertShows(f, f.stateLayout.contentView);
        // the goods' pictures come from the data server too, in place of the placeholder
        until(() -> shadowOf(((ImageView) f.recyclerView.getChildAt(0).findViewById(R.id.iv_goods)).getDrawable()).getCreatedFromResId() <= 0);
        assertEquals("Light and sound module", row(f, 0, R.id.tv_title));
        assertEquals("$59.99", row(f, 0, R.id.tv_price));
        assertEquals("$15.6", row(f, 1, R.id.tv_price));
        assertEquals("310 sold", row(f, 1, R.id.tv_payment));

        // the discount popup: its picture opens the discounted goods, the close button dismisses it
        ImageView picture = activity.findViewById(R.id.iv_src);
        // The popup's picture has already been loaded.
        assertNotNull(picture.getDrawable());
        picture.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.amazon.example/dp/B0TRUCK002", browser.getDataString());
        activity.findViewById(R.id.iv_close).performClick();
        // After close, the popup's views are no longer found in the activity.
        assertNull(activity.findViewById(R.id.iv_src));

        // an item opens in the browser, or in the Amazon app once it is installed
        f.recyclerView.getChildAt(0).performClick();
        browser = shadowOf(activity).getNextStartedActivity();
        // With no shopping app installed, the item opens as a browsable intent.
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://www.amazon.example/dp/B0TRUCK001", browser.getDataString());
        PackageInfo amazon = new PackageInfo();
        amazon.packageName = "com.amazon.mShop.android.shopping";
        // Once the shadow package manager has a package of that name, the next click targets that
        // app's component with the same URL.
        shadowOf(activity.getPackageManager()).installPackage(amazon);
        f.recyclerView.getChildAt(2).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.mShop.android.home.PublicUrlActivity", app.getComponent().getClassName());
        assertEquals("https://www.amazon.example/dp/B0TRUCK003", app.getDataString());
        // a tap while the list is being updated opens nothing
        f.adapter.notifyDataSetChanged();
        f.recyclerView.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadMoreAppendsPagesUntilOneIsEmptySaysSoAndRefreshStartsOver() throws Exception {
        Phone.ready();
        DataServer.start();
        ShoppingFragment f = openShop();
        until(() -> f.goodsList.size() == 5);
        // page holds the next page to request: 2 once page 1 has loaded.
        assertEquals(2, f.page);

        f.recyclerView.scrollToPosition(4);
        // autoLoadMore returning true means a load-more has started; the scroll first brings the
        // last item into view.
        assertTrue(f.refreshLayout.autoLoadMore());
        // Page 2 adds three goods: 5 + 3 = 8.
        until(() -> f.goodsList.size() == 8 && !f.refreshLayout.isLoading());
        assertEquals(3, f.page);
        assertEquals("Light and sound module", f.goodsList.get(0).getName());
        assertEquals("Smoke generator", f.goodsList.get(5).getName());
        assertEquals(8, f.adapter.getItemCount());

        // page 3 is empty: nothing added, and no more loading after it
        f.recyclerView.scrollToPosition(7);
        assertTrue(f.refreshLayout.autoLoadMore());
        // page still moves on to 4 even though page 3 returned no goods.
        until(() -> f.page == 4 && !f.refreshLayout.isLoading());
        assertEquals(8, f.goodsList.size());
        // false: once no-more-data is set, further loads are refused.
        assertFalse(f.refreshLayout.autoLoadMore());
        assertEquals("No More Data", ((TextView) f.refreshLayout.getRefreshFooter().getView()
                .findViewById(R.id.srl_classics_title)).getText().toString());

        // pull to refresh: page 1 replaces the list, and loading more works again
        assertTrue(f.refreshLayout.autoRefresh());
        until(() -> f.goodsList.size() == 5 && !f.refreshLayout.isRefreshing());
        // Refresh starts again from page 1, so page is back to 2.
        assertEquals(2, f.page);
        f.recyclerView.scrollToPosition(4);
        assertTrue(f.refreshLayout.autoLoadMore());
        until(() -> f.goodsList.size() == 8 && !f.refreshLayout.isLoading());

        // the view is destroyed and made again: its empty list starts over from page 1
        activity.fragmentManager.beginTransaction().detach(f).commitNow();
        activity.fragmentManager.beginTransaction().attach(f).commitNow();
        until(() -> f.goodsList.size() == 5);
        assertEquals("Light and sound module", f.goodsList.get(0).getName());
        assertEquals(2, f.page);
    }

    @Test
    public void unreachableServerShowsErrorAndFailedPageShowsEmpty() throws Exception {
        Phone.ready();
        DataServer.start();
        // With http.hostOverride pointing at port 1 on loopback, the first load ends on the error
        // view, as the next line waits for.
        System.setProperty("http.hostOverride", "127.0.0.1:1");
        ShoppingFragment f = openShop();
        until(() -> f.stateLayout.currentShowingView == f.stateLayout.errorView);
        assertShows(f, f.stateLayout.errorView);

        // server back, but its page has a failure code: tapping the error view reloads, then empty
        DataServer.start();
        // A reply with code 2 and one item: that item is not listed, and the empty view is shown.
        DataServer.answers.put(MALL + "json/amazon/goods1", "{\"code\":2,\"msg\":\"closed\",\"result\":"
                + "[{\"name\":\"Hidden\",\"imgs\":[\"x\"],\"currency\":\"$\"}]}");
        f.stateLayout.errorView.performClick();
        assertShows(f, f.stateLayout.loadingView);
        until(() -> f.stateLayout.currentShowingView != f.stateLayout.loadingView);
        assertShows(f, f.stateLayout.emptyView);
        assertEquals(0, f.goodsList.size());
        // page stays 1, so the failed page is requested again next time.
        assertEquals(1, f.page);
    }

    @Test
    public void priceShowsCurrencyWithSmallerDecimalsAndDiscountWhenSellOff() {
        Phone.ready();
        Gson gson = new Gson();
        Goods[] goods = gson.fromJson("[{price:12.0,sellOff:0,quantitySold:95},{price:59.99,sellOff:0.0,discountPrice:50},"
                + "{price:19.5,sellOff:0.2,discountPrice:15.6},{price:1234.5,sellOff:0,discountPrice:1}]", Goods[].class);
        for (Goods g : goods) {
            g.setCurrency("$");
            g.setImgs(Arrays.asList("https://www.mall.example/shoppingMall/img/placeholder.png"));
        }
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        GoodsItemAdapter adapter = new GoodsItemAdapter(context, new ArrayList<>(Arrays.asList(goods)));
        // Expected texts: a whole price drops ".0" ($12); sellOff 0.2 shows discountPrice ($15.6,
        // not 19.5); sellOff 0 or 0.0 ignores discountPrice ($59.99, $1,234.5); thousands take a
        // comma.
        String[] shown = {"$12", "$59.99", "$15.6", "$1,234.5"};
        for (int i = 0; i < goods.length; i++) {
            // A new holder for each item, inflated against a plain FrameLayout parent.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            CharSequence price = ((GoodsItemAdapter.GoodsViewHolder) holder).priceText.getText();
            assertEquals(shown[i], price.toString());
            int dot = shown[i].indexOf('.');
            RelativeSizeSpan[] spans = price instanceof Spanned
                    ? ((Spanned) price).getSpans(0, price.length(), RelativeSizeSpan.class) : new RelativeSizeSpan[0];
            // From the dot to the end the text is shrunk to 0.8; a price without a dot carries no
            // span at all.
            assertEquals(dot < 0 ? 0 : 1, spans.length);
            if (dot >= 0) {
                assertEquals(0.8f, spans[0].getSizeChange(), 0f);
                assertEquals(dot, ((Spanned) price).getSpanStart(spans[0]));
                assertEquals(price.length(), ((Spanned) price).getSpanEnd(spans[0]));
            }
            // quantitySold is given only for the first goods, and shows as "<n> sold".
            if (i == 0) {
                assertEquals("95 sold", ((GoodsItemAdapter.GoodsViewHolder) holder).paymentText.getText().toString());
            }
        }
    }
}
