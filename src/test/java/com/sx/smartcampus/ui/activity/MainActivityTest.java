/*
 * Drives the main screen through its start paths, tab switching, incoming links and messages,
 * student switching and the start-up dialogs. Each test builds the screen with mainAs for a parent
 * phone and a launch intent. It then reads the fragment manager by tag, the next started activity,
 * the latest dialog or toast, and static state such as the IM login status and the unread flag.
 * Reward and deposit cases also check the records the server keeps.
 */
package com.sx.smartcampus.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ui.widgets.badgeRadioButton.BadgeRadioButton;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.ui.activity.deposit.DepositTypeActivity;
import com.lorbera.user.ui.activity.login.LoginActivity;
import com.lorbera.user.ui.fragment.MainUserFragment;
import com.lorbera.user.utils.MessageHelper;
import com.sx.app.imlib.IMLibManager;
import com.sx.app.imlib.ui.fragment.MainTalkFragment;
import com.sx.smartcampus.MainTestBase;
import com.sx.smartcampus.R;
import com.sx.smartcampus.ui.fragment.MainHomeFragmentMiddleSchool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends MainTestBase {

    /**
     * Looks a tab's fragment up by its tag; a tab that has never been chosen has no fragment, so
     * findFragmentByTag returns null for it.
     */
    private static Fragment tab(MainActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks a view, then calls waitFor with a condition that is already true, so each tab switch
     * goes through the same waiting step before the test asserts on it.
     */
    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    @Test
    public void opensOnTheHomeTabWithNoBadgeAndSendsAUserWithoutStudentToLogin() {
        MainActivity a = mainAs("13800000001", main()).get();
        // At start only the home tab has a fragment; the chat fragment is created the first time
        // its tab is chosen, and the talk badge number reads -1.
        assertTrue(tab(a, "tag_fragment_home") instanceof MainHomeFragmentMiddleSchool);
        assertNull(tab(a, "tag_fragment_chat"));
        assertEquals(-1, ((BadgeRadioButton) a.findViewById(R.id.rb_main_tab_talk)).getBadgeNumber());

        // With no current student stored, creating the screen finishes it at once and starts the
        // login screen, so create() alone is enough here.
        UserPreferences.removeCurrentStudent();
        assertTrue(Robolectric.buildActivity(MainActivity.class, main()).create().get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndTheChatTabLogsInToImFirstThenPushStarts() {
        MainActivity a = mainAs("13800000001", main()).get();
        click(a, R.id.rb_main_tab_talk);
        waitFor(() -> tab(a, "tag_fragment_chat") != null);
        assertTrue(tab(a, "tag_fragment_chat") instanceof MainTalkFragment);
        // Choosing the chat tab logs in to IM before the chat fragment appears, and a token in the
        // hms_push preferences shows push registration ran in the same step.
        assertEquals(IMLibManager.STATUS_LOGIN, IMLibManager.getHuanxinLoginStatus());
        // Switching tabs hides the previous fragment rather than removing it, so it is shown again
        // when its tab is chosen.
        assertTrue(tab(a, "tag_fragment_home").isHidden());
        assertTrue(app().getSharedPreferences("hms_push", Context.MODE_PRIVATE).contains("token"));
        click(a, R.id.rb_main_tab_me);
        assertTrue(tab(a, "tag_fragment_me") instanceof MainUserFragment);
        assertTrue(tab(a, "tag_fragment_chat").isHidden());
        click(a, R.id.rb_main_tab_home);
        assertFalse(tab(a, "tag_fragment_home").isHidden());
    }

    @Test
    public void tabRules() {
        // While a chat login runs, the chat tab only says so.
        IMLibManager.setHuanxinLoginStatus(IMLibManager.STATUS_LOGGING);
        MainActivity a = mainAs("13800000001", main()).get();
        click(a, R.id.rb_main_tab_talk);
        assertEquals("聊天初始化中，请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(tab(a, "tag_fragment_chat"));
        IMLibManager.setHuanxinLoginStatus(IMLibManager.STATUS_NOT_LOGIN);
        // The chat tab is hidden for this one account.
        server.find("parents", "phone", "13800000002").addProperty("phone", "13000000000");
        // Rewriting the second parent's phone on the server lets the next login use that number
        // without a new account record.
        assertEquals(View.GONE, mainAs("13000000000", main()).get().findViewById(R.id.rb_main_tab_talk).getVisibility());
        // The first start of the day is told once.
        assertFalse(MainActivity.isTodayFirstStartApp(app()));
    }

    @Test
    public void aNewsDeepLinkOpensTheNewsItem() {
        // The news id travels in the link's query and must reach the news detail screen as its id
        // extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lorbera://news?id=502"), app(), MainActivity.class);
        MainActivity a = mainAs("13800000001", link).get();
        assertEquals("502", waitStarted(a, NewsDetailActivcity.class).getStringExtra("id"));
    }

    @Test
    public void aMessageOfTheCurrentStudentOpensItsAction() {
        // With message_woher 1 and no student id the news action opens directly, its id 501 taken
        // from the message_params JSON.
        Intent msg = main().putExtra("message_woher", 1).putExtra("message_type_key", "news")
                .putExtra("message_params", "{\"id\":\"501\"}");
        MainActivity a = mainAs("13800000001", msg).get();
        assertEquals("501", waitStarted(a, NewsDetailActivcity.class).getStringExtra("id"));
        assertTrue(tab(a, "tag_fragment_home").isAdded());
    }

    private static Intent messageOfWang() {
        // message_woher 2 with student id 1003 names a student other than the second parent's
        // current one, which is what brings up the switch dialog below.
        return main().putExtra("message_woher", 2).putExtra("message_student_id", "1003")
                .putExtra("message_type_key", "news").putExtra("message_params", "{\"id\":\"503\"}");
    }

    @Test
    public void aMessageOfAnotherStudentSwitchesToItAfterConfirming() {
        ActivityController<MainActivity> c = mainAs("13800000002", main());
        Fragment oldHome = tab(c.get(), "tag_fragment_home");
        click(c.get(), R.id.rb_main_tab_talk);
        waitFor(() -> tab(c.get(), "tag_fragment_chat") != null);
        // The message arrives through newIntent while the chat tab is open, so the dialog and the
        // switch must work on a screen showing a non-home tab.
        c.newIntent(messageOfWang());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要切换到【王小刚】才能查看消息具体内容，确认切换并查看吗？", shadowOf(d).getMessage().toString());
        // Confirming makes 1003 the current student, opens the news item and replaces the home
        // fragment with a new instance; the unread flag is also set so counts are fetched again on
        // resume.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("503", waitStarted(c.get(), NewsDetailActivcity.class).getStringExtra("id"));
        assertEquals("1003", UserPreferences.getCurrentStudentId());
        assertFalse(oldHome.isAdded());
        assertNotSame(oldHome, tab(c.get(), "tag_fragment_home"));
        assertTrue(MainActivity.updateUnreadMessge);
    }

    @Test
    public void aSwitchAnsweredAfterTheScreenStoppedStillOpensTheMessage() {
        ActivityController<MainActivity> c = mainAs("13800000002", main());
        c.newIntent(messageOfWang());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Pausing, saving state and stopping before the answer checks that confirming on a stopped
        // screen still opens the message and leaves a home fragment added.
        c.pause().saveInstanceState(new Bundle()).stop();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("503", waitStarted(c.get(), NewsDetailActivcity.class).getStringExtra("id"));
        assertTrue(tab(c.get(), "tag_fragment_home").isAdded());
    }

    @Test
    public void aStudentChangedInTheMeTabRebuildsTheHomeTab() {
        ActivityController<MainActivity> c = mainAs("13800000002", main());
        Fragment oldHome = tab(c.get(), "tag_fragment_home");
        click(c.get(), R.id.rb_main_tab_me);
        // The student-changed flag arriving while the me tab shows removes the home fragment; a
        // new one is created only when the home tab is chosen.
        c.newIntent(main().putExtra("studentChangedInUserFragment", true));
        waitFor(() -> true);
        assertNull(tab(c.get(), "tag_fragment_home"));
        click(c.get(), R.id.rb_main_tab_home);
        assertTrue(tab(c.get(), "tag_fragment_home").isAdded());
        assertNotSame(oldHome, tab(c.get(), "tag_fragment_home"));
        Fragment shownHome = tab(c.get(), "tag_fragment_home");
        // When the flag arrives while home is the shown tab, its fragment is replaced right away
        // by a new instance.
        c.newIntent(main().putExtra("studentChangedInUserFragment", true));
        waitFor(() -> true);
        assertTrue(tab(c.get(), "tag_fragment_home").isAdded());
        assertNotSame(shownHome, tab(c.get(), "tag_fragment_home"));
        // After chageStage no fragment remains under the me tag.
        c.get().chageStage();
        waitFor(() -> true);
        assertNull(tab(c.get(), "tag_fragment_me"));
    }

    @Test
    public void unreadCountsAreFetchedOnResumeWhenAsked() {
        // Setting the static flag before start makes the resume step fetch unread counts; the flag
        // is cleared by then, and the bell later shows the fetched count.
        MainActivity.updateUnreadMessge = true;
        // Zeroing the stored count first means a later count above zero can only come from the
        // fresh fetch.
        MessageHelper.setRightMessageUnreadCount(0);
        MainActivity a = mainAs("13800000001", main()).get();
        assertFalse(MainActivity.updateUnreadMessge);
        waitFor(() -> MessageHelper.getRightMessageUnreadCount() > 0);
        TextView bell = a.findViewById(R.id.tv_home_message_count);
        waitFor(() -> bell.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(MessageHelper.getRightMessageUnreadCount()), bell.getText().toString());
    }

    @Test
    public void afterLoginTheRewardShowsOncePerDay() {
        // Only a start marked from_login looks for the login reward, which the dialog shows as
        // five K coins.
        mainAs("13800000001", main().putExtra("from_login", true));
        TextView number = waitDialogWith(R.id.tv_add_kmoney).findViewById(R.id.tv_add_kmoney);
        assertEquals("5个K币", number.getText().toString());
        // Counting wallet flows before a second marked start proves the reward is not paid twice:
        // the parent's rewarded list holds one entry and no flow is added.
        int flows = server.list("walletFlows").size();
        Robolectric.buildActivity(MainActivity.class, main().putExtra("from_login", true)).setup();
        waitFor(() -> server.find("parents", "phone", "13800000001").getAsJsonArray("rewarded").size() == 1);
        assertEquals(flows, server.list("walletFlows").size());
    }

    @Test
    public void theFirstStartOfTheDayShowsTheLookmePromo() {
        MainActivity a = mainAs("13800000001", main()).get();
        // On the first start of the day the promo dialog appears, and tapping its image opens the
        // camera list screen.
        waitDialogWith(R.id.iv_active).findViewById(R.id.iv_active).performClick();
        assertEquals(com.sx.smartcampus.ui.activity.lookme.LookmeListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAPromoImageTheFirstStartAsksAnOnlineStudentForTheDeposit() {
        // With vipActivity removed from the server state there is no promo image, so the first
        // start shows the deposit prompt for the second parent's student instead.
        server.state().remove("vipActivity");
        MainActivity a = mainAs("13800000002", main()).get();
        waitDialogWith(R.id.btn_dialog_pay).findViewById(R.id.btn_dialog_pay).performClick();
        waitStarted(a, DepositTypeActivity.class);
    }

    @Test
    public void disabledNotificationsAskToOpenTheirSettings() {
        // With notifications switched off in the shadow manager, the screen shows a dialog whose
        // open button leads to the app notification settings.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity a = mainAs("13800000001", main()).get();
        waitDialogWith(R.id.im_open).findViewById(R.id.im_open).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
