/*
 * Exercises the message detail and complaint screens against messages each test publishes itself,
 * checking shown fields, the collect toggle, complaint submission and the intents the contact rows
 * start. open starts GoodDetaiActivity with the message id in the "id" extra and blocks until the
 * name field is filled. That fill is taken as the sign that the detail reply has been bound, and
 * every later assertion relies on the wait. text reads any TextView, including an EditText, and
 * MyTest reuses it.
 */
package com.solrovo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovo.activity.CompaintActivity;
import com.solrovo.activity.GoodDetaiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static com.solrovo.TestSupport.app;
import static com.solrovo.TestSupport.call;
import static com.solrovo.TestSupport.encode;
import static com.solrovo.TestSupport.loginApp;
import static com.solrovo.TestSupport.nextStarted;
import static com.solrovo.TestSupport.publish;
import static com.solrovo.TestSupport.query;
import static com.solrovo.TestSupport.toast;
import static com.solrovo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    private static GoodDetaiActivity open(String msgId) {
        Intent intent = new Intent(app(), GoodDetaiActivity.class).putExtra("id", msgId);
        GoodDetaiActivity detail = Robolectric.buildActivity(GoodDetaiActivity.class, intent).setup().get();
        // tv_shop_name stays empty until the detail reply is shown, so a non-empty name marks the
        // load as done.
        waitFor(() -> text(detail, R.id.tv_shop_name).length() > 0);
        return detail;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheMessage() {
        // The address, selling-point and content texts are those that publish sends for this title
        // and category "1".
        GoodDetaiActivity detail = open(publish(loginApp(), "1", "旧手机"));
        assertEquals("旧手机", text(detail, R.id.tv_shop_name));
        assertEquals("合肥", text(detail, R.id.tv_address));
        assertEquals("卖点:卖点旧手机", text(detail, R.id.tv_introduce));
        assertEquals("内容旧手机", text(detail, R.id.tv_details));
        // The time is checked only by pattern, a label followed by yyyy-MM-dd HH:mm:ss, because it
        // is set when the message is published.
        assertTrue(text(detail, R.id.tv_time).matches("发布时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A message that has not been collected shows the plain label and the
        // button_collect_selector background.
        assertEquals("收藏", text(detail, R.id.tv_collect));
        assertEquals(R.drawable.button_collect_selector,
                shadowOf(detail.findViewById(R.id.rl_collect).getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachCollectTapTogglesTheCollectionOnTheServer() {
        String[] login = loginApp();
        String msgId = publish(login, "2", "租房");
        GoodDetaiActivity detail = open(msgId);
        // The first tap collects: label, toast and background change, and the user's collect list
        // on the server starts with this message.
        detail.findViewById(R.id.rl_collect).performClick();
        waitFor(() -> "已收藏".equals(text(detail, R.id.tv_collect)));
        assertEquals("收藏成功", toast());
        assertEquals(R.drawable.button_collection_selector,
                shadowOf(detail.findViewById(R.id.rl_collect).getBackground()).getCreatedFromResId());
        assertEquals(msgId, call("api/profile/message/collect" + query(login), null).optJson("datas").optJson(0).optString("msgId"));
        // A newly opened detail also shows the collected state, so that state comes from the
        // server and not from the first activity.
        assertEquals("已收藏", text(open(msgId), R.id.tv_collect));
        // A second tap on the same activity removes the collection, leaving the server list empty.
        detail.findViewById(R.id.rl_collect).performClick();
        waitFor(() -> "收藏".equals(text(detail, R.id.tv_collect)));
        assertEquals("已取消收藏", toast());
        assertEquals(0, call("api/profile/message/collect" + query(login), null).optJson("datas").length());
    }

    @Test
    public void complaintSendsTheTextAndShowsTheServersMessage() {
        Intent intent = new Intent(app(), CompaintActivity.class).putExtra("id", publish(loginApp(), "3", "二手车"));
        CompaintActivity complaint = Robolectric.buildActivity(CompaintActivity.class, intent).setup().get();
        // An empty complaint is rejected locally, before any request.
        complaint.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入投诉内容", toast());
        ((EditText) complaint.findViewById(R.id.et_write_evaluation)).setText("虚假信息");
        complaint.findViewById(R.id.btn_commit).performClick();
        // The success text comes back from the server, so it is awaited.
        waitFor(() -> "投诉成功，我们会尽快处理".equals(toast()));
    }

    @Test
    public void phoneRowsDialTheNumberAndQqOpensTheChatOrToasts() {
        String[] login = loginApp();
        GoodDetaiActivity detail = open(publish(login, "1", "有QQ"));
        detail.findViewById(R.id.tv_complaint).performClick();
        assertEquals(CompaintActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Both phone rows start ACTION_DIAL with the published number as a tel: URI, which opens
        // the dialer without placing a call.
        for (int row : new int[]{R.id.rl_phone, R.id.rlayout_phone}) {
            detail.findViewById(row).performClick();
            Intent dial = nextStarted();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:13900000000", dial.getDataString());
        }
        // The rlayout_qq row starts a view intent whose mqqwpa URI carries the message's number as
        // uin.
        detail.findViewById(R.id.rlayout_qq).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", nextStarted().getDataString());
        // A second message is published by a raw call with an empty msgQQ. Its id is taken as the
        // first entry of the user's published list, which relies on that list putting the newest
        // message first.
        call("api/message/0/publish" + query(login), "catId=1&title=" + encode("无QQ") + "&msgPhone=13900000000&msgQQ=");
        String noQq = call("api/profile/message/publish" + query(login), null).optJson("datas").optJson(0).optString("msgId");
        // With no number, the row toasts instead of starting an activity.
        open(noQq).findViewById(R.id.rlayout_qq).performClick();
        assertEquals("qq号码为空", toast());
    }

    @Test
    public void qqTappedWhenTheDetailsFailedToastsInsteadOfCrashing() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network info so the screen finds no connection when it loads.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(app(), GoodDetaiActivity.class).putExtra("id", "1");
        GoodDetaiActivity detail = Robolectric.buildActivity(GoodDetaiActivity.class, intent).setup().get();
        // Draining the main looper lets the failed load settle; the rlayout_qq row then has no
        // number and is expected to toast rather than throw.
        shadowOf(getMainLooper()).idle();
        detail.findViewById(R.id.rlayout_qq).performClick();
        assertEquals("qq号码为空", toast());
    }
}
