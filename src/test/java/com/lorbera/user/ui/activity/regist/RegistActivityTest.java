/*
 * Runs the registration screen against the test server. One test sends a code, reads that code
 * back from the server, registers, lands on card binding and then logs in with the new password.
 * The other checks field validation and the dialog shown for a phone that is already registered.
 */
package com.lorbera.user.ui.activity.regist;

import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.card.CardBindWhenRegistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RegistActivityTest extends UserFlowTestBase {

    @Test
    public void registerWithTheCodeSentLeadsToCardBinding() throws Exception {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(a, R.id.et_phone, "13900000001");
        click(a, R.id.tv_send_code);
        solveCaptcha();
        waitFor(() -> "发送成功".equals(toast()));
        // smsCode returns the code the server issued for this phone, so the test types the real
        // code.
        type(a, R.id.et_regist_code, smsCode("13900000001", 1));
        type(a, R.id.et_pwd, "abc1234");
        click(a, R.id.btn_regist);
        // The first press must fail because the protocol box is still unchecked.
        assertEquals("请阅读并同意《用户服务协议》和《隐私政策》", toast());
        click(a, R.id.cb_protocol);
        click(a, R.id.btn_regist);
        assertEquals(CardBindWhenRegistActivity.class.getName(), waitStarted(a).getComponent().getClassName());
        assertEquals("13900000001", UserPreferences.getUserInfo().getAccountNo());
        // Logging in with the new password proves the account was stored on the server.
        loginAs("13900000001", "abc1234");
    }

    @Test
    public void checksAndARegisteredPhone() {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(a, R.id.et_phone, "13800000001");
        // Only the code is invalid here, so the code error is the toast expected.
        type(a, R.id.et_regist_code, "12");
        type(a, R.id.et_pwd, "abc1234");
        click(a, R.id.cb_protocol);
        click(a, R.id.btn_regist);
        assertEquals(a.getString(R.string.error_auth_code), toast());
        type(a, R.id.et_regist_code, "1234");
        type(a, R.id.et_pwd, "ab");
        click(a, R.id.btn_regist);
        assertEquals(a.getString(R.string.mimanumber), toast());
        click(a, R.id.tv_send_code);
        solveCaptcha();
        // 13800000001 is an existing account, so sending a code shows a dialog rather than a
        // toast, and no user gets stored.
        waitFor(() -> "该手机号已注册".equals(dialogMsg()));
        assertNull(UserPreferences.getUserInfo());
    }
}
