/*
 * Drives the publish tab and its form under Robolectric against the server named by the
 * server.root property. Before each test, external storage is mounted and MediaProvider is
 * registered for the media store, so the camera path can get a file to write. pickPhoto answers
 * the camera or gallery that the form started with a generated picture, then waits for the upload
 * toast and the bitmap. The tests cover the category grid and the double back press, the order in
 * which the form's rules toast, a full publish read back from the server under the same login, and
 * a cancelled camera that shows no toast.
 */
package com.solrovo;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.solrovo.activity.PublishActivity;
import com.solrovo.activity.PublishThreeActivity;
import com.solrovo.activity.PublishTwoActivity;
import com.solrovo.json.JsonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import static com.solrovo.AccountTest.click;
import static com.solrovo.AccountTest.type;
import static com.solrovo.TestSupport.app;
import static com.solrovo.TestSupport.call;
import static com.solrovo.TestSupport.loginApp;
import static com.solrovo.TestSupport.nextStarted;
import static com.solrovo.TestSupport.query;
import static com.solrovo.TestSupport.toast;
import static com.solrovo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * The device's media provider, as far as starting the camera asks it to scan the output file: it
     * answers a content Uri for that file, which the camera then writes.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Holds the arg of the last call, the path the camera is to write; it is static because
         * the provider instance is made by Robolectric, and pickPhoto reads it without a reference
         * to that instance.
         */
        static String scannedFile;

        /**
         * Answers every method alike: it records arg and returns EXTRA_STREAM set to one fixed
         * content Uri, which pickPhoto then expects to find as the camera's output.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scannedFile = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        /**
         * The remaining operations answer null or 0; these tests only rely on call.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mountStorage() {
        // The app writes its pictures under external storage, which Robolectric reports as not
        // mounted until this is set.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY routes the media store's resolver calls to
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Taps the photo view, picks the dialog's button, and answers the gallery or the camera that it
     * opened with a 400x300 picture; then waits for the upload.
     */
    static void pickPhoto(Activity activity, int photoView, int button) throws Exception {
        // The tap opens a dialog whose buttons choose the camera or the gallery.
        activity.findViewById(photoView).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Takes the intent that the dialog button started for a result, removing it from the queue
        // of started intents.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        File photo = File.createTempFile("photo", ".png");
        // A real PNG, so decoding and resizing have actual pixels to work on; 400x300 is larger
        // than the upload bound checked below.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent result = null;
        // btn_gelley is the gallery button; any other button is treated as the camera.
        if (button == R.id.btn_gelley) {
            assertEquals(Intent.ACTION_PICK, opened.intent.getAction());
            // The gallery's answer is a file Uri in the result data.
            result = new Intent().setData(Uri.fromFile(photo));
        } else {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, opened.intent.getAction());
            // The camera returns no data; its output Uri must be a content Uri, such as the one
            // MediaProvider hands out.
            assertEquals("content", ((Uri) opened.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
            // Writes the picture where the camera would have written it, the path MediaProvider
            // recorded, replacing any earlier photo.
            Files.copy(photo.toPath(), new File(MediaProvider.scannedFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Delivers RESULT_OK to the form, with null data on the camera path.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // The upload finishes off the main thread, so this pumps the looper until the latest toast
        // reads 上传成功.
        waitFor(() -> "上传成功".equals(toast()));
        ImageView view = activity.findViewById(photoView);
        // The view's picture is set after the toast, so a second wait is needed.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
    }

    private static PublishTwoActivity form(String catId) {
        // The catId extra is what a grid row passes to the form.
        Intent intent = new Intent(app(), PublishTwoActivity.class).putExtra("catId", catId);
        // setup runs create, start, resume and becomes visible, so the form is ready for clicks.
        return Robolectric.buildActivity(PublishTwoActivity.class, intent).setup().get();
    }

    @Test
    public void publishTabCategoriesOpenTheFormAndBackTwiceExits() {
        PublishActivity publish = Robolectric.setupActivity(PublishActivity.class);
        AdapterView<?> grid = publish.findViewById(R.id.list_class);
        // The categories fill in after the screen starts, so the test waits until there are three.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Row index 2 is the third category, whose catId arrives as "3".
        Intent form = HomeTest.clickRow(grid, 2, R.id.llayout_root);
        assertEquals(PublishTwoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("3", form.getStringExtra("catId"));
        // The first back press keeps the tab open; only the second finishes it.
        publish.onBackPressed();
        assertFalse(publish.isFinishing());
        publish.onBackPressed();
        assertTrue(publish.isFinishing());
    }

    @Test
    public void formRulesToastInTheirOrder() {
        PublishTwoActivity form = form("1");
        // Fields fill in one at a time, so each tap shows the rule of the first field still
        // failing; "1390000" has 7 digits and fails as a wrong number, and the last row's
        // 16-character selling point breaks the 15-character limit after every other field is
        // valid.
        Object[][] steps = {
                {R.id.edit_title, "", "请输入标题"}, {R.id.edit_title, "标题", "请输入卖点"},
                {R.id.edit_sell_point, "卖点", "请输入内容"}, {R.id.edit_content, "内容", "请输入qq"},
                {R.id.edit_QQ, "12345", "请输入手机号码"}, {R.id.edit_phone_num, "1390000", "请输入正确的手机号"},
                {R.id.edit_phone_num, "13900000000", "请输入地址"},
                {R.id.edit_address, "合肥", null}, {R.id.edit_sell_point, "一二三四五六七八九十一二三四五六", "卖点不超过15个字"}};
        for (Object[] step : steps) {
            type(form, (Integer) step[0], (String) step[1]);
            // A null message means the value is only typed, with no tap.
            if (step[2] != null) {
                click(form, R.id.rlayout_now_publish);
                assertEquals(step[2], toast());
            }
        }
        // No step reached a publish, so the form stays open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void photoFromGalleryOrCameraIsResizedUploadedAndPublishedWithTheMessage() throws Exception {
        // Logs in first, so the publish goes out as this user and query(login) can read it back.
        String[] login = loginApp();
        PublishTwoActivity form = form("2");
        // Picks by camera, then by gallery on the same view, each waiting for its own upload.
        pickPhoto(form, R.id.image_photo, R.id.btn_cammer);
        pickPhoto(form, R.id.image_photo, R.id.btn_gelley);
        String[][] fields = {{"标题", "沙发"}, {"卖点", "九成新"}, {"内容", "布艺沙发"}, {"QQ", "54321"},
                {"手机号码", "13911112222"}, {"地址", "合肥蜀山"}};
        int[] ids = {R.id.edit_title, R.id.edit_sell_point, R.id.edit_content, R.id.edit_QQ, R.id.edit_phone_num, R.id.edit_address};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], fields[i][1]);
        }
        click(form, R.id.rlayout_now_publish);
        // A successful publish finishes the form and starts PublishThreeActivity.
        waitFor(form::isFinishing);
        assertEquals(PublishThreeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The first item in this new user's published list is the message just sent.
        JsonData item = call("api/profile/message/publish" + query(login), null).optJson("datas").optJson(0);
        assertEquals("沙发", item.optString("title"));
        assertEquals("九成新", item.optString("sellingPoint"));
        JsonData detail = call("api/message/" + item.optString("msgId"), null).optJson("datas");
        assertEquals("54321", detail.optString("msgQQ"));
        BufferedImage uploaded = ImageIO.read(new URL(System.getProperty("server.root") + "upload/message/" + item.optString("msgThumb")));
        // A 400x300 picture fitted within 200x200 keeping its shape becomes 200x150, which passes;
        // width over 100 rules out a much smaller image.
        assertTrue(uploaded.getWidth() <= 200 && uploaded.getHeight() <= 200 && uploaded.getWidth() > 100);
    }

    @Test
    public void aCancelledCameraUploadsNoEarlierPhoto() throws Exception {
        PublishTwoActivity form = form("2");
        // One successful camera photo first, so an earlier picture exists that could be sent
        // again.
        pickPhoto(form, R.id.image_photo, R.id.btn_cammer);
        // Clears earlier toasts so that only a new one counts.
        ShadowToast.reset();
        click(form, R.id.image_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cammer).performClick();
        // Cancels the camera with no data.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        long end = System.currentTimeMillis() + 2000;
        // Stops either when a toast appears or after 2 s, instead of waitFor's longer limit; no
        // toast means no upload was made.
        waitFor(() -> toast() != null || System.currentTimeMillis() > end);
        assertNull(toast());
    }
}
