/*
 * Exercises the class-camera screens: the grouped camera list, the replay list, live and replay
 * playback, the VIP status page and the two web text pages. Tests log in as one of three parents
 * whose VIP state differs (active, expired, none). They open a screen through start, which
 * attaches the server's camera record as the lookme_model extra, the same extra the list screens
 * pass on a row click. Assertions read view text, the next started activity, the shadowed
 * VideoView URI and records added on the server.
 */
package com.sx.smartcampus.ui.activity.lookme;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.lorbera.framework.ui.widgets.tablayout.TabLayout;
import com.sx.smartcampus.R;
import com.sx.smartcampus.StandInTestBase;
import com.sx.smartcampus.model.CameraVipUseModel;
import com.sx.smartcampus.model.LookmeVideoModel;
import com.sx.smartcampus.ui.activity.lookme.buy.VipBuySpecialActivity;
import com.sx.smartcampus.ui.activity.lookme.detail.BaseNewLookmeDetailActivity;
import com.sx.smartcampus.ui.activity.lookme.past.NormalPastActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class cameras: groups, replay list, live view, replay, the VIP state and the two text pages. */
public class LookmeTest extends StandInTestBase {

    /**
     * With a camera id, the matching server record is turned into a LookmeVideoModel by Gson and
     * attached; setup() takes the screen through create, start and resume before it is returned.
     */
    private static <T extends android.app.Activity> T start(Class<T> type, String cameraId) {
        Intent intent = new Intent(app(), type);
        if (cameraId != null) {
            intent.putExtra("lookme_model", new Gson().fromJson(server.find("cameras", "id", cameraId), LookmeVideoModel.class));
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void cameraGroupsAreTabsEachListingItsCamerasElseTheEmptyView() {
        loginAs("13800000001", "abc123");
        LookmeListActivity list = start(LookmeListActivity.class, null);
        TabLayout tabs = list.findViewById(R.id.tab_title);
        // The tab strip is filled only after the camera groups load, so the wait is for both group
        // tabs to exist.
        waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("班级", text(tabs.getChildAt(0)));
        assertEquals("公共区域", text(tabs.getChildAt(1)));
        RecyclerView cameras = list.findViewById(R.id.viewpager).findViewById(R.id.recyclerview);
        // The first group's single camera must be bound to a view holder before its row can be
        // read or clicked.
        waitFor(() -> cameras.getAdapter().getItemCount() == 1 && cameras.findViewHolderForAdapterPosition(0) != null);
        View row = cameras.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("一年级1班教室", text(row.findViewById(R.id.tv_name)));
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BaseNewLookmeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the clicked camera as a serialized model, so its id must
        // match the row's record.
        assertEquals("c121", ((LookmeVideoModel) detail.getSerializableExtra("lookme_model")).getId());

        // Replacing the cameras list with an empty array makes the next list screen show its empty
        // view and hide the pager.
        server.state().add("cameras", new JsonArray());
        LookmeListActivity empty = start(LookmeListActivity.class, null);
        waitFor(() -> empty.findViewById(R.id.rl_pickup_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void replayListHasTitleRowsAndCamerasAndAnEmptyAdSlot() {
        loginAs("13800000001", "abc123");
        PastListActivity past = start(PastListActivity.class, null);
        RecyclerView rows = past.findViewById(R.id.recyclerview);
        // Rows come in two kinds: position 0 is a group title row and position 1 a camera under
        // it, five rows in all from the server's camera data.
        waitFor(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("班级", text(rows.findViewHolderForAdapterPosition(0).itemView));
        // The ad slot must stay empty, with no child views added to the banner container.
        assertEquals(0, ((ViewGroup) past.findViewById(R.id.banner_container)).getChildCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent replay = shadowOf(past).getNextStartedActivity();
        assertEquals(NormalPastActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("c121", ((LookmeVideoModel) replay.getSerializableExtra("lookme_model")).getId());
    }

    @Test
    public void liveViewPlaysForVipAndRecordsTheLook() {
        loginAs("13800000001", "abc123");
        // The first parent has an active VIP, so the live view plays the camera's HLS playlist and
        // the server records one look for student 1001.
        BaseNewLookmeDetailActivity detail = start(BaseNewLookmeDetailActivity.class, "c121");
        VideoView video = detail.findViewById(R.id.videoView);
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/live/c121.m3u8"));
        waitFor(() -> server.list("lookmeLooks").size() == 1);
        assertEquals("1001", server.list("lookmeLooks").get(0).getAsJsonObject().get("studentId").getAsString());
    }

    @Test
    public void liveViewWithoutVipOffersToBuyIt() {
        loginAs("13800000002", "abc123");
        // The second parent's VIP has expired, so the live view offers the purchase in a dialog
        // instead of playing.
        BaseNewLookmeDetailActivity detail = start(BaseNewLookmeDetailActivity.class, "c111");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("开通看我会员"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work queued by the button click before the next started
        // activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(VipBuySpecialActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // No video URI is ever set, so nothing plays for a parent without VIP.
        assertEquals(null, shadowOf((VideoView) detail.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void replayPlaysTheChosenDateAndTime() {
        loginAs("13800000001", "abc123");
        NormalPastActivity replay = start(NormalPastActivity.class, "c121");
        ViewGroup dates = replay.findViewById(R.id.ll_dates);
        ViewGroup minutes = replay.findViewById(R.id.ll_minutes);
        // Seven date buttons and five time-slot buttons are built; index 1 of each picks yesterday
        // and the 09:00 to 10:00 slot, as the expected file name shows.
        waitFor(() -> dates.getChildCount() == 7 && minutes.getChildCount() == 5);
        dates.getChildAt(1).performClick();
        minutes.getChildAt(1).performClick();
        VideoView video = replay.findViewById(R.id.videoView);
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        // Removing the dashes from the ISO date gives yyyyMMdd; the file name joins the camera id
        // with start and end stamps in yyyyMMddHHmmss, so slot 1 gives stamps ending 090000 and
        // 100000.
        String day = LocalDate.now().minusDays(1).toString().replace("-", "");
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/files/replay/c121_" + day + "090000_" + day + "100000.mp4"));
    }

    @Test
    public void vipStateShowsRemainingDaysExpiredOrNone() throws Exception {
        loginAs("13800000001", "abc123");
        VipUserActivity active = start(VipUserActivity.class, null);
        waitFor(() -> active.findViewById(R.id.ll_vip_cantainer).getVisibility() == View.VISIBLE);
        // For an active VIP the status gives the remaining days as a number, and the end time is
        // shown as stored followed by a suffix.
        assertTrue(text(active.findViewById(R.id.tv_status)).matches("剩余\\d+天"));
        assertEquals("2099-12-31 23:59:59到期", text(active.findViewById(R.id.tv_end_time)));
        active.findViewById(R.id.btn_buy).performClick();
        // The buy button starts the purchase screen for a result, not with a plain start.
        assertEquals(VipBuySpecialActivity.class.getName(), shadowOf(active).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // days missing while end_time is ahead: still active, days from end_time
        Method setDatas = VipUserActivity.class.getDeclaredMethod("setDatas", CameraVipUseModel.class);
        setDatas.setAccessible(true);
        String end = LocalDate.now().plusDays(3) + " 00:00:00";
        // The model holds only end_time, midnight three days from today, and the status must read
        // exactly three remaining days.
        setDatas.invoke(active, new Gson().fromJson("{\"end_time\":\"" + end + "\"}", CameraVipUseModel.class));
        assertEquals("剩余3天", text(active.findViewById(R.id.tv_status)));

        // The second parent's VIP has expired, so the container shows with the expired label.
        loginAs("13800000002", "abc123");
        VipUserActivity expired = start(VipUserActivity.class, null);
        waitFor(() -> expired.findViewById(R.id.ll_vip_cantainer).getVisibility() == View.VISIBLE);
        assertEquals("会员过期", text(expired.findViewById(R.id.tv_status)));

        // The third parent has no VIP record, so the empty view shows and the VIP container stays
        // hidden.
        loginAs("13800000003", "abc123");
        VipUserActivity none = start(VipUserActivity.class, null);
        waitFor(() -> none.findViewById(R.id.ll_lookme_empty_contaner).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.ll_vip_cantainer).getVisibility());
    }

    @Test
    public void agreementPageShowsTheServiceAgreement() {
        // The agreement text is loaded through loadDataWithBaseURL, so the check reads the data of
        // the last such call.
        WebView web = start(LookmeAgreementActivity.class, null).findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("看我产品服务协议"));
    }

    @Test
    public void paymentRulesPageShowsTheChargeRuleAndLeadsToBuying() {
        LookmePaymentRulesActivity rules = start(LookmePaymentRulesActivity.class, null);
        WebView web = rules.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("收费规则"));
        // The payment-rules page ends in a buy button that opens the purchase screen with a plain
        // start.
        rules.findViewById(R.id.btn_buy).performClick();
        assertEquals(VipBuySpecialActivity.class.getName(), shadowOf(rules).getNextStartedActivity().getComponent().getClassName());
    }
}
