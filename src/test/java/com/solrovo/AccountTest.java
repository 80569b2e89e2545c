/*
 * Drives the registration, login and password-reset screens under Robolectric by typing into their
 * fields and clicking their buttons. Each outcome is then checked three ways: the toast shown, the
 * next activity started, and the server state read back through direct API calls. Checks that fail
 * before any request are asserted straight after the click. Results that need a server reply are
 * awaited with waitFor, because that reply comes later than the click returns. Tests make fresh
 * phone numbers or users through the support helpers instead of sharing accounts, and MyTest
 * reuses type and click.
 */
package com.solrovo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovo.activity.HomeActivity;
import com.solrovo.activity.LoginActivity;
import com.solrovo.activity.RegisterActivity;
import com.solrovo.activity.ResetPasswordActivity;
import com.solrovo.contants.SPConstants;
import com.solrovo.request.CookieManager;
import com.solrovo.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solrovo.TestSupport.PASSWORD;
import static com.solrovo.TestSupport.app;
import static com.solrovo.TestSupport.call;
import static com.solrovo.TestSupport.lastCode;
import static com.solrovo.TestSupport.newPhone;
import static com.solrovo.TestSupport.nextStarted;
import static com.solrovo.TestSupport.registerUser;
import static com.solrovo.TestSupport.toast;
import static com.solrovo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Casts the found view to EditText, so an id that names another kind of view fails here with
     * ClassCastException.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener on the calling thread, so a toast raised before any
        // network work can be read on the next line.
        activity.findViewById(id).performClick();
    }

    /**
     * Logs in through the API instead of the screen, with the phone in the query and the password
     * in the form body, and returns the reply's errCode; the tests treat "0" as accepted and "1"
     * as refused.
     */
    private static String loginCode(String phone, String password) {
        return call("api/login?phone=" + phone, "password=" + password).optString("errCode");
    }

    @Test
    public void registerGetsCodeCountsDownThenRegistersAndOpensLogin() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        String phone = newPhone();
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.tv_get_code);
        // Requesting a code goes to the server, so the success toast is awaited.
        waitFor(() -> "获取验证码成功！".equals(toast()));
        TextView getCode = activity.findViewById(R.id.tv_get_code);
        // After a successful request the button label becomes a countdown starting at 59 seconds,
        // and the button stops being clickable while it runs.
        waitFor(() -> "59秒后重新获取".equals(getCode.getText().toString()));
        assertFalse(getCode.isClickable());
        // lastCode supplies the code issued for this number, so a valid code can be typed back.
        type(activity, R.id.et_code, lastCode(phone));
        type(activity, R.id.et_password, "abc1234");
        click(activity, R.id.btn_register);
        // Success finishes the activity, so waiting on isFinishing marks the end of the round trip
        // before the toast and started intent are checked.
        waitFor(activity::isFinishing);
        assertEquals("注册成功！", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Confirms the account exists on the server with the password that was typed.
        assertEquals("0", loginCode(phone, "abc1234"));
    }

    @Test
    public void registerRulesToastInOrderAndAWrongCodeShowsTheServersMessage() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        // With an empty phone field the request never starts, so the toast is asserted at once.
        click(activity, R.id.tv_get_code);
        assertEquals("手机号不能为空", toast());
        // Ten digits: not empty, but the format check rejects it.
        type(activity, R.id.et_phone, "1380000000");
        click(activity, R.id.tv_get_code);
        assertEquals("请输入合法的手机号", toast());
        // A registered number passes the local checks and is refused only by the server, hence the
        // wait.
        type(activity, R.id.et_phone, registerUser());
        click(activity, R.id.tv_get_code);
        waitFor(() -> "该手机号已注册".equals(toast()));
        type(activity, R.id.et_phone, newPhone());
        // The code is checked before the password, so an empty code is reported even though the
        // password is empty too.
        click(activity, R.id.btn_register);
        assertEquals("验证码不能为空", toast());
        type(activity, R.id.et_code, "000000");
        // Five and then seventeen characters both fall outside the 6 to 16 range and give the same
        // toast.
        type(activity, R.id.et_password, "12345");
        click(activity, R.id.btn_register);
        assertEquals("密码长度在6-16之间", toast());
        type(activity, R.id.et_password, "12345678901234567");
        click(activity, R.id.btn_register);
        assertEquals("密码长度在6-16之间", toast());
        // With every local rule met, the made-up code 000000 is refused by the server, its message
        // is toasted, and the activity stays open.
        type(activity, R.id.et_password, PASSWORD);
        click(activity, R.id.btn_register);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() {
        String phone = registerUser();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.et_user, phone);
        type(activity, R.id.et_password, PASSWORD);
        click(activity, R.id.btn_login);
        // Success finishes the login activity.
        waitFor(activity::isFinishing);
        assertEquals("登录成功!", toast());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Login stores a logged-in flag, read here with default false, plus token and uid under
        // the same preferences name.
        assertTrue(PreferenceHelper.readBoolean(app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false));
        String token = PreferenceHelper.readString(app(), SPConstants.SHARED_PREFERENCE_NAME, "token");
        String uid = PreferenceHelper.readString(app(), SPConstants.SHARED_PREFERENCE_NAME, "uid");
        // The stored token and uid must be accepted by the profile API and belong to the phone
        // that logged in.
        assertEquals(phone, call("api/profile?apiToken=" + token + "&uid=" + uid, null).optJson("datas").optString("username"));
        // The token is also placed in the cookie store as the session cookie.
        assertTrue(CookieManager.getInstance().getCookies(app()).contains("session=" + token));
    }

    @Test
    public void loginRulesWrongPasswordAndItsLinks() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Login checks for a phone, then a password, then the phone format; the seven-digit number
        // gets past the first check and the missing password is reported.
        click(activity, R.id.btn_login);
        assertEquals("请输入手机号", toast());
        type(activity, R.id.et_user, "1390000");
        click(activity, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(activity, R.id.et_password, PASSWORD);
        click(activity, R.id.btn_login);
        assertEquals("请输入合法的手机号", toast());
        type(activity, R.id.et_user, registerUser());
        type(activity, R.id.et_password, "wrong-password");
        click(activity, R.id.btn_login);
        // A wrong password is refused by the server, and the logged-in flag stays false.
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(PreferenceHelper.readBoolean(app(), SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false));
        // The register and forgot-password links start their screens without finishing login; only
        // tv_cancle finishes it.
        click(activity, R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(activity, R.id.tv_forget_password);
        assertEquals(ResetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        click(activity, R.id.tv_cancle);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetPasswordByCodeThenTheNewPasswordLogsIn() {
        ResetPasswordActivity activity = Robolectric.setupActivity(ResetPasswordActivity.class);
        type(activity, R.id.et_phone, newPhone());
        click(activity, R.id.tv_get_code);
        // Reset is the opposite of register: an unregistered number is refused when requesting a
        // code.
        waitFor(() -> "该手机号未注册".equals(toast()));
        String phone = registerUser();
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.tv_get_code);
        waitFor(() -> "获取验证码成功！".equals(toast()));
        type(activity, R.id.et_code, lastCode(phone));
        type(activity, R.id.et_password, "newpass1");
        click(activity, R.id.btn_commit);
        waitFor(activity::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the reset the new password logs in with errCode 0, and the old PASSWORD is refused
        // with errCode 1.
        assertEquals("0", loginCode(phone, "newpass1"));
        assertEquals("1", loginCode(phone, PASSWORD));
    }
}
