/*
 * Drives the login screen through Robolectric: password login, login that needs a captcha,
 * SMS-code login, input checks, the links to other screens and the phone handed back from password
 * recovery. Password login goes through one helper that fills both fields, ticks the protocol box,
 * clicks login and returns the intent of the activity that was started. Each test then reads where
 * the flow went from that intent's component class. The standalone SMS screen is checked last with
 * the same send, captcha and code sequence.
 */
package com.lorbera.user.ui.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.card.CardBindWhenRegistActivity;
import com.lorbera.user.ui.activity.regist.PrivatePolicyActivity;
import com.lorbera.user.ui.activity.regist.RegistActivity;
import com.lorbera.user.ui.activity.regist.RegistProtocolActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends UserFlowTestBase {

    /**
     * Runs before every test, so each flow starts with both permissions already held.
     */
    @Before
    public void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the next started intent, so callers can compare its class. The assert inside proves
     * the login button is enabled once phone, password and protocol box are all set.
     */
    private Intent passwordLogin(String phone, String pwd) {
        LoginActivity a = open();
        type(a, R.id.et_login_phone, phone);
        type(a, R.id.et_login_pwd, pwd);
        click(a, R.id.cb_protocol);
        assertTrue(a.findViewById(R.id.tv_login).isEnabled());
        click(a, R.id.tv_login);
        return waitStarted(a);
    }

    @Test
    public void passwordLoginRoutesByStudentCount() {
        // Account ending 0001 routes to the main page with from_login true. The login stores
        // student "1001" and the phone, and writes the alias from the stored user info into the
        // "jpush" preferences.
        Intent main = passwordLogin("13800000001", "abc123");
        assertEquals(FrameworkLibManager.getLibListener().getMainPage().getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("from_login", false));
        assertEquals("1001", UserPreferences.getCurrentStudentId());
        assertEquals("13800000001", UserPreferences.getUserPhone());
        assertEquals(UserPreferences.getUserInfo().getJpushAlias(),
                app().getSharedPreferences("jpush", 0).getString("alias", null));

        // The same password routes the 0002 account to the student chooser and the 0003 account to
        // card binding, so the target depends only on which account logs in.
        assertEquals(ChoiceStudentActivity.class.getName(), passwordLogin("13800000002", "abc123").getComponent().getClassName());
        assertEquals(CardBindWhenRegistActivity.class.getName(), passwordLogin("13800000003", "abc123").getComponent().getClassName());
    }

    @Test
    public void checkLogin1201AsksTheCaptchaThenLogsIn() {
        LoginActivity a = open();
        type(a, R.id.et_login_phone, "13800000004");
        type(a, R.id.et_login_pwd, "abc123");
        click(a, R.id.cb_protocol);
        click(a, R.id.tv_login);
        // For account 13800000004 the main page opens only after the captcha is solved between the
        // click and the wait.
        solveCaptcha();
        assertEquals(FrameworkLibManager.getLibListener().getMainPage().getName(), waitStarted(a).getComponent().getClassName());
    }

    @Test
    public void smsCodeLoginWithTheCodeSent() throws Exception {
        LoginActivity a = open();
        // Switching to the code tab must show the code-login panel before its fields are used.
        click(a, R.id.rb_code);
        assertTrue(shown(a, R.id.ll_code_login));
        type(a, R.id.et_code_phone, "13800000002");
        click(a, R.id.tv_send_code);
        solveCaptcha();
        // After the captcha the test waits for the success toast, then expects the send button to
        // no longer be clickable.
        waitFor(() -> "发送成功".equals(toast()));
        assertFalse(a.findViewById(R.id.tv_send_code).isClickable());
        // The code typed is the one smsCode reads back for this phone, so the login succeeds and
        // routes this two-student account to the chooser.
        type(a, R.id.et_login_auth_code, smsCode("13800000002", 3));
        click(a, R.id.cb_code_protocol);
        click(a, R.id.tv_code_login);
        assertEquals(ChoiceStudentActivity.class.getName(), waitStarted(a).getComponent().getClassName());
    }

    @Test
    public void inputChecksAndServerErrorsShowTheirMessages() {
        LoginActivity a = open();
        // Checks run in order. A seven-digit phone fails the format check with a toast, and a
        // three-character password fails the length check. Only the well-formed "wrong12" reaches
        // the server, whose error appears in a dialog, not a toast.
        type(a, R.id.et_login_phone, "1380000");
        type(a, R.id.et_login_pwd, "abc123");
        click(a, R.id.tv_login);
        assertEquals(a.getString(R.string.shoujigeshicuowu), toast());
        type(a, R.id.et_login_phone, "13800000001");
        type(a, R.id.et_login_pwd, "abc");
        click(a, R.id.tv_login);
        assertEquals(a.getString(R.string.pwd_less_than_six), toast());
        type(a, R.id.et_login_pwd, "wrong12");
        click(a, R.id.tv_login);
        waitFor(() -> "账号或密码错误".equals(dialogMsg()));

        click(a, R.id.rb_code);
        type(a, R.id.et_code_phone, "13800000001");
        type(a, R.id.et_login_auth_code, "123");
        click(a, R.id.tv_code_login);
        // On the code tab the agreement check comes first: with the box unticked the agreement
        // toast shows, and once ticked the three-digit code "123" fails with error_auth_code.
        assertEquals("请阅读并同意《用户服务协议》和《隐私政策》", toast());
        click(a, R.id.cb_code_protocol);
        click(a, R.id.tv_code_login);
        assertEquals(a.getString(R.string.error_auth_code), toast());
    }

    @Test
    public void linksOpenTheirScreens() {
        LoginActivity a = open();
        // The two arrays are paired by index, so a new link needs entries in both at the same
        // position.
        int[] ids = {R.id.tv_protocol, R.id.tv_private, R.id.tv_to_regist, R.id.tv_forget_pwd};
        Class<?>[] screens = {RegistProtocolActivity.class, PrivatePolicyActivity.class, RegistActivity.class, SetPwdActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            assertEquals(screens[i].getName(), started(a).getComponent().getClassName());
        }
    }

    @Test
    public void forgotPasswordHandsThePhoneBackToTheLoginField() {
        LoginActivity a = open();
        click(a, R.id.tv_forget_pwd);
        // Forgot-password is started for a result; sending RESULT_OK with a phoneNum extra back to
        // the login screen must fill its phone field with that number.
        Intent setPwd = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(setPwd, Activity.RESULT_OK, new Intent().putExtra("phoneNum", "13800000009"));
        assertEquals("13800000009", ((EditText) a.findViewById(R.id.et_login_phone)).getText().toString());
    }

    @Test
    public void standaloneSmsScreenLogsInWithTheCodeSent() throws Exception {
        // The phone comes in through the phoneNum extra, so the test types only the code. The
        // screen then sends the code, needs the captcha and, for this account, opens the main
        // page.
        LoginUseAuthCodeActivity a = Robolectric.buildActivity(LoginUseAuthCodeActivity.class,
                new Intent(app(), LoginUseAuthCodeActivity.class).putExtra("phoneNum", "13800000001")).setup().get();
        click(a, R.id.tv_send_code);
        solveCaptcha();
        waitFor(() -> "发送成功".equals(toast()));
        type(a, R.id.et_login_auth_code, smsCode("13800000001", 3));
        click(a, R.id.cb_protocol);
        click(a, R.id.tv_login);
        assertEquals(FrameworkLibManager.getLibListener().getMainPage().getName(), waitStarted(a).getComponent().getClassName());
    }
}
