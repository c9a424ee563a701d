/*
 * Checks ApiUser's reply handling end to end. A success hands a parsed model to onSuccess, and an
 * error code reaches onFailure with the server's message. An invalid token logs the user out, and
 * an unreachable server yields CODE_NET_ERROR. Each test makes one call through userReply or its
 * own callback and waits until code is set.
 */
package com.lorbera.user.api;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.framework.utils.AESUtils;
import com.lorbera.framework.utils.encrypt.AES256Encryption;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.login.LoginActivity;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules every reply rests on (envelope, codes, token), through ApiUser against the stand-in. */
public class ApiUserTest extends StandInTestBase {
    /**
     * Null until a reply arrives; both callbacks set it, so the tests wait for it to become
     * non-null.
     */
    private Integer code;
    private String msg;
    private UserModel user;

    private ApiBase.ResponseMoldel<UserModel> userReply() {
        return new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel data) {
                // onSuccess carries no code, so CODE_SUCCESS is stored to mark that the success
                // path ran.
                code = ApiBase.CODE_SUCCESS;
                user = data;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                code = errorCode;
                msg = message;
            }
        };
    }

    @Test
    public void successParsesTheModelAndLaterCallsCarryTheToken() {
        UserModel login = loginAs("13800000002", "abc123");
        assertEquals(2, login.getStudents().size());
        assertEquals("王小红", login.getStudents().get(0).getStudentName());
        assertEquals(1, login.getStudents().get(0).getStageState());
        // getHxPassword holds an encrypted value, which AESUtils.decrypt turns back into the
        // account's stored one.
        assertEquals("hx2002", AESUtils.decrypt(login.getHxPassword()));

        ApiUser.synchronousUserInfo(app(), userReply());
        waitFor(() -> code != null);
        assertEquals(ApiBase.CODE_SUCCESS, (int) code);
        // The same token in a later reply shows the call was made as the logged-in user.
        assertEquals(login.getToken(), user.getToken());
        assertEquals("13800000002", user.getAccountNo());
    }

    @Test
    public void errorCodeGoesToOnFailureWithTheServerMessage() {
        // The password goes to login encrypted with AES256Encryption.appEncrypt, and this one does
        // not match the account.
        ApiUser.login(app(), "13800000001", 1, AES256Encryption.appEncrypt("wrong1"), null, userReply());
        waitFor(() -> code != null);
        assertEquals(1000, (int) code);
        assertEquals("账号或密码错误", msg);
        assertNull(user);
    }

    @Test
    public void invalidTokenCallsTokenOut() {
        loginAs("13800000001", "abc123");
        Map<String, Object> params = new HashMap<>();
        params.put("token", "not-a-token");
        // Overwriting the common params replaces the token sent with every later request.
        RequestEntityBuilder2.setCommonParams(params);
        ApiUser.synchronousUserInfo(app(), userReply());
        waitFor(() -> code != null);
        assertEquals(ApiBase.CODE_TOKEN_INVALID, (int) code);
        // An invalid token clears the stored user and starts LoginActivity from the application
        // context.
        assertNull(UserPreferences.getUserInfo());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noConnectionIsANetError() throws Exception {
        serverDown();
        ApiUser.checkLogin(app(), "13800000001", new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                code = ApiBase.CODE_SUCCESS;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                code = errorCode;
            }
        });
        waitFor(() -> code != null);
        assertEquals(ApiBase.CODE_NET_ERROR, (int) code);
    }
}
