/*
 * Robolectric tests of the news list, the collection list and the like on the detail screen, run
 * against the server data after loginAs. The list tests lay out the RecyclerView before reading
 * rows. The detail tests click the like and check its text, the stored likes, the activity result
 * and, where registered, the EventBus events collected in events.
 */
package com.lorbera.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.news.R;
import com.sx.smartcampus.StandInTestBase;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** News list (#34) and the detail with its like. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends StandInTestBase {

    /**
     * Filled by onEvent only while this test object is registered on the default EventBus.
     */
    private final List<EventCenter> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventCenter event) {
        events.add(event);
    }

    @Test
    public void listShowsTheNewsAndOpensTheDetailOfATappedRow() {
        loginAs("13800000001", "abc123");
        NewsListActivcity activity = Robolectric.setupActivity(NewsListActivcity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        // Without measure and layout the RecyclerView has no child views, so getChildAt would
        // return null.
        list.layout(0, 0, 1080, 1920);
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.tv_news_title);
        assertEquals("食堂新菜单上线", title.getText().toString());
        // Tapping the second row opens the detail with that row's news id as the id extra.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivcity.class.getName(), next.getComponent().getClassName());
        assertEquals("502", next.getStringExtra("id"));
    }

    @Test
    public void collectionListsTheUsersCollectedNews() {
        loginAs("13800000001", "abc123");
        NewsCollectActivity activity = Robolectric.setupActivity(NewsCollectActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.tv_news_title);
        assertEquals("家长开放日通知", title.getText().toString());
    }

    @Test
    public void likeTogglesAndTheNetChangeGoesBackToTheList() {
        loginAs("13800000001", "abc123");
        Intent intent = new Intent(app(), NewsDetailActivcity.class).putExtra("id", "501").putExtra("position", 4);
        NewsDetailActivcity activity = Robolectric.buildActivity(NewsDetailActivcity.class, intent).setup().get();
        final TextView like = (TextView) activity.findViewById(R.id.tv_news_like);
        // The detail loads asynchronously; once loaded, the like text shows the unliked state with
        // a count of 1.
        waitFor(() -> "点赞 1".equals(like.getText().toString()));
        assertEquals("春季运动会圆满落幕", ((TextView) activity.findViewById(R.id.tv_news_title)).getText().toString());
        like.performClick();
        // Liking adds the user to the news item's likes on the server, which then holds 2 entries.
        waitFor(() -> "已赞 2".equals(like.getText().toString()));
        JsonObject news = server.find("news", "id", "501");
        assertEquals(2, news.getAsJsonArray("likes").size());
        like.performClick();
        waitFor(() -> "点赞 1".equals(like.getText().toString()));
        like.performClick();
        waitFor(() -> "已赞 2".equals(like.getText().toString()));
        activity.finish();
        ShadowActivity shadow = shadowOf(activity);
        // Three toggles (+1, -1, +1) leave a net change of 1. Because a list position was given,
        // that change goes back in the result together with the position.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(4, shadow.getResultIntent().getIntExtra("position", -1));
        assertEquals(1, shadow.getResultIntent().getIntExtra("likeChangedNum", 0));
        assertEquals(0, events.size());
    }

    @Test
    public void withoutAListPositionEachLikeIsPostedAsEvent120() {
        loginAs("13800000001", "abc123");
        // Registering routes each EventCenter posted on the default bus to onEvent.
        EventBus.getDefault().register(this);
        try {
            Intent intent = new Intent(app(), NewsDetailActivcity.class).putExtra("id", "501");
            ActivityController<NewsDetailActivcity> c = Robolectric.buildActivity(NewsDetailActivcity.class, intent).setup();
            final TextView like = (TextView) c.get().findViewById(R.id.tv_news_like);
            // Clicks only once the like view has become enabled.
            waitFor(() -> like.isEnabled());
            like.performClick();
            waitFor(() -> events.size() == 1);
            // Without a position extra, each like is posted as an event with code -120 rather than
            // returned as a result; the event carries the news id and if_like 1 for a new like.
            assertEquals(-120, events.get(0).getEventCode());
            Map<?, ?> data = (Map<?, ?>) events.get(0).getData();
            assertEquals("501", data.get("id"));
            assertEquals(1, data.get("if_like"));
            c.get().finish();
            // No result is set in this mode, so finishing leaves RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        } finally {
            // Unregistering in finally stops the default bus from holding this test object after
            // the test, even when an assert fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
