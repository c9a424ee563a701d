/*
 * Checks the home tab inside the main screen: the first load of banner, menu grid, canteen panel,
 * cameras and news, and the menu cache. It also covers where each menu item leads, news paging and
 * refresh, and updates that arrive as an activity result or an EventBus event. Helpers find a
 * RecyclerView by id, wait for its item count and lay it out so view holders exist before a row is
 * clicked. Paging is driven by reaching into SmartRefreshLayout's private fields and methods by
 * reflection instead of gestures.
 */
package com.sx.smartcampus.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.activity.WebActivity;
import com.lorbera.framework.ui.widgets.FlyBanner;
import com.lorbera.kyd_schoollife_lib.ui.SchoolCircleActivity;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.ui.NewsDetailActivcity;
import com.lorbera.news.ui.adapter.NewsListAdapter;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.ui.activity.FeedBackActivity;
import com.lorbera.user.ui.activity.message.MsgListActivity;
import com.lorbera.user.ui.activity.message.NewMsgActivityActivity;
import com.lorbera.user.utils.MessageHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sx.smartcampus.MainTestBase;
import com.sx.smartcampus.R;
import com.sx.smartcampus.model.LookmeVideoModel;
import com.sx.smartcampus.ui.activity.MainActivity;
import com.sx.smartcampus.ui.activity.foodmenu.FoodMenuActivity;
import com.sx.smartcampus.ui.activity.lookme.LookmeListActivity;
import com.sx.smartcampus.ui.activity.lookme.detail.BaseLookmeDetailActivity;
import com.sx.smartcampus.ui.activity.lookme.detail.BaseNewLookmeDetailActivity;
import com.sx.smartcampus.ui.activity.source.SourceListActivity;
import com.sx.smartcampus.ui.adapter.LookmeClazzAdapterInHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainHomeFragmentTest extends MainTestBase {

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * The adapter may still be null when the wait starts, so it is checked before its count.
     */
    private static void waitCount(Activity a, int id, int count) {
        waitFor(() -> list(a, id).getAdapter() != null && list(a, id).getAdapter().getItemCount() == count);
    }

    /**
     * Measuring and laying out in a 1000 by 5000 frame gives room to bind rows far down;
     * findViewHolderForAdapterPosition returns null for rows not laid out.
     */
    private static View row(Activity a, int id, int position) {
        RecyclerView r = list(a, id);
        r.measure(0, 0);
        r.layout(0, 0, 1000, 5000);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a private SmartRefreshLayout field by name, such as the footer view or a listener, so
     * tests can call the listeners directly.
     */
    private static Object listener(SmartRefreshLayout l, String name) throws Exception {
        Field f = SmartRefreshLayout.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(l);
    }

    @Test
    public void theFirstLoadShowsBannerMenusCanteenPanelCamerasAndNews() {
        MainActivity a = mainAs("13800000001", new Intent(app(), MainActivity.class)).get();
        // The server supplies three news items, eight menu entries and one camera, and each list
        // is awaited on its own.
        waitCount(a, R.id.recyclerview_info, 3);
        waitCount(a, R.id.recyclerview_menu, 8);
        waitCount(a, R.id.recyclerview_home_video_1, 1);
        // The menu grid lays out four items per row.
        assertEquals(4, ((GridLayoutManager) list(a, R.id.recyclerview_menu).getLayoutManager()).getSpanCount());
        waitFor(() -> ((ViewPager) ((FlyBanner) a.findViewById(R.id.flybanner)).getChildAt(0)).getAdapter().getCount() == 2);
        TextView canteen = a.findViewById(R.id.tv_school_state);
        waitFor(() -> canteen.getText().length() > 0);
        assertEquals("发布新的食堂消息了，快来看看吧～", canteen.getText().toString());
        // view_has shows alongside the new canteen message text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_has).getVisibility());
        // The loaded menus are also stored in UserPreferences, which the next test shows is used
        // on a later start.
        assertEquals(8, UserPreferences.getHomeMenuList().size());
    }

    @Test
    public void cachedMenusShowAndAnEmptyReplyKeepsThem() {
        HomeMenuModel cached = new HomeMenuModel();
        cached.setCode("menu");
        cached.setJumpType(1);
        loginAs("13800000001", "abc123");
        UserPreferences.setHomeMenuList(Collections.singletonList(cached));
        // An empty homeMenus array from the server must not wipe the single cached entry, either
        // on screen or in UserPreferences.
        server.state().add("homeMenus", new JsonArray());
        MainActivity a = mainAs("13800000001", new Intent(app(), MainActivity.class)).get();
        waitCount(a, R.id.recyclerview_info, 3);
        assertEquals(1, list(a, R.id.recyclerview_menu).getAdapter().getItemCount());
        assertEquals(1, UserPreferences.getHomeMenuList().size());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        // A copy of a real menu entry with a code no screen handles becomes the ninth row.
        JsonObject unknown = server.list("homeMenus").get(0).getAsJsonObject().deepCopy();
        unknown.addProperty("code", "notAScreen");
        server.list("homeMenus").add(unknown);
        MainActivity a = mainAs("13800000001", new Intent(app(), MainActivity.class)).get();
        waitCount(a, R.id.recyclerview_menu, 9);
        Class<?>[] targets = {LookmeListActivity.class, FoodMenuActivity.class, SourceListActivity.class,
                SchoolCircleActivity.class, FeedBackActivity.class, NativeWebActivity.class};
        // Rows 0 to 5 each open the screen at the same index in targets.
        for (int i = 0; i < targets.length; i++) {
            row(a, R.id.recyclerview_menu, i).performClick();
            assertEquals(targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        row(a, R.id.recyclerview_menu, 6).performClick();
        // Row 6 shows only a toast that the feature is coming.
        assertEquals("功能即将上线", ShadowToast.getTextOfLatestToast());
        row(a, R.id.recyclerview_menu, 7).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // After checkActivities(true) Robolectric fails a start whose intent resolves to no
        // activity, so the null below means the unknown code started nothing at all.
        shadowOf(app()).checkActivities(true);
        row(a, R.id.recyclerview_menu, 8).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void panelBellAndCamerasOpenTheirScreensAndNoCameraShowsTheEmptyRow() {
        MainActivity a = mainAs("13800000001", new Intent(app(), MainActivity.class)).get();
        waitCount(a, R.id.recyclerview_home_video_1, 1);
        waitFor(() -> a.findViewById(R.id.view_has).getVisibility() == View.VISIBLE);
        // The attendance panel opens the message list for type 16, the same type whose read mark
        // clears the panel in the test below.
        a.findViewById(R.id.rl_attendance_panel).performClick();
        Intent msg = shadowOf(a).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), msg.getComponent().getClassName());
        assertEquals(16, ((com.lorbera.user.model.MsgTypeModel) msg.getSerializableExtra("msg_model")).getType());
        a.findViewById(R.id.ll_home_msg).performClick();
        assertEquals(NewMsgActivityActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv_home_to_kanwo).performClick();
        assertEquals(LookmeListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row(a, R.id.recyclerview_home_video_1, 0).performClick();
        Intent cam = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseNewLookmeDetailActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals("c121", ((LookmeVideoModel) cam.getSerializableExtra(BaseLookmeDetailActivity.LOOKME_MODEL)).getId());

        // With cameras removed from the server state, the camera area shows its empty row and
        // hides its content.
        server.state().remove("cameras");
        MainActivity b = mainAs("13800000001", new Intent(app(), MainActivity.class)).get();
        waitFor(() -> b.findViewById(R.id.ll_lookme_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.ll_lookme_content).getVisibility());
    }

    @Test
    public void aMessageReadElsewhereRefreshesTheCanteenPanel() {
        MainActivity a = mainAs("13800000001", new Intent(app(), MainActivity.class)).get();
        TextView canteen = a.findViewById(R.id.tv_school_state);
        waitFor(() -> canteen.getText().length() > 0);
        // Marking message 703 of type 16 read through MessageHelper, outside the home tab, makes
        // the panel fall back to the no-new-messages text and hide view_has.
        MessageHelper.setMessageReaded("703", 16);
        waitFor(() -> "暂无新消息~".equals(canteen.getText().toString()));
        assertEquals(View.GONE, a.findViewById(R.id.view_has).getVisibility());
    }

    @Test
    public void newsPagesRefreshesAndLikesComeBackFromTheItemAndFromEvents() throws Exception {
        JsonObject first = server.list("news").get(0).getAsJsonObject();
        // Ten copies with ids 90 to 99 join the three existing items, 13 in all, so the first page
        // shows 10 and one load-more brings the remaining 3.
        for (int i = 0; i < 10; i++) {
            JsonObject n = first.deepCopy();
            n.addProperty("id", "9" + i);
            server.list("news").add(n);
        }
        MainActivity a = mainAs("13800000001", new Intent(app(), MainActivity.class)).get();
        waitCount(a, R.id.recyclerview_info, 10);
        SmartRefreshLayout refresh = a.findViewById(R.id.ptrFrame);
        Method loadMore = SmartRefreshLayout.class.getDeclaredMethod("startLoadMore");
        loadMore.setAccessible(true);
        View footer = (View) listener(refresh, "footer");
        // With the server down the load-more request fails, and the footer must stop showing
        // instead of staying in its loading state.
        serverDown();
        loadMore.invoke(refresh);
        waitFor(() -> footer.getVisibility() != View.VISIBLE);
        // Pointing the host back at the server's port restores requests for the calls that follow.
        BaseRequestConst.HOST_SERVER = "http://127.0.0.1:" + server.port();
        ((OnLoadMoreListener) listener(refresh, "loadMoreListener")).onLoadMore(refresh);
        // The load-more listener, called directly above, appends the remaining three items.
        waitCount(a, R.id.recyclerview_info, 13);
        ((OnRefreshListener) listener(refresh, "refreshListener")).onRefresh(refresh);
        // Refresh reloads only the first page, so the count drops back to 10.
        waitCount(a, R.id.recyclerview_info, 10);

        NewsListAdapter news = (NewsListAdapter) list(a, R.id.recyclerview_info).getAdapter();
        NewsModel top = news.getList().get(0);
        int likes = top.getLikeCount();
        row(a, R.id.recyclerview_info, 0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivcity.class.getName(), detail.getComponent().getClassName());
        // The detail result carries the row position and the like change, and the adapter adds 1
        // to that row's model in place.
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("position", 0).putExtra("likeChangedNum", 1));
        assertEquals(likes + 1, (int) top.getLikeCount());
        Map<String, Object> like = new HashMap<>();
        like.put("id", top.getId());
        like.put("if_like", 0);
        // Event code -120 with if_like 0 for the same id undoes the like, bringing the count back
        // to its starting value.
        EventBus.getDefault().post(new EventCenter<>(-120, like));
        waitFor(() -> top.getLikeCount() == likes);

        LookmeClazzAdapterInHome cams = (LookmeClazzAdapterInHome) list(a, R.id.recyclerview_home_video_1).getAdapter();
        waitFor(() -> cams.getItemCount() == 1);
        LookmeVideoModel cover = new Gson().fromJson("{\"id\":\"c121\",\"liveCover\":\"new.png\"}", LookmeVideoModel.class);
        // Event code 1001 carrying a camera model with a new cover updates the cover of camera
        // c121 in the home camera list.
        EventBus.getDefault().post(new EventCenter<>(1001, cover));
        waitFor(() -> "new.png".equals(cams.getItem(0).getLiveCover()));
    }
}
