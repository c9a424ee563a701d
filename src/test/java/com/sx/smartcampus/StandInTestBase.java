package com.sx.smartcampus;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.BasePreferences;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.framework.utils.encrypt.AES256Encryption;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.UserModel;
import com.sx.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the backend stand-in runs in-process on a free port (one per Robolectric
 * sandbox); before each test HOST_SERVER points at it, its state is reloaded from the seed, and the
 * stored user (SharedPreferences, UserPreferences' caches, the common request params) is cleared.
 * Replies arrive on the main looper: use waitFor(condition).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected static StandInServer server;

    @Before
    public void standInSetUp() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        server.reset();
        BaseRequestConst.HOST_SERVER = "http://127.0.0.1:" + server.port();
        Method prefs = BasePreferences.class.getDeclaredMethod("getPrefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.invoke(null)).edit().clear().commit();
        for (Field f : UserPreferences.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        RequestEntityBuilder2.setCommonParams(new HashMap<String, Object>());
    }

    /** Lets the replies of this test's requests arrive in this test, not in the next one. */
    @After
    public void standInTearDown() throws Exception {
        Field field = ApiBase2.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        waitFor(() -> executor.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points the app at a free port where nothing answers, so its requests fail as with no network. */
    protected static void serverDown() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            BaseRequestConst.HOST_SERVER = "http://127.0.0.1:" + free.getLocalPort();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; fails after about 5 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the condition");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through ApiUser.login (password) and stores the user as the login screen does. */
    protected static UserModel loginAs(String phone, String password) {
        final Object[] reply = new Object[1];
        ApiUser.login(app(), phone, 1, AES256Encryption.appEncrypt(password), null, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel data) {
                reply[0] = data;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                reply[0] = errorCode + " " + msg;
            }
        });
        waitFor(() -> reply[0] != null);
        assertTrue("login failed: " + reply[0], reply[0] instanceof UserModel);
        UserModel user = (UserModel) reply[0];
        UserPreferences.setUserInfo(user);
        UserPreferences.setUserPhone(user.getAccountNo());
        if (!user.getStudents().isEmpty()) {
            UserPreferences.setCurrentStudent(user.getStudents().get(0));
        }
        UserLibManager.updateRequestCommonParams();
        return user;
    }
}
