/*
 * Sets a new password from two entry points. In forgot-password the phone is typed and the result
 * hands it back. In reset the logged-in account's phone is shown masked and cannot be edited. A
 * shared helper sends the code, solves the captcha, types the code and both password fields, and
 * saves. Each test ends by logging in with the new password, which proves the server changed it.
 */
package com.lorbera.user.ui.activity.login;

import android.app.Activity;
import android.content.Intent;

import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetPwdActivityTest extends UserFlowTestBase {

    /**
     * pwd2 lets a caller give a confirmation that differs from "newpwd1" to trigger the mismatch
     * check.
     */
    private void sendAndType(SetPwdActivity a, String phone, String pwd2) throws Exception {
        click(a, R.id.tv_user_send_auth_code);
        solveCaptcha();
        waitFor(() -> "发送成功".equals(toast()));
        type(a, R.id.et_user_auth_code, smsCode(phone, 2));
        type(a, R.id.et_user_new_pwd, "newpwd1");
        type(a, R.id.et_user_new_pwd_2, pwd2);
        click(a, R.id.btn_user_save);
    }

    @Test
    public void forgotPasswordSetsTheNewOneAndHandsThePhoneBack() throws Exception {
        SetPwdActivity a = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        type(a, R.id.et_user_phone, "13800000001");
        sendAndType(a, "13800000001", "newpwd2");
        // A mismatch shows the notsame toast and leaves the screen open, so only the second field
        // is retyped before saving again.
        assertEquals(a.getString(R.string.notsame), toast());
        type(a, R.id.et_user_new_pwd_2, "newpwd1");
        click(a, R.id.btn_user_save);
        waitFor(a::isFinishing);
        assertEquals("密码设置成功，请登录", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13800000001", shadowOf(a).getResultIntent().getStringExtra("phoneNum"));
        loginAs("13800000001", "newpwd1");
    }

    @Test
    public void resetPasswordUsesTheStoredAccount() throws Exception {
        loginAs("13800000002", "abc123");
        Intent intent = new Intent(app(), SetPwdActivity.class).putExtra("resetPwd", true);
        SetPwdActivity a = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        // "138****0002" keeps the first three and last four digits of the stored phone.
        assertEquals("138****0002", ((android.widget.TextView) a.findViewById(R.id.et_user_phone)).getText().toString());
        assertFalse(a.findViewById(R.id.et_user_phone).isEnabled());
        sendAndType(a, "13800000002", "newpwd1");
        waitFor(a::isFinishing);
        assertEquals("密码设置成功", toast());
        // In reset mode success finishes with no result intent and a shorter toast than
        // forgot-password.
        assertTrue(shadowOf(a).getResultIntent() == null);
        loginAs("13800000002", "newpwd1");
    }
}
