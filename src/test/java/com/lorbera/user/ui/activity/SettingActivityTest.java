/*
 * Drives the settings screen under Robolectric in two tests. The first opens the main screen, logs
 * out from settings and checks four things: the login screen starts in a new task, the stored user
 * and current student are cleared, and both screens finish. The second clicks each entry and
 * checks the screen named by each started intent. It also checks the version text, and that a long
 * press on the title reveals the developer entry.
 */
package com.lorbera.user.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.login.LoginActivity;
import com.lorbera.user.ui.activity.login.SetPwdActivity;
import com.lorbera.user.ui.activity.regist.PrivatePolicyActivity;
import com.lorbera.user.ui.activity.regist.RegistProtocolActivity;
import com.sx.smartcampus.MainTestBase;
import com.sx.smartcampus.ui.activity.DevPageActivity;
import com.sx.smartcampus.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: its entries, and logout back to login alone, with the stored user gone. */
public class SettingActivityTest extends MainTestBase {

    @Test
    public void logoutClearsTheUserClosesTheScreensAndOpensLogin() {
        // The main screen is kept in a variable so the test can check that logout finishes it as
        // well, not only the settings screen.
        MainActivity main = mainAs("13800000001", main()).get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btn_login_out).performClick();
        // Login may be started only after asynchronous work, so the test waits with peek. Peek
        // leaves the intent queued for the getNextStartedActivity call that follows.
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested with a bit mask so that other flags set on the same intent do not
        // fail the check.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(UserPreferences.getUserInfo());
        assertNull(UserPreferences.getCurrentStudent());
        assertTrue(setting.isFinishing() && main.isFinishing());
    }

    @Test
    public void entriesOpenTheirScreensAndTheTitleRevealsTheDeveloperEntry() {
        loginAs("13800000001", "abc123");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(setting);
        setting.findViewById(R.id.tv_reset_pwd).performClick();
        Intent reset = shadow.getNextStartedActivity();
        assertEquals(SetPwdActivity.class.getName(), reset.getComponent().getClassName());
        // Besides the target class, the start must carry resetPwd set to true. The false default
        // makes a missing extra fail the assertion.
        assertTrue(reset.getBooleanExtra("resetPwd", false));
        setting.findViewById(R.id.tv_fuwu_xieyi).performClick();
        assertEquals(RegistProtocolActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.tv_yinsi_xieyi).performClick();
        assertEquals(PrivatePolicyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("v1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());

        // The developer entry is looked up before the long press, so the same view is checked for
        // visibility and then clicked.
        View dev = setting.findViewById(R.id.tv_dev);
        setting.findViewById(R.id.framework_title_text).performLongClick();
        assertEquals(View.VISIBLE, dev.getVisibility());
        dev.performClick();
        assertEquals(DevPageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
