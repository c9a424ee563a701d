/*
 * Robolectric test of the feedback form. A save with empty content, and then with each bad
 * contact, is rejected by a toast and stores nothing. A valid email stores the feedback and shows
 * a notice whose positive button closes the screen.
 */
package com.lorbera.user.ui.activity;

import android.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorbera.user.R;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The feedback form: its checks in order, then the kept feedback. */
public class FeedBackActivityTest extends StandInTestBase {

    @Test
    public void feedbackIsCheckedThenKeptAndTheScreenClosesAfterTheNotice() {
        loginAs("13800000001", "abc123");
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = screen.findViewById(R.id.et_content);
        EditText phone = screen.findViewById(R.id.et_phone);
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写意见", ShadowToast.getTextOfLatestToast());
        content.setText("希望增加作业提醒");
        // An empty contact, a@b and a seven-digit number each fail the contact check with the same
        // toast.
        for (String bad : new String[]{"", "a@b", "1380000"}) {
            phone.setText(bad);
            // Clearing toasts first means a toast left from an earlier pass cannot satisfy the
            // assert; bad is used as the assert message to name the failing value.
            ShadowToast.reset();
            screen.findViewById(R.id.btn_save).performClick();
            assertEquals(bad, "请正确填写电子邮箱或联系方式", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, server.list("feedbacks").size());

        phone.setText("parent@example.com");
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        JsonObject kept = server.list("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望增加作业提醒", kept.get("fundBackDesc").getAsString());
        assertEquals("parent@example.com", kept.get("userPhone").getAsString());
        assertEquals(3, kept.get("platformType").getAsInt());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button ends the screen, and the test waits until the screen reports that it
        // is finishing.
        waitFor(screen::isFinishing);
    }
}
