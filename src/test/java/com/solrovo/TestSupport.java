/*
 * Shared by the Robolectric tests. waitFor pumps the main looper with real sleeps so that answers
 * from background threads can arrive, and call makes plain HTTP requests to the server at the
 * server.root property. registerUser and loginApp chain a code request, reading that code back
 * from the sms.file property's file, registration and login. loginApp then writes the token, uid
 * and logged-in flag where the app reads them, and query and publish build on the login it
 * returns.
 */
package com.solrovo;

import android.content.Context;
import android.content.Intent;

import com.solrovo.contants.SPConstants;
import com.solrovo.json.JsonData;
import com.solrovo.utils.PreferenceHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the app, the stub server's endpoints and SMS codes, and a
 * logged-in user.
 */
public final class TestSupport {
    public static final String PASSWORD = "123456";
    /**
     * Seeded from the clock: at 1234567890123 ms the start is 890123 * 100 = 89012300, so runs at
     * different times start apart, and each newPhone in one run adds 1.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 1000000L * 100);

    /** Runs the main looper, moving its clock on, until the condition holds; fails after about 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round moves the looper's clock on by 100 ms and sleeps 30 ms of real time so other
        // threads can post; it throws once the condition has failed with i at 501, after 501
        // rounds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String newPhone() {
        // The count modulo 10^8, zero-padded to 8 digits after 139, gives 11 digits; for example
        // 89012301 gives 13989012301, which passes isPhone.
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** GET (form null) or POST of a path under the server root. */
    public static JsonData call(String path, String form) {
        try {
            // Paths are appended directly, so server.root has to end with a slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server.root") + path).openConnection();
            if (form != null) {
                // A body turns the request into a POST; with form null it stays a GET.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // A body that is not JSON gives the empty JsonData, not an error.
            return JsonData.create(body.toString("UTF-8"));
        } catch (Exception e) {
            // Any network or HTTP error fails the test at once.
            throw new AssertionError(e);
        }
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last code that the stub server's SMS stand-in sent to the phone. */
    public static String lastCode(String phone) {
        try {
            // Each line is the phone, a space and the code; the search runs from the end so the
            // newest code wins.
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("sms.file")));
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).startsWith(phone + " ")) {
                    // The rest of the line after the phone and its space is the code.
                    return lines.get(i).substring(phone.length() + 1);
                }
            }
            throw new AssertionError("no code sent to " + phone);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user on the server; its password is PASSWORD. */
    public static String registerUser() {
        String phone = newPhone();
        // Asks for a registration code, then registers with that code and PASSWORD as the posted
        // form.
        call("api/phonesalt/send?phone=" + phone + "&from=register", null);
        call("api/register?phone=" + phone + "&smsSalt=" + lastCode(phone), "password=" + PASSWORD);
        return phone;
    }

    /** Registers and logs in a new user, stored in the app as LoginActivity stores it: {apiToken, uid}. */
    public static String[] loginApp() {
        // The login answer's datas holds apiToken and uid.
        JsonData datas = call("api/login?phone=" + registerUser(), "password=" + PASSWORD).optJson("datas");
        String[] login = {datas.optString("apiToken"), datas.optString("uid")};
        // Stored under the keys "token" and "uid", with HAS_LOGGED set to true.
        PreferenceHelper.write(app(), SPConstants.SHARED_PREFERENCE_NAME, "token", login[0]);
        PreferenceHelper.write(app(), SPConstants.SHARED_PREFERENCE_NAME, "uid", login[1]);
        PreferenceHelper.write(app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, true);
        return login;
    }

    public static String query(String[] login) {
        // Token and uid are appended without URL encoding.
        return "?apiToken=" + login[0] + "&uid=" + login[1];
    }

    /** Publishes a message as the user and returns its msgId. */
    public static String publish(String[] login, String catId, String title) {
        // Publishes with an empty msgThumb and a fixed phone and QQ.
        call("api/message/0/publish" + query(login), "catId=" + catId + "&title=" + encode(title)
                + "&sellingPoint=" + encode("卖点" + title) + "&description=" + encode("内容" + title)
                + "&location=" + encode("合肥") + "&msgPhone=13900000000&msgQQ=12345&msgThumb=");
        // For a user who has published only this message, the first item of the list is that
        // message.
        return call("api/profile/message/publish" + query(login), null).optJson("datas").optJson(0).optString("msgId");
    }
}
