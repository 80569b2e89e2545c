/*
 * Tests the profile tab and the screens behind its rows, both logged out and logged in. username
 * reads the current name from the profile API with the login that loginApp returns, and the tests
 * compare screen text with it instead of a fixed value. A fresh MyActivity is created after
 * loginApp so it sees the stored login. Pausing and resuming an existing one makes it show changed
 * profile data.
 */
package com.solrovo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.solrovo.activity.AboutActivity;
import com.solrovo.activity.GoodDetaiActivity;
import com.solrovo.activity.HelpActivity;
import com.solrovo.activity.LoginActivity;
import com.solrovo.activity.MyActivity;
import com.solrovo.activity.MyCollectActivity;
import com.solrovo.activity.MyPublishActivity;
import com.solrovo.activity.OrderActivity;
import com.solrovo.activity.UserInfoActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.json.JsonData;
import com.solrovo.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import static com.solrovo.AccountTest.click;
import static com.solrovo.AccountTest.type;
import static com.solrovo.DetailTest.text;
import static com.solrovo.TestSupport.app;
import static com.solrovo.TestSupport.call;
import static com.solrovo.TestSupport.loginApp;
import static com.solrovo.TestSupport.nextStarted;
import static com.solrovo.TestSupport.publish;
import static com.solrovo.TestSupport.query;
import static com.solrovo.TestSupport.toast;
import static com.solrovo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyTest {

    private static String username(String[] login) {
        // query(login) appends the login's parameters to the profile path.
        return call("api/profile" + query(login), null).optJson("datas").optString("username");
    }

    @Test
    public void myShowsTheProfileWhenLoggedInElseTheLoginButton() {
        MyActivity loggedOut = Robolectric.setupActivity(MyActivity.class);
        // With no stored login, btn_login is visible and tv_login is gone.
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.tv_login).getVisibility());
        click(loggedOut, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The log-out row only toasts when nobody is logged in.
        click(loggedOut, R.id.llayout_08);
        assertEquals("你还未登录", toast());
        String[] login = loginApp();
        MyActivity my = Robolectric.setupActivity(MyActivity.class);
        assertEquals(View.GONE, my.findViewById(R.id.btn_login).getVisibility());
        // The name is filled from the server, so the test waits for it.
        waitFor(() -> username(login).equals(text(my, R.id.tv_login)));
        // Back has to be pressed twice to finish; the first press leaves the activity open.
        my.onBackPressed();
        assertFalse(my.isFinishing());
        my.onBackPressed();
        assertTrue(my.isFinishing());
    }

    @Test
    public void myPublishAndMyCollectListTheUsersMessages() {
        String[] login = loginApp();
        String first = publish(login, "1", "我的一");
        String second = publish(login, "2", "我的二");
        // Only the first message is collected, through a direct API call.
        call("api/message/" + first + "/collect" + query(login), null);
        MyPublishActivity published = Robolectric.setupActivity(MyPublishActivity.class);
        AdapterView<?> list = published.findViewById(R.id.lv_near);
        // The published list shows the newest message first, so the second one is row 0.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("我的二", HomeTest.name(list, 0));
        assertEquals("我发布的信息", text(published, R.id.tv_title));
        Intent detail = HomeTest.clickRow(list, 0, R.id.llayout_root);
        assertEquals(GoodDetaiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second, detail.getStringExtra("id"));
        MyCollectActivity collected = Robolectric.setupActivity(MyCollectActivity.class);
        AdapterView<?> collectList = collected.findViewById(R.id.lv_near);
        // Only the collected message appears in the collect list.
        waitFor(() -> collectList.getAdapter().getCount() == 1);
        assertEquals("我的一", HomeTest.name(collectList, 0));
        assertEquals(first, HomeTest.clickRow(collectList, 0, R.id.llayout_root).getStringExtra("id"));
    }

    @Test
    public void editProfileUploadsTheAvatarAndSavesTheNameThatMyThenShows() throws Exception {
        // External storage is marked as mounted before anything picks a photo.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] login = loginApp();
        // The controller is kept so the same MyActivity can be paused and resumed after the edit.
        ActivityController<MyActivity> myController = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity my = myController.get();
        click(my, R.id.image_go);
        assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        UserInfoActivity edit = Robolectric.setupActivity(UserInfoActivity.class);
        waitFor(() -> username(login).equals(text(edit, R.id.edit_name)));
        // An empty name is rejected locally, before anything is sent.
        type(edit, R.id.edit_name, "");
        click(edit, R.id.btn_login);
        assertEquals("请输入用户名", toast());
        // pickPhoto from PublishTest is given the avatar view and the btn_gelley option.
        PublishTest.pickPhoto(edit, R.id.image_avatar, R.id.btn_gelley);
        type(edit, R.id.edit_name, "小明");
        click(edit, R.id.btn_login);
        waitFor(() -> "保存成功".equals(toast()));
        JsonData profile = call("api/profile" + query(login), null).optJson("datas");
        assertEquals("小明", profile.optString("username"));
        // The saved avatar is stored as a path ending in .jpg.
        assertTrue(profile.optString("avatar").endsWith(".jpg"));
        // Pausing and resuming makes MyActivity reload the profile, which shows the new name and,
        // once the image loads, a BitmapDrawable.
        myController.pause().resume();
        waitFor(() -> "小明".equals(text(my, R.id.tv_login)));
        ImageView avatar = my.findViewById(R.id.image_avatar);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void rowsOpenTheirScreens() {
        MyActivity my = Robolectric.setupActivity(MyActivity.class);
        // The three order rows share OrderActivity and differ only in the title extra; the other
        // screens get no title, so the extra is null.
        int[] rows = {R.id.llayout_01, R.id.llayout_02, R.id.llayout_03, R.id.llayout_04, R.id.llayout_05, R.id.llayout_06, R.id.llayout_07};
        Class<?>[] screens = {MyPublishActivity.class, MyCollectActivity.class, OrderActivity.class, OrderActivity.class,
                OrderActivity.class, HelpActivity.class, AboutActivity.class};
        String[] titles = {null, null, "夺宝订单", "往期回顾", "中奖名单", null, null};
        for (int i = 0; i < rows.length; i++) {
            click(my, rows[i]);
            Intent intent = nextStarted();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
        }
        // OrderActivity shows its title extra and a fixed empty-record text, and image_back
        // finishes it.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class,
                new Intent(app(), OrderActivity.class).putExtra("title", "中奖名单")).setup().get();
        assertEquals("中奖名单", text(orders, R.id.tv_title));
        assertEquals("暂无记录", text(orders, R.id.tv_content));
        click(orders, R.id.image_back);
        assertTrue(orders.isFinishing());
        assertTrue(text(Robolectric.setupActivity(HelpActivity.class), R.id.tv_content).contains("发布"));
        assertEquals("优米 版本 1.0", text(Robolectric.setupActivity(AboutActivity.class), R.id.tv_content));
    }

    @Test
    public void logOutClearsTheLoginAndOpensLogin() {
        loginApp();
        MyActivity my = Robolectric.setupActivity(MyActivity.class);
        // Logging out starts LoginActivity and finishes MyActivity.
        click(my, R.id.llayout_08);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(my.isFinishing());
        // The flag is read with default true, so a removed key would fail this check; it has to be
        // stored as false. Token and uid are read back as empty strings.
        assertFalse(PreferenceHelper.readBoolean(app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true));
        assertEquals("", PreferenceHelper.readString(app(), SPConstants.SHARED_PREFERENCE_NAME, "token"));
        assertEquals("", PreferenceHelper.readString(app(), SPConstants.SHARED_PREFERENCE_NAME, "uid"));
    }
}
