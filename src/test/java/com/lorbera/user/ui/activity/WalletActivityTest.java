/*
 * Adds twenty flow entries for p2001 on the server and opens the wallet. It checks the shown and
 * stored balance of 110, the RESULT_OK result and the first row. It then checks that scrolling to
 * the last row loads one more page, giving 23 rows.
 */
package com.lorbera.user.ui.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The K-coin wallet: balance and its flow, a page at a time. */
public class WalletActivityTest extends StandInTestBase {

    @Test
    public void walletShowsBalanceAndFlowAndLoadsTheNextPageAtTheEnd() {
        loginAs("13800000001", "abc123");
        // With these twenty entries the first page shows 20 rows, and three more rows remain on
        // the server for the next page.
        for (int i = 0; i < 20; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("userId", "p2001");
            f.addProperty("title", "奖励" + i);
            f.addProperty("kBi", 1);
            f.addProperty("createTime", "2024-01-01 08:00");
            f.addProperty("productType", 1);
            server.list("walletFlows").add(f);
        }
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.tv_wallet_balance);
        RecyclerView list = wallet.findViewById(R.id.recyclerview);
        waitFor(() -> "110".equals(balance.getText().toString()) && list.getAdapter().getItemCount() == 20);
        assertEquals("110", UserPreferences.getUserBalance());
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The first row shows -30, which cannot come from the added entries, whose kBi is 1.
        assertEquals("-30", ((TextView) first.itemView.findViewById(R.id.tv_flow_money)).getText().toString());

        // Bringing the last row into view triggers the load of the next page.
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 23);
    }
}
