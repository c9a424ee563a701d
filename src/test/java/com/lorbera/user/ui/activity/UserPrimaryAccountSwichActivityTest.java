/*
 * Tests choosing the primary account for child 1001. The list of three family members loads, a
 * commit with no choice is refused, and choosing the third row and confirming makes p2004 primary
 * and finishes with RESULT_OK. With the server down, commit still only asks for a choice.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserPrimaryAccountSwichActivityTest extends UserFlowTestBase {

    @Test
    public void choosingAFamilyMemberMakesItThePrimaryAccount() throws Exception {
        loginAs("13800000001", "abc123");
        // action_type 2, with the student's id and name, opens the switch for that child.
        Intent intent = new Intent(app(), UserPrimaryAccountSwichActivity.class).putExtra("action_type", 2)
                .putExtra("studentId", "1001").putExtra("studentNameBinded", "李小明");
        UserPrimaryAccountSwichActivity a = Robolectric.buildActivity(UserPrimaryAccountSwichActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        click(a, R.id.tv_commit);
        assertEquals("请选择一个主账号", toast());
        // RecyclerView creates row views only on layout, so the list is measured and laid out by
        // hand. Otherwise findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        click(a, R.id.tv_commit);
        // The confirmation names the chosen member, here the third row.
        assertEquals("确认切换妈妈为主账号吗？", dialogMsg());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals("设置成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("p2004", server.find("studentFamilies", "studentId", "1001").get("primaryUserId").getAsString());

        // When the list did not load, commit only asks for a choice.
        serverDown();
        UserPrimaryAccountSwichActivity unloaded = Robolectric.buildActivity(UserPrimaryAccountSwichActivity.class, intent).setup().get();
        // Waits for the load failure's dialog message before pressing commit.
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        click(unloaded, R.id.tv_commit);
        assertEquals("请选择一个主账号", toast());
    }
}
