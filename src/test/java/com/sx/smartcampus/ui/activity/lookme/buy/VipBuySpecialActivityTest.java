/*
 * Checks the camera VIP purchase screen for one parent: which family members are chosen, the price
 * built from the chosen card, its discount tiers and the buy count, and the order sent to the
 * server. open logs in, builds the screen and waits until both lists have rows bound. click idles
 * the main looper after each tap so the totals are updated before they are read.
 */
package com.sx.smartcampus.ui.activity.lookme.buy;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbera.paylib.activity.PayModeActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Buying camera VIP for family members: the tiered price, the order and its checks. */
public class VipBuySpecialActivityTest extends StandInTestBase {
    /**
     * Set by open, which each test calls first.
     */
    private VipBuySpecialActivity buy;

    /** Parent 2001 of student 1001, whose family is 2001 (pre-checked) and 2004. */
    private void open() {
        loginAs("13800000001", "abc123");
        buy = Robolectric.buildActivity(VipBuySpecialActivity.class).setup().get();
        // Position 1 of the member list and position 3 of the card list must both be bound, so
        // both family members and the cards up to position 3 can be tapped.
        waitFor(() -> row(R.id.recyclerview_2, 1) != null && row(R.id.recyclerview, 3) != null);
    }

    private View row(int list, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) buy.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String text(int id) {
        return ((TextView) buy.findViewById(id)).getText().toString();
    }

    private void click(int list, int position) {
        row(list, position).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void orderForTheChosenMembersGoesToPaymentWhichAnswersUnpaid() {
        open();
        // With 2001 checked and the month card chosen, one member pays the plain 30; checking 2004
        // makes two members, reaching tier 2: 2 × 30 − 5 = 55.
        assertEquals("30", text(R.id.tv_total_price_real));
        click(R.id.recyclerview_2, 1);
        assertEquals("55", text(R.id.tv_total_price_real));
        buy.findViewById(R.id.btn_buy).performClick();
        // The order reaches the server with both member ids and the total; payment then opens for
        // a result, and the screen must still be open afterwards.
        waitFor(() -> server.list("vipOrders").size() == 1);
        JsonObject order = server.list("vipOrders").get(0).getAsJsonObject();
        assertEquals("2001,2004", order.get("userIds").getAsString());
        assertEquals(55, order.get("price").getAsDouble(), 0);
        waitFor(() -> shadowOf(buy).peekNextStartedActivityForResult() != null);
        assertEquals(PayModeActivity.class.getName(), shadowOf(buy).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(false, buy.isFinishing());
    }

    @Test
    public void noMemberChosenOrAChangedPriceStopsTheOrder() {
        open();
        // Unchecking 2001, the only chosen member, leaves nobody to buy for, so the order is
        // refused with a toast.
        click(R.id.recyclerview_2, 0);
        buy.findViewById(R.id.btn_buy).performClick();
        assertEquals("请选择给谁购买", ShadowToast.getTextOfLatestToast());

        click(R.id.recyclerview_2, 0);
        // Raising the card's price on the server after the screen loaded makes the order check
        // fail: the total is updated to 35, a toast asks for a new order and none is recorded.
        server.find("vipTypes", "id", "v1").addProperty("price", 35);
        buy.findViewById(R.id.btn_buy).performClick();
        waitFor(() -> "35".equals(text(R.id.tv_total_price_real)));
        assertEquals("套餐价格已变更，请确认新价格后重新下单", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.list("vipOrders").size());
    }

    @Test
    public void priceFollowsTiersTopTierAndBuyCount() {
        open();
        click(R.id.recyclerview_2, 1);
        // month card 30, tiers 2 (-5) and 4 (-15): two members hit tier 2, times the buy count
        buy.findViewById(R.id.tv_num_add).performClick();
        assertEquals("2", text(R.id.tv_package_num_to_buy));
        // Two members at tier 2 give 55 per purchase; a count of two gives 110, and the
        // struck-through original is 2 members × 30 × 2 = 120.
        assertEquals("110", text(R.id.tv_total_price_real));
        assertEquals("￥120", text(R.id.tv_total_price_original));
        // quarter card 80, tiers 1 (-2) and 3 (-9): two members take the nearest lower tier; count reset
        click(R.id.recyclerview, 1);
        assertEquals("1", text(R.id.tv_package_num_to_buy));
        // Two members fall between tiers 1 and 3, so tier 1 applies: 2 × 80 − 2 = 158, and
        // choosing another card set the count back to 1.
        assertEquals("158", text(R.id.tv_total_price_real));
        // year card 300, top tier 1 (-10): two members take the top tier; max_num 1 keeps the count
        click(R.id.recyclerview, 2);
        buy.findViewById(R.id.tv_num_add).performClick();
        assertEquals("1", text(R.id.tv_package_num_to_buy));
        // The top tier is 1, so two members still get 10 off: 2 × 300 − 10 = 590, and the add
        // button cannot raise the count past max_num 1.
        assertEquals("590", text(R.id.tv_total_price_real));
        // trial card, no tiers: plain price, no struck-through original
        click(R.id.recyclerview, 3);
        assertEquals("10", text(R.id.tv_total_price_real));
        assertEquals(View.GONE, buy.findViewById(R.id.tv_total_price_original).getVisibility());
        // one member is below the month card's first tier
        click(R.id.recyclerview, 0);
        click(R.id.recyclerview_2, 1);
        // Back on the month card with 2004 unchecked, one member is below tier 2 and pays 30,
        // while the discounts container still lists the card's two tiers.
        assertEquals("30", text(R.id.tv_total_price_real));
        assertEquals(2, ((android.view.ViewGroup) buy.findViewById(R.id.ll_discounts_container)).getChildCount());
    }
}
