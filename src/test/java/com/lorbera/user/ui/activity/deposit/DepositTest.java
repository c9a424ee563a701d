/*
 * Tests deposits, card management, orders and refunds against the server's deposit state. One test
 * covers each screen job, and rules that span screens follow. DAD's student has a paid one-card
 * deposit and an order, while MUM's has none. Helpers read the deposit record by student and the
 * orders by index, render the online card manager's rows, and deliver pay results. Rule tests
 * change the state records in place and then open a fresh screen, so the screen reads the changed
 * state.
 */
package com.lorbera.user.ui.activity.deposit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.paylib.activity.PayModeActivity;
import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.OrderModel;
import com.lorbera.user.ui.activity.card.CardBindWhenSchoolChangeActivity;
import com.lorbera.user.ui.activity.regist.PrivatePolicyActivity;
import com.lorbera.user.utils.DepositHelper;
import com.sx.server.DepositEndpoints;
import com.sx.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposits, card management, orders and refunds (user-deposit.md jobs 1-15), then their rules. */
public class DepositTest extends UserFlowTestBase {
    private static final String DAD = "13800000001";   // student 1001: one-card paid (order 5001), positioning card not
    private static final String MUM = "13800000002";   // student 1002: nothing paid, no orders

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // A null intent opens the screen with a plain intent for its class.
        return Robolectric.buildActivity(c, i == null ? new Intent(app(), c) : i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertStarts(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    /** Hands the activity the result of the pay screen it started: the stand-in's own (unpaid), or paid from the test. */
    private static void pay(Activity a, Intent payIntent, boolean paid) {
        // When paid is true, RESULT_OK is delivered directly. Otherwise the pay screen is built
        // from the same intent and submitted, and whatever code it sets is delivered, which
        // exercises the caller's unpaid path.
        int result = Activity.RESULT_OK;
        if (!paid) {
            PayModeActivity p = Robolectric.buildActivity(PayModeActivity.class, payIntent).setup().get();
            p.findViewById(R.id.tv_pay_submit).performClick();
            result = shadowOf(p).getResultCode();
        }
        // Null data, so the caller can only act on the result code.
        shadowOf(a).receiveResult(payIntent, result, null);
    }

    private static AlertDialog dialogWith(int id) {
        // A dialog counts only if it is showing and holds the wanted view, so an older dialog
        // still held as latest is passed over.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The stand-in's deposit record of a student (made by its first deposit request). */
    private static JsonObject depositRecord(String studentId) {
        for (JsonElement e : server.state().getAsJsonObject("deposit").getAsJsonArray("students")) {
            if (studentId.equals(e.getAsJsonObject().get("studentId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Fails the test with the id that has no record.
        throw new AssertionError(studentId);
    }

    private static JsonObject depositStates(String studentId) {
        return depositRecord(studentId).getAsJsonObject("states");
    }

    private static JsonObject order(int i) {
        return server.state().getAsJsonObject("deposit").getAsJsonArray("orders").get(i).getAsJsonObject();
    }

    private static View[] cardRows(CardManagerActivityOnLine a) {
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        View[] rows = new View[list.getAdapter().getCount()];
        // getView with a null convertView builds each row from the adapter, so rows can be read
        // without the ListView laying them out.
        for (int i = 0; i < rows.length; i++) rows[i] = list.getAdapter().getView(i, null, list);
        return rows;
    }

    private static OrderModel order5001() {
        // Order index 0 is order 5001.
        return StandInServer.GSON.fromJson(order(0), OrderModel.class);
    }

    // ---- jobs ----

    @Test
    public void job01PopupForAnOnlineStudentWithAnUnpaidDepositOpensDepositTypes() {
        loginAs(MUM, "abc123");
        Activity host = open(Activity.class, null);
        // Any plain activity can host the popup. The current student is MUM's 1002, with nothing
        // paid.
        DepositHelper.checkAndJudgeIfShowDepositDialog(host, UserPreferences.getCurrentStudent());
        dialogWith(R.id.btn_dialog_pay).findViewById(R.id.btn_dialog_pay).performClick();
        assertStarts(DepositTypeActivity.class, started(host));
    }

    @Test
    public void job02ChooseBothDepositsAgreeAndPayUnpaidStays() {
        loginAs(MUM, "abc123");
        DepositTypeActivity a = open(DepositTypeActivity.class, null);
        waitFor(() -> shown(a, R.id.ll_deposit_3));
        assertEquals("一卡通+定位卡", text(a, R.id.tv_card_name_3));
        click(a, R.id.btn_pay);
        assertEquals("请选择押金类型", toast());
        click(a, R.id.ll_deposit_3);
        // 150.5 is 100 for the one-card deposit plus 50.5 for the positioning card, the prices the
        // card manager rows show.
        assertEquals("150.5", text(a, R.id.tv_total_price));
        click(a, R.id.btn_pay);
        assertEquals("请阅读并同意《设备押金协议》", toast());
        ((CheckBox) a.findViewById(R.id.cb_protocol)).setChecked(true);
        click(a, R.id.btn_pay);
        Intent payIntent = waitStarted(a);
        assertStarts(PayModeActivity.class, payIntent);
        assertEquals(150.5, payIntent.getDoubleExtra("price", 0), 0.001);
        assertEquals("0", order(2).get("pay_state").getAsString());   // two new orders, to pay
        // The pay screen's own result counts as unpaid, and the deposit screen stays open. Only a
        // paid result shows the success toast and finishes.
        pay(a, payIntent, false);
        assertFalse(a.isFinishing());
        pay(a, payIntent, true);
        assertEquals("支付成功", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void job03AgreementPageLoadsTheAgreementAndLinksThePrivacyPolicy() {
        loginAs(MUM, "abc123");
        DepositTypeActivity d = open(DepositTypeActivity.class, null);
        waitFor(() -> shown(d, R.id.ll_deposit_1));
        click(d, R.id.tv_protocol);
        EquipmentProtocolActivity a = open(EquipmentProtocolActivity.class, started(d));
        // The agreement is loaded as data with a base URL. Its script must define
        // jumpPrivacyPolicy.
        String page = shadowOf((WebView) a.findViewById(R.id.wv_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("设备押金协议") && page.contains("function jumpPrivacyPolicy"));
        // Calls the method the page's script calls directly, without going through the WebView.
        a.jumpPrivacyPolicy("");
        assertStarts(PrivatePolicyActivity.class, started(a));
    }

    @Test
    public void job04OnlineCardManagerShowsStatesAndPaysAnUnpaidCard() {
        loginAs(DAD, "abc123");
        CardManagerActivityOnLine a = open(CardManagerActivityOnLine.class, null);
        View[] rows = cardRows(a);
        assertEquals("已交纳押金100元", ((TextView) rows[0].findViewById(R.id.tv_status_on)).getText().toString());
        // Row 0 is the paid one-card deposit at 100 and row 1 the unpaid positioning card at 50.5.
        // Clicking the unpaid row starts payment.
        assertEquals("50.5", ((TextView) rows[1].findViewById(R.id.tv_status_off_price)).getText().toString());
        rows[1].performClick();
        Intent payIntent = waitStarted(a);
        assertStarts(PayModeActivity.class, payIntent);
        pay(a, payIntent, false);
        // The unpaid pay result must not produce the success toast.
        assertFalse("支付成功".equals(toast()));
        pay(a, payIntent, true);
        assertEquals("支付成功", toast());
    }

    @Test
    public void job05SchoolChangeWithAPaidOneCardOffersTheRefund() {
        loginAs(DAD, "abc123");
        CardManagerActivityOnLine a = open(CardManagerActivityOnLine.class, null);
        cardRows(a);
        click(a, R.id.tv_change_shool);
        // With a paid one-card deposit, a school change offers a refund dialog. Apply opens the
        // refund screen for the order numbered D20240301001.
        dialogWith(R.id.btn_apply).findViewById(R.id.btn_apply).performClick();
        Intent refund = waitStarted(a);
        assertStarts(ApplyRefundActivity.class, refund);
        assertEquals("D20240301001", ((OrderModel) refund.getSerializableExtra("orderModel")).getOrder_no());
    }

    @Test
    public void job06OfflineCardManagerChangesSchoolWithoutChecks() {
        loginAs(DAD, "abc123");
        CardManagerActivityOffLine a = open(CardManagerActivityOffLine.class, null);
        // The offline manager starts the school change with no dialog and finishes when that
        // screen returns RESULT_OK.
        click(a, R.id.tv_change_shool);
        Intent change = started(a);
        assertStarts(CardBindWhenSchoolChangeActivity.class, change);
        shadowOf(a).receiveResult(change, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void job07SharedButtonsOpenOrdersCardChangeAndReissue() {
        loginAs(DAD, "abc123");
        CardManagerActivityOffLine a = open(CardManagerActivityOffLine.class, null);
        click(a, R.id.framework_title_right);
        assertStarts(OrderCenterActivity.class, started(a));
        click(a, R.id.tv_change_on_card);
        assertStarts(ChangeOneCardActivity.class, started(a));
        click(a, R.id.tv_change_positioning_card);
        // The positioning-card change opens a web page whose URL ends with the
        // user-bind-location-card page query.
        assertTrue(started(a).getStringExtra(WebActivity.EXTRA_URL).endsWith("?page=user-bind-location-card"));
        click(a, R.id.tv_reapply_new_card);
        Intent reissue = started(a);
        // Reissue from the card manager asks for card type 1, and a RESULT_OK back shows the
        // success hint.
        assertEquals(1, reissue.getIntExtra("cardType", 0));
        shadowOf(a).receiveResult(reissue, Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.reapply_card_success_hint), dialogMsg());
    }

    @Test
    public void job08ChangeOneCardChecksTheNumberAndChangesIt() {
        loginAs(DAD, "abc123");
        ChangeOneCardActivity a = open(ChangeOneCardActivity.class, null);
        waitFor(() -> "原卡号：20230001".equals(text(a, R.id.tv_old_card_num)));
        click(a, R.id.btn_commit);
        assertEquals("请重输入一卡通卡号", toast());
        type(a, R.id.et_new_card_num, "20230001");
        click(a, R.id.btn_commit);
        assertEquals("新卡号不能与原卡号相同，请重新输入", toast());
        type(a, R.id.et_new_card_num, "20239001");
        click(a, R.id.btn_commit);
        waitFor(a::isFinishing);
        assertEquals("换卡成功", toast());
    }

    @Test
    public void job09ReissueShowsNoticesConfirmsAndPays() {
        loginAs(DAD, "abc123");
        Intent i = new Intent(app(), ReapplyCardActivity.class).putExtra("cardType", 1);
        ReapplyCardActivity a = open(ReapplyCardActivity.class, i);
        // Waits for the price of 20 that is loaded for card type 1.
        waitFor(() -> "20".equals(text(a, R.id.tv_total_price)));
        assertEquals("请确认卡片已遗失或损毁\n\n新卡由学校发放", text(a, R.id.tv_notice_down));
        click(a, R.id.btn_pay);
        // Pay asks for confirmation first, and the positive button goes on to the pay screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent payIntent = waitStarted(a);
        assertEquals(20, payIntent.getDoubleExtra("price", 0), 0.001);
        pay(a, payIntent, false);
        assertFalse(a.isFinishing());
        pay(a, payIntent, true);
        // After a paid result the reissue screen reports RESULT_OK to whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void job10OrderCentreListsOrdersAndOpensOne() {
        loginAs(DAD, "abc123");
        OrderCenterActivity a = open(OrderCenterActivity.class, null);
        RecyclerView list = a.findViewById(R.id.ry_order);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // EXACTLY specs of 480 by 800 give the list a real size, so the first row's holder exists
        // for the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = started(a);
        assertStarts(OrderDetailActivity.class, detail);
        assertEquals("5001", ((OrderModel) detail.getSerializableExtra("orderModel")).getId());

        // Logging in as MUM within the same test switches the user. Her order list is empty, so
        // the empty view shows.
        loginAs(MUM, "abc123");
        OrderCenterActivity empty = open(OrderCenterActivity.class, null);
        waitFor(() -> shown(empty, R.id.view_empty));
    }

    @Test
    public void job11PaidOneCardOrderOffersTheRefund() {
        loginAs(DAD, "abc123");
        OrderDetailActivity a = open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class).putExtra("orderModel", order5001()));
        assertEquals("D20240301001", text(a, R.id.tv_order_num));
        // A paid order's status is drawn in order_green, and the refund entry is shown.
        assertEquals(a.getResources().getColor(R.color.order_green), ((TextView) a.findViewById(R.id.tv_pay_status)).getCurrentTextColor());
        assertTrue(shown(a, R.id.ll_refund));
        click(a, R.id.ll_refund);
        assertStarts(ApplyRefundActivity.class, started(a));
    }

    @Test
    public void job12ApplyRefundNeedsAReasonThenVerifiesIdentity() {
        loginAs(DAD, "abc123");
        ApplyRefundActivity a = open(ApplyRefundActivity.class, new Intent(app(), ApplyRefundActivity.class).putExtra("orderModel", order5001()));
        assertEquals("一卡通押金退款", text(a, R.id.tv_title));
        click(a, R.id.btn_next);
        assertEquals("请选择退款原因", toast());
        ((RadioButton) a.findViewById(R.id.rb_2)).setChecked(true);
        click(a, R.id.btn_next);
        dialogWith(R.id.btn_apply).findViewById(R.id.btn_apply).performClick();
        Intent verify = started(a);
        assertStarts(VerifyIdentityActivity.class, verify);
        assertEquals(2, verify.getIntExtra("reason", 0));
        assertEquals("1", verify.getStringExtra("type"));
    }

    @Test
    public void job13RefundNoticeOpensFromTheRefundScreen() {
        loginAs(DAD, "abc123");
        ApplyRefundActivity a = open(ApplyRefundActivity.class, new Intent(app(), ApplyRefundActivity.class).putExtra("orderModel", order5001()));
        click(a, R.id.framework_title_right);
        RefondNoticeActivity notice = open(RefondNoticeActivity.class, started(a));
        assertEquals("退款须知", text(notice, R.id.framework_title_text));
    }

    @Test
    public void job14VerifyIdentityWithTheSmsCodeAppliesTheRefund() throws Exception {
        loginAs(DAD, "abc123");
        Intent i = new Intent(app(), VerifyIdentityActivity.class).putExtra("reason", 1).putExtra("payType", 0).putExtra("type", "1");
        VerifyIdentityActivity a = open(VerifyIdentityActivity.class, i);
        // The phone is shown masked, keeping the first three and the last four digits: 13800000001
        // becomes 138****0001.
        assertEquals("138****0001", text(a, R.id.tv_phone_number));
        click(a, R.id.btn_commit);
        assertEquals("请输入验证码", toast());
        click(a, R.id.tv_send_auth_code);
        solveCaptcha();
        waitFor(() -> "发送成功".equals(toast()));
        // After a successful send, the send button is no longer clickable.
        assertFalse(a.findViewById(R.id.tv_send_auth_code).isClickable());
        type(a, R.id.et_code, smsCode(DAD, DepositEndpoints.SMS_REFUND));
        click(a, R.id.btn_commit);
        assertStarts(ApplyRefundSuccessActivity.class, waitStarted(a));
        // State 2 of deposit 1 means refunding. It matches the order status and the refunding row
        // text in rowsFollowTheDepositStates.
        assertEquals(2, depositStates("1001").get("1").getAsInt());
        assertEquals("退款中", order(0).get("status").getAsString());
        OrderModel refunding = StandInServer.GSON.fromJson(order(0), OrderModel.class);
        OrderDetailActivity d = open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class).putExtra("orderModel", refunding));
        // The refunding order's detail shows two entries in ll_add_rate, shows the progress block
        // and hides the refund entry.
        waitFor(() -> ((LinearLayout) d.findViewById(R.id.ll_add_rate)).getChildCount() == 2);
        assertTrue(shown(d, R.id.ll_rate) && !shown(d, R.id.ll_refund));
    }

    @Test
    public void job15SuccessPageReturnsToTheCardManager() {
        // No login is done here. The page only starts the card manager.
        ApplyRefundSuccessActivity a = open(ApplyRefundSuccessActivity.class, null);
        click(a, R.id.btn_back);
        Intent back = started(a);
        assertStarts(CardManagerActivityOnLine.class, back);
        // With CLEAR_TOP, an existing card manager in the task is brought back rather than a new
        // one stacked above the refund screens.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // ---- rules ----

    @Test
    public void rowsFollowTheDepositStates() {
        loginAs(DAD, "abc123");
        DepositTypeActivity types = open(DepositTypeActivity.class, null);
        waitFor(() -> shown(types, R.id.ll_deposit_2));      // second entry unpaid: rows 2 and 3
        // Marks deposit 2 as paid in place. The fresh screen then hides rows 2 and 3, both of
        // which include it, and row 1 shows 100.
        depositStates("1001").addProperty("2", 1);
        DepositTypeActivity paid = open(DepositTypeActivity.class, null);
        waitFor(() -> "100".equals(text(paid, R.id.tv_price_1)));
        assertFalse(shown(paid, R.id.ll_deposit_2) || shown(paid, R.id.ll_deposit_3));

        // State 2 reads as refunding and state 3 as refunded. Neither row is clickable in those
        // states.
        depositStates("1001").addProperty("1", 2);
        depositStates("1001").addProperty("2", 3);
        View[] rows = cardRows(open(CardManagerActivityOnLine.class, null));
        assertEquals("退款中", ((TextView) rows[0].findViewById(R.id.tv_status_on)).getText().toString());
        assertEquals("已退款", ((TextView) rows[1].findViewById(R.id.tv_status_on)).getText().toString());
        assertFalse(rows[0].isClickable() || rows[1].isClickable());
    }

    @Test
    public void schoolChangeBlocks() {
        loginAs(MUM, "abc123");                               // deposits, none paid: the server decides
        CardManagerActivityOnLine a = open(CardManagerActivityOnLine.class, null);
        cardRows(a);
        click(a, R.id.tv_change_shool);
        assertStarts(CardBindWhenSchoolChangeActivity.class, waitStarted(a));
        // With cardReturnToSchool set to 0, the school change shows the third hint dialog instead
        // of starting the transfer.
        depositRecord("1002").addProperty("cardReturnToSchool", 0);
        click(a, R.id.tv_change_shool);
        waitFor(() -> a.getString(R.string.change_school_hint_3).equals(dialogMsg()));

        depositStates("1002").addProperty("2", 2);            // a refund pending: blocked
        CardManagerActivityOnLine refunding = open(CardManagerActivityOnLine.class, null);
        cardRows(refunding);
        click(refunding, R.id.tv_change_shool);
        // The pending-refund block is local: a toast, and no screen is started.
        assertEquals("退款完成后才能继续转校哦！", toast());
        assertNull(started(refunding));
    }

    @Test
    public void refundRulesOneRefundScreenAndTheRightCode() {
        loginAs(DAD, "abc123");
        JsonObject old = order(0).deepCopy();                  // a second one-card order: still one refund screen
        old.addProperty("id", "5000");
        server.state().getAsJsonObject("deposit").getAsJsonArray("orders").add(old);
        CardManagerActivityOnLine a = open(CardManagerActivityOnLine.class, null);
        cardRows(a);
        click(a, R.id.tv_change_shool);
        dialogWith(R.id.btn_apply).findViewById(R.id.btn_apply).performClick();
        // Exactly one refund screen starts despite the two one-card orders, and after it the
        // started queue is empty.
        waitStarted(a);
        assertNull(started(a));

        Intent i = new Intent(app(), VerifyIdentityActivity.class).putExtra("reason", 1).putExtra("payType", 0).putExtra("type", "1");
        VerifyIdentityActivity v = open(VerifyIdentityActivity.class, i);
        type(v, R.id.et_code, "0000");                          // no code was sent
        click(v, R.id.btn_commit);
        // A wrong code brings the server's error dialog and leaves deposit 1 in state 1, paid.
        waitFor(() -> "验证码错误".equals(dialogMsg()));
        assertEquals(1, depositStates("1001").get("1").getAsInt());
    }
}
