/*
 * Drives the family-member editing screen under Robolectric after logging in a seeded parent. Each
 * test opens the screen, waits until its list shows the two rows loaded for that account, then
 * adds members through the add dialog and presses commit. Assertions read toasts, the activity
 * result, the started intent and the parent record the server stored. Together they cover local
 * validation, the submit path, and the registration branch that moves on to the primary-account
 * screen.
 */
package com.lorbera.user.ui.activity.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;
import com.lorbera.user.ui.activity.UserPrimaryAccountSwichActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FamilyNumEditActivityTest extends UserFlowTestBase {
    /**
     * Set by open and then used by add and the tests, so rows can be found by adapter position.
     */
    private RecyclerView list;

    @Before
    public void login() {
        loginAs("13800000001", "abc123");
    }

    /**
     * A null intent starts the screen with no extras. Waiting for exactly two items means the
     * bound members have arrived from the server before any test acts.
     */
    private FamilyNumEditActivity open(Intent intent) {
        FamilyNumEditActivity a = Robolectric.buildActivity(FamilyNumEditActivity.class, intent).setup().get();
        list = a.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return a;
    }

    private void add(Activity a, String relation, String phone) {
        click(a, R.id.framework_title_right);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_dialog_relation)).setText(relation);
        ((EditText) d.findViewById(R.id.et_dialog_phone)).setText(phone);
        d.findViewById(R.id.btn_dialog_add).performClick();
        // Robolectric does not lay views out by itself, so measuring and laying the list out at
        // 480 by 2000 pixels creates view holders for the newly added rows, which later lookups by
        // position rely on.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void boundMembersAreLockedAndANewOneIsSubmitted() {
        FamilyNumEditActivity a = open(null);
        // Row 0 is a member already bound to the account, so its phone field must be disabled.
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_phone).isEnabled());
        add(a, "妈妈", "");
        assertEquals("关系重复", toast());
        add(a, "爷爷", "13900000009");
        // Three items after two adds shows that the first add, with an empty phone, put no row in
        // the list.
        assertEquals(3, list.getAdapter().getItemCount());
        click(a, R.id.tv_family_commit);
        waitFor(a::isFinishing);
        assertEquals("添加成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Shows the submit reached the server: the parent stored under the new phone holds the
        // relation in its first student link.
        assertEquals("爷爷", server.find("parents", "phone", "13900000009").getAsJsonArray("students").get(0).getAsJsonObject().get("relation").getAsString());
    }

    @Test
    public void phoneChecksBeforeSubmitting() {
        FamilyNumEditActivity a = open(null);
        click(a, R.id.tv_family_commit);
        assertEquals("请填写家庭成员信息", toast());
        add(a, "奶奶", "123");
        click(a, R.id.tv_family_commit);
        assertEquals("奶奶的电话号码输入有误", toast());
        ((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_phone)).setText("13900000008");
        // Bound row 0 now carries the same phone as the member added here, so commit must be
        // refused for two equal numbers.
        add(a, "爷爷", "13900000008");
        click(a, R.id.tv_family_commit);
        assertEquals("两位家长的手机号码不能一样，请重新输入", toast());
    }

    @Test
    public void registrationWithTwoLockedMembersGoesToThePrimaryAccount() {
        // With isFromRegist and ifDivide 1, commit succeeds with only the two locked rows, and the
        // next screen is the primary-account screen with action_type 1.
        Intent intent = new Intent(app(), FamilyNumEditActivity.class).putExtra("isFromRegist", true)
                .putExtra("studentId", "1001").putExtra("ifDivide", 1);
        FamilyNumEditActivity a = open(intent);
        click(a, R.id.tv_family_commit);
        Intent next = started(a);
        assertEquals(UserPrimaryAccountSwichActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("action_type", 0));
    }
}
