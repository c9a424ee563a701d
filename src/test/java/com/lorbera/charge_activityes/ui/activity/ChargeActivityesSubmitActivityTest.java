/*
 * Robolectric tests of the activity order submit screen. Each test opens the screen through
 * open(), then clicks buttons and reads toasts, text views and started intents. The counts start
 * at one student and one parent, which the first price of 80 shows (50 + 30 per head). Replies
 * from the base class's server arrive asynchronously, so the tests wait on its stored data or on
 * started activities before asserting.
 */
package com.lorbera.charge_activityes.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorbera.charge_activityes.model.ChargeActivityModel;
import com.lorbera.charge_activityes.model.ChargeActivityPackageModel;
import com.lorbera.kyd_charge_activities.R;
import com.lorbera.paylib.activity.PayModeActivity;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The after-school activity order (#35): its checks, prices and the unpaid landing. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityesSubmitActivityTest extends StandInTestBase {

    /**
     * Logs in, takes activity 801 from the server data and adds its two price strings. Both the
     * activity model and the package model are built from that same JSON and passed as the data
     * and packageData extras; setup() then runs the screen through create, start and resume.
     */
    private ChargeActivityesSubmitActivity open() {
        loginAs("13800000001", "abc123");
        Gson gson = new Gson();
        JsonObject act = server.find("activities", "id", "801");
        act.addProperty("student_priceStr", "50元/人");
        act.addProperty("parent_priceStr", "30元/人");
        Intent intent = new Intent(app(), ChargeActivityesSubmitActivity.class)
                .putExtra("data", gson.fromJson(act, ChargeActivityModel.class))
                .putExtra("packageData", gson.fromJson(act, ChargeActivityPackageModel.class));
        return Robolectric.buildActivity(ChargeActivityesSubmitActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void submitChecksInOrderThenTheCounts() {
        ChargeActivityesSubmitActivity a = open();
        // The agreement starts accepted, since the last test submits without touching it. This
        // first click unchecks it, so the submit is stopped at the agreement check before the
        // phone is looked at.
        a.findViewById(R.id.ll_server_info).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请阅读并同意用户协议后再提交", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.ll_server_info).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.ed_phone)).setText("1380000");
        // A seven-digit number passes the empty check but fails the format check.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.ed_phone)).setText("13800000001");
        a.findViewById(R.id.iv_student_rm).performClick();
        a.findViewById(R.id.iv_parent_rm).performClick();
        // The second removal at zero still leaves the parent count at 0, so the count does not go
        // below zero.
        a.findViewById(R.id.iv_parent_rm).performClick();
        assertEquals("0", text(a, R.id.tv_parent_num));
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("参加活动人数不能为0", ShadowToast.getTextOfLatestToast());
        // None of the rejected submits starts another screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theStudentDiscountAppliesFromThePackageNumber() {
        ChargeActivityesSubmitActivity a = open();
        assertEquals("80", text(a, R.id.tv_current_price));
        assertEquals(View.GONE, a.findViewById(R.id.tv_before_price).getVisibility());
        a.findViewById(R.id.iv_student_add).performClick();
        // Two students and one parent give 2 × 50 + 30 = 130, still below the package, so no
        // before price is shown.
        assertEquals("130", text(a, R.id.tv_current_price));
        a.findViewById(R.id.iv_student_add).performClick();
        // At three students the full price would be 3 × 50 + 30 = 180. The package price of 150 is
        // shown instead, and 180 appears in the now visible before price.
        assertEquals("150", text(a, R.id.tv_current_price));
        assertEquals("180元", text(a, R.id.tv_before_price));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_before_price).getVisibility());
    }

    @Test
    public void anUnpaidOrderIsKeptAndLandsInTheOrderList() {
        ChargeActivityesSubmitActivity a = open();
        // Two adds make three students, which is the count that gives the 150 price asserted on
        // the stored order.
        a.findViewById(R.id.iv_student_add).performClick();
        a.findViewById(R.id.iv_student_add).performClick();
        ((EditText) a.findViewById(R.id.ed_phone)).setText("13800000001");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> server.list("activityOrders").size() == 1);
        JsonObject order = server.list("activityOrders").get(0).getAsJsonObject();
        assertEquals(150.0, order.get("price").getAsDouble(), 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PayModeActivity.class.getName(), pay.getComponent().getClassName());
        // Feeding RESULT_CANCELED back from the pay screen makes the submit screen start the order
        // list, where the kept order then appears.
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChargeActivityesOrderActivity.class.getName(), next.getComponent().getClassName());

        final ChargeActivityesOrderActivity orders = Robolectric.buildActivity(ChargeActivityesOrderActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates no child rows until it is measured and laid out, so the row texts
        // can only be read after this.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("周末科学营", text(orders, R.id.tv_item_title));
        // The description joins the stored order code, the price and the unpaid status text, with
        // two spaces between each part.
        assertEquals(order.get("order_code").getAsString() + "  150.0元  待支付", text(orders, R.id.tv_item_desc));
    }
}
