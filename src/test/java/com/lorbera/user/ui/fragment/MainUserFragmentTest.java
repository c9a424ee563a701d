/*
 * Hosts the user fragment in a bare FragmentActivity, logged in as a seeded parent, and checks
 * what it reads from the server and where its controls lead. open must run first in every test: it
 * sets host and shadow, which every helper reads, and it waits until the child tabs and the menu
 * grid have loaded. Navigation is checked through the shadow's queue of started intents. Screens
 * started for a result are answered with receiveResult, so the fragment's refresh after that
 * result runs.
 */
package com.lorbera.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbera.news.ui.NewsCollectActivity;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.ui.activity.SettingActivity;
import com.lorbera.user.ui.activity.StudentBindActivity;
import com.lorbera.user.ui.activity.UserDetailActivity;
import com.lorbera.user.ui.activity.message.NewMsgActivityActivity;
import com.lorbera.user.ui.activity.WalletActivity;
import com.lorbera.user.ui.activity.card.CardBindWhenAddChildActivity;
import com.lorbera.user.ui.activity.deposit.CardManagerActivityOffLine;
import com.lorbera.user.ui.activity.deposit.CardManagerActivityOnLine;
import com.lorbera.user.ui.activity.regist.FamilyNumEditActivity;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab: header, balance, child switch and add, menu grid (jobs 12–14), the deposit entry. */
public class MainUserFragmentTest extends StandInTestBase {
    /**
     * Replaced on each call to open, so the helpers always act on the latest host.
     */
    private FragmentActivity host;
    private ShadowActivity shadow;

    private void open(String phone) {
        loginAs(phone, "abc123");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadow = shadowOf(host);
        // commitNow attaches the fragment at once; the short idle then lets its posted work run
        // before the wait for server data.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainUserFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Loaded means at least one child tab and a menu with more than one item.
        waitFor(() -> radios().getChildCount() > 0 && menu().getAdapter() != null && menu().getAdapter().getItemCount() > 1);
    }

    private RadioGroup radios() {
        return host.findViewById(R.id.radiogroup_child);
    }

    private RecyclerView menu() {
        return host.findViewById(R.id.recyclerview);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private void tapMenu(int position) {
        menu().findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Whether the main page was started again with the switch flag. */
    private boolean mainPageReopened() {
        // Drains the started queue up to the flagged intent, so intents before it are consumed and
        // no longer visible to started.
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            if (i.getBooleanExtra("studentChangedInUserFragment", false)) {
                return true;
            }
        }
        return false;
    }

    /** The next started activity; fails when it is not of that class. */
    private Intent started(Class<?> type) {
        // Takes one intent from the queue, so each call checks the next navigation in order.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void headerBalanceAndMenuGridComeFromTheServer() {
        JsonObject tip = new JsonObject();
        tip.addProperty("name", "提示");
        tip.addProperty("jumpType", 4);
        // Appended before open so the fragment loads this button along with the rest of the menu,
        // which then counts 7 items.
        server.state().getAsJsonObject("babyButtons").getAsJsonArray("highList").add(tip);
        open("13800000001");
        // The balance arrives separately from the header, so it gets its own wait.
        waitFor(() -> "90".equals(text(R.id.tv_kmoney)));
        assertEquals("账号：13800000001", text(R.id.tv_user_account));
        assertEquals("李小明爸爸", text(R.id.tv_user_name));
        assertEquals(7, menu().getAdapter().getItemCount());

        tapMenu(1);
        started(FamilyNumEditActivity.class);
        tapMenu(3);
        assertTrue(started(NativeWebActivity.class).getStringExtra(WebActivity.EXTRA_URL).endsWith("page=my-wrong"));
        tapMenu(6);
        assertEquals("自定义提示语未配置", ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.rl_msg).performClick();
        started(NewMsgActivityActivity.class);
        host.findViewById(R.id.rl_setting).performClick();
        started(SettingActivity.class);
        host.findViewById(R.id.rl_to_detail).performClick();
        // Taken from the for-result queue because the fragment starts the detail screen for a
        // result; its intent is needed to deliver the reply.
        Intent detail = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        UserModel user = UserPreferences.getUserInfo();
        user.setAccountNo("13900000007");
        UserPreferences.setUserInfo(user);
        // The stored account changed before RESULT_OK, so the new header text shows the fragment
        // rereads UserPreferences on that result.
        shadow.receiveResult(detail, Activity.RESULT_OK, null);
        assertEquals("账号：13900000007", text(R.id.tv_user_account));
        host.findViewById(R.id.rl_collection).performClick();
        started(NewsCollectActivity.class);

        host.findViewById(R.id.tv_look_kmoney).performClick();
        Intent wallet = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        // The stored balance is set to 75 before the wallet result, so the header must show the
        // stored value afterwards.
        UserPreferences.setUserBalance("75");
        shadow.receiveResult(wallet, Activity.RESULT_OK, null);
        assertEquals("75", text(R.id.tv_kmoney));
    }

    @Test
    public void switchingStudentStoresItRedrawsAndReopensTheMainPage() {
        open("13800000002");
        // This parent's seed yields three tabs and a five-item menu; checking tab 1 switches to
        // student 1003, whose menu has six items.
        assertEquals(3, radios().getChildCount());
        assertEquals(5, menu().getAdapter().getItemCount());
        ((RadioButton) radios().getChildAt(1)).setChecked(true);
        waitFor(() -> "1003".equals(UserPreferences.getCurrentStudentId()));
        assertEquals("王小刚妈妈", text(R.id.tv_user_name));
        assertTrue(mainPageReopened());
        waitFor(() -> menu().getAdapter().getItemCount() == 6);
    }

    @Test
    public void depositItemOpensTheCardManagerOfTheSchoolsKind() {
        open("13800000001");
        tapMenu(5);
        started(CardManagerActivityOnLine.class);
        // Removing ifOnline from school 1 and opening a fresh fragment makes the same menu item
        // open the offline card manager.
        server.find("schools", "schoolId", "1").remove("ifOnline");
        open("13800000001");
        tapMenu(5);
        started(CardManagerActivityOffLine.class);
    }

    @Test
    public void classChangedByAnotherParentResyncsTheStudent() {
        open("13800000002");
        // The class changes only on the server. After the switch, the stored student must carry
        // clazzId 122 and the matching class name, which shows that switching refreshes the
        // student from the server.
        server.find("students", "studentId", "1003").addProperty("clazzId", "122");
        ((RadioButton) radios().getChildAt(1)).setChecked(true);
        waitFor(() -> "1003".equals(UserPreferences.getCurrentStudentId()) && "122".equals(UserPreferences.getCurrentStudent().getClazzId()));
        assertEquals("一年级2班", UserPreferences.getCurrentStudent().getClazzName());
    }

    @Test
    public void addingAChildReturnsToThePreviousOneOrRebuildsTheTabs() {
        open("13800000001");
        ((RadioButton) radios().getChildAt(1)).setChecked(true);
        Intent add = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CardBindWhenAddChildActivity.class.getName(), add.getComponent().getClassName());
        shadow.receiveResult(add, Activity.RESULT_CANCELED, null);
        assertTrue(((RadioButton) radios().getChildAt(0)).isChecked());

        JsonObject link = new JsonObject();
        link.addProperty("studentId", "1004");
        link.addProperty("relation", "爸爸");
        // Linking student 1004 to parent p2001 on the server means the next OK result reloads the
        // children, giving three tabs with the new child at index 1.
        server.find("parents", "userId", "p2001").getAsJsonArray("students").add(link);
        ((RadioButton) radios().getChildAt(1)).setChecked(true);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> radios().getChildCount() == 3);
        assertEquals("赵小雨", ((RadioButton) radios().getChildAt(1)).getText().toString());
    }

    @Test
    public void renamedChildAfterEditReopensTheMainPage() {
        open("13800000001");
        tapMenu(2);
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        assertEquals(StudentBindActivity.class.getName(), edit.getComponent().getClassName());
        // The rename happens on the server before the OK result, so the new header name shows the
        // fragment refetches after the edit.
        server.find("students", "studentId", "1001").addProperty("studentName", "李明");
        shadow.receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> "李明爸爸".equals(text(R.id.tv_user_name)));
        assertTrue(mainPageReopened());
    }

    @Test
    public void innerTabsKeepTheMiddleBackground() {
        JsonObject parent = server.find("parents", "userId", "p2002");
        // Linking two more students to parent p2002 gives five tabs for the background check.
        for (String id : new String[]{"1001", "1004"}) {
            JsonObject link = new JsonObject();
            link.addProperty("studentId", id);
            link.addProperty("relation", "妈妈");
            parent.getAsJsonArray("students").add(link);
        }
        open("13800000002");
        ((RadioButton) radios().getChildAt(1)).setChecked(true);
        // With tab 1 checked, its neighbours use the near variants, inner tabs keep the middle one
        // and the last tab uses the right one.
        int[] expected = {R.drawable.rb_selector_user_child_left_near, R.drawable.rb_selector_user_child_middle,
                R.drawable.rb_selector_user_child_right_near, R.drawable.rb_selector_user_child_middle,
                R.drawable.rb_selector_user_child_right};
        for (int i = 0; i < expected.length; i++) {
            // getCreatedFromResId reports which drawable resource the background was inflated
            // from.
            assertEquals("tab " + i, expected[i], shadowOf(radios().getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }
}
