/*
 * Covers the home tab host and the screens reached from it: the main page with banner, new goods
 * and categories, location, search, category lists, the near list and the goods grid. The
 * CityGeocoder shadow replaces Geocoder.getFromLocation, so a test chooses the city that a
 * location fix resolves to by setting its static city before the lookup runs. clickRow and name
 * read rows straight from an adapter instead of from what the list has laid out. Tests set up
 * server data with publish and compare screens with direct API calls.
 */
package com.solrovo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrovo.activity.GoodDetaiActivity;
import com.solrovo.activity.GoodsActivity;
import com.solrovo.activity.HomeActivity;
import com.solrovo.activity.ListActivity;
import com.solrovo.activity.MainActivity;
import com.solrovo.activity.NearActivity;
import com.solrovo.activity.SearchListActivity;
import com.solrovo.contants.Constant;
import com.solrovo.eneity.GoodsEneity;
import com.solrovo.weiget.DotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static android.os.Looper.getMainLooper;
import static com.solrovo.TestSupport.app;
import static com.solrovo.TestSupport.call;
import static com.solrovo.TestSupport.loginApp;
import static com.solrovo.TestSupport.newPhone;
import static com.solrovo.TestSupport.nextStarted;
import static com.solrovo.TestSupport.publish;
import static com.solrovo.TestSupport.toast;
import static com.solrovo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.CityGeocoder.class)
public class HomeTest {

    /** Geocoder's answer here: an address in the city that the test sets. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Read on each lookup, so changing it between location starts changes the next result.
         */
        static String city;

        /**
         * Ignores the coordinates and maxResults and returns a single Locale.CHINA address whose
         * locality is the current city.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    /** Clicks the root of row position, as the list shows it. */
    static Intent clickRow(AdapterView<?> list, int position, int rootId) {
        // getView with a null convertView inflates a fresh row for the position, so the click
        // works even for a row the list never laid out; the intent the click started is returned.
        list.getAdapter().getView(position, null, list).findViewById(rootId).performClick();
        return nextStarted();
    }

    /**
     * Assumes every item in the adapter is a GoodsEneity.
     */
    static String name(AdapterView<?> list, int position) {
        return ((GoodsEneity) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void radioButtonsSwitchTheFiveTabsUnderAThemeColouredStatusBar() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        TabHost tabHost = home.getTabHost();
        // The host starts on the main tab.
        assertEquals(HomeActivity.TAB_MAIN, tabHost.getCurrentTabTag());
        // The buttons are clicked in this order and end on main, so every click moves to a
        // different tab.
        int[] buttons = {R.id.home_tab_near, R.id.home_tab_goods, R.id.home_tab_publish, R.id.home_tab_my, R.id.home_tab_main};
        String[] tabs = {HomeActivity.TAB_NEAR, HomeActivity.TAB_GOODS, HomeActivity.TAB_PUBLISH, HomeActivity.TAB_MY, HomeActivity.TAB_MAIN};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(tabs[i], tabHost.getCurrentTabTag());
        }
        // The status-bar tint is taken to be the last child of the decor view, and it must be
        // visible and filled with theme_color.
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, tint.getVisibility());
        assertEquals(home.getResources().getColor(R.color.theme_color), ((ColorDrawable) tint.getBackground()).getColor());
    }

    @Test
    public void homeRefreshesBannerGoodsCategoriesAndNewGoodsThenRowsOpenTheirScreens() {
        String[] login = loginApp();
        // newPhone gives a unique suffix, so this title can't match an older message.
        String title = "首页" + newPhone();
        String msgId = publish(login, "1", title);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AdapterView<?> goods = main.findViewById(R.id.list_pin);
        AdapterView<?> categories = main.findViewById(R.id.list_class);
        TextView firstSlot = main.findViewById(R.id.tv_01);
        // Waiting for the first new-goods slot to be filled is the signal that the initial refresh
        // has got that far.
        waitFor(() -> firstSlot.getText().length() > 0);
        assertFalse(((PtrFrameLayout) main.findViewById(R.id.ptr_view)).isRefreshing());
        // The newest message is row 0 of the goods list.
        assertEquals(title, name(goods, 0));
        assertEquals(3, categories.getAdapter().getCount());
        DotView dots = main.findViewById(R.id.slider_banner_indicator);
        // Two banner pages; advancing the looper clock by 3 seconds moves the indicator from page
        // 0 to page 1.
        assertEquals(2, dots.getTotal());
        assertEquals(0, dots.getCurrentIndex());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, dots.getCurrentIndex());

        // Pull to refresh reloads the goods: one more published message gives exactly one more
        // row, and the categories stay at 3 without being appended again.
        int count = goods.getAdapter().getCount();
        publish(login, "1", title + "新");
        ((PtrFrameLayout) main.findViewById(R.id.ptr_view)).autoRefresh();
        waitFor(() -> goods.getAdapter().getCount() == count + 1);
        waitFor(() -> !((PtrFrameLayout) main.findViewById(R.id.ptr_view)).isRefreshing());
        assertEquals(count + 1, goods.getAdapter().getCount());
        assertEquals(3, categories.getAdapter().getCount());

        // The first new-goods slot opens a message whose title, read from the API, equals the
        // slot's text.
        main.findViewById(R.id.rlayout_newgoods_one).performClick();
        String slotId = nextStarted().getStringExtra("id");
        assertEquals(firstSlot.getText().toString(), call("api/message/" + slotId, null).optJson("datas").optString("title"));
        // The earlier message is now row 1, because the second one took row 0.
        Intent detail = clickRow(goods, 1, R.id.rlayout_newgoods_one);
        assertEquals(GoodDetaiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(msgId, detail.getStringExtra("id"));
        // Category rows pass their id and title as extras.
        Intent list = clickRow(categories, 0, R.id.llayout_root);
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("id"));
        assertEquals("手机数码", list.getStringExtra("title"));
    }

    @Test
    public void aFailedStepEndsTheRefreshAndStopsTheChain() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each request step fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PtrFrameLayout ptr = main.findViewById(R.id.ptr_view);
        // Half a second after create, the refresh is still showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ptr.isRefreshing());
        // The failure ends the refresh, and the categories adapter is still empty because the
        // chain stopped before the categories were loaded.
        waitFor(() -> !ptr.isRefreshing());
        assertEquals(0, ((AdapterView<?>) main.findViewById(R.id.list_class)).getAdapter().getCount());
    }

    @Test
    public void aLocationFixSetsTheTrimmedCityAndTheCoordinates() {
        // The permission is granted and the fix is simulated before the activity is created, so
        // the first location start has a fix to report.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.8206);
        fix.setLongitude(117.2272);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        CityGeocoder.city = "合肥市";
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView label = main.findViewById(R.id.tv_location);
        // Worked cases: three characters lose the last one, six characters show the first two plus
        // "...", and two characters stay as they are.
        waitFor(() -> "合肥".equals(label.getText().toString()));
        // The coordinates are stored as strings rounded to two decimals: 31.8206 gives 31.82 and
        // 117.2272 gives 117.23.
        assertEquals("31.82", Constant.latitude);
        assertEquals("117.23", Constant.longitude);
        CityGeocoder.city = "乌鲁木齐地区";
        // Restarting the location client runs another lookup with the new city.
        main.mLocationClient.start();
        waitFor(() -> "乌鲁...".equals(label.getText().toString()));
        CityGeocoder.city = "香港";
        main.mLocationClient.start();
        waitFor(() -> "香港".equals(label.getText().toString()));
    }

    @Test
    public void searchNeedsTextThenListsTheMatches() {
        // The search word has a space and a unique suffix, so exactly one message matches.
        String word = "搜 索" + newPhone();
        publish(loginApp(), "2", "二手" + word);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_search).performClick();
        // An empty search toasts and starts nothing.
        assertEquals("请输入搜索内容", toast());
        EditText search = main.findViewById(R.id.edit_search);
        search.setText(word);
        main.findViewById(R.id.tv_search).performClick();
        Intent intent = nextStarted();
        assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
        // Searching starts SearchListActivity and clears the field.
        assertEquals("", search.getText().toString());
        // The started intent is replayed into SearchListActivity so the results screen gets the
        // same extras.
        SearchListActivity results = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        assertEquals("搜索结果", ((TextView) results.findViewById(R.id.tv_title)).getText().toString());
        AdapterView<?> list = results.findViewById(R.id.lv_near);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("二手" + word, name(list, 0));
    }

    @Test
    public void categoryListShowsThatCategoryOnly() {
        String title = "车" + newPhone();
        String msgId = publish(loginApp(), "3", title);
        Intent intent = new Intent(app(), ListActivity.class).putExtra("id", "3").putExtra("title", "二手车");
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        assertEquals("二手车", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_back).getVisibility());
        AdapterView<?> list = activity.findViewById(R.id.lv_near);
        // The expected count comes from the API's catId=3 list, so other messages in that category
        // don't break the test; the newest is row 0.
        int inCategory = call("api/message?catId=3", null).optJson("datas").length();
        waitFor(() -> list.getAdapter().getCount() == inCategory);
        assertEquals(title, name(list, 0));
        assertEquals(msgId, clickRow(list, 0, R.id.llayout_root).getStringExtra("id"));
    }

    @Test
    public void nearListsEveryMessageAndBackTwiceExits() {
        String title = "附近" + newPhone();
        publish(loginApp(), "2", title);
        NearActivity near = Robolectric.setupActivity(NearActivity.class);
        AdapterView<?> list = near.findViewById(R.id.lv_near);
        // An empty catId asks the API for every message, which the near list must match.
        int all = call("api/message?catId=", null).optJson("datas").length();
        waitFor(() -> list.getAdapter().getCount() == all);
        assertEquals(title, name(list, 0));
        // The first back press only toasts; the second one finishes the activity and kills the
        // process, which ShadowProcess records.
        near.onBackPressed();
        assertEquals("再按一次退出应用！", toast());
        assertFalse(near.isFinishing());
        near.onBackPressed();
        assertTrue(near.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void goodsTabCategoriesOpenTheirLists() {
        GoodsActivity goods = Robolectric.setupActivity(GoodsActivity.class);
        AdapterView<?> grid = goods.findViewById(R.id.list_class);
        // Category rows arrive from the server, so the test waits for all 3.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Row 1 is the second category, with id "2".
        Intent list = clickRow(grid, 1, R.id.llayout_root);
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2", list.getStringExtra("id"));
        assertEquals("房屋租售", list.getStringExtra("title"));
        // nextStarted returns null here, so the row click started exactly one activity.
        assertNull(nextStarted());
    }
}
