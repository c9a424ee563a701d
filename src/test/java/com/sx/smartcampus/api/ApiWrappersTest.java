/*
 * Calls the API wrapper methods directly with a logged-in parent and checks each reply against the
 * server's seeded and edited state. Each call gets a fresh Reply, and await idles the main looper
 * until onSuccess or onFailure has set code. map, list and total then read the reply as raw Gson
 * maps. Assertions later in a test depend on earlier calls, because collecting, commenting,
 * confirming and following all change server state.
 */
package com.sx.smartcampus.api;

import com.google.gson.JsonObject;
import com.lorbera.framework.ApiBase;
import com.lorbera.news.api.ApiNews;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The API wrappers whose screens are missing (#36), each answering from the stand-in's state. */
@RunWith(RobolectricTestRunner.class)
public class ApiWrappersTest extends StandInTestBase {

    /** Keeps the reply; T is not read from this class, so data stays Gson's maps and lists. */
    static class Reply<T> extends ApiBase.ResponseMoldel<T> {
        /**
         * data stays null on failure. code stays null until a callback runs and is 0 after
         * success, which is what await waits on.
         */
        Object data;
        Integer code;
        String msg;

        @Override
        public void onSuccess(T d) {
            data = d;
            // 0 marks success, so success and failure share one field that await can test.
            code = 0;
        }

        @Override
        public void onFailure(int c, String m) {
            code = c;
            msg = m;
        }
    }

    private static <R extends Reply<?>> R await(R r) {
        waitFor(() -> r.code != null);
        return r;
    }

    private static Map<?, ?> map(Reply<?> r) {
        return (Map<?, ?>) await(r).data;
    }

    private static List<?> list(Reply<?> r) {
        Object d = await(r).data;
        // Paged replies are maps with their rows under datas; other list replies arrive as the
        // list itself.
        return d instanceof Map ? (List<?>) ((Map<?, ?>) d).get("datas") : (List<?>) d;
    }

    private static int total(Reply<?> r) {
        // Gson reads JSON numbers in these maps as Double, so the total is taken through Number.
        return ((Number) map(r).get("total")).intValue();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeWrappersAnswerFromTheState() {
        loginAs("13800000001", "abc123");
        JsonObject today = new JsonObject();
        today.addProperty("studentId", "1001");
        today.addProperty("date", LocalDate.now().toString());
        today.addProperty("inTime", "07:30");
        server.list("attendances").add(today);
        // The raw type lets one variable take every new Reply. Assigning it inside each call keeps
        // that reply for the assertion that follows.
        Reply r;
        ApiAttendance.getClockingInNowDay(app(), r = new Reply());
        assertEquals("07:30", map(r).get("inTime"));
        ApiExaminationPapers.getExaminationAnalysis(app(), "1001", r = new Reply());
        // Compared as 85.0 because Gson maps JSON numbers to Double.
        assertEquals(85.0, ((Map<?, ?>) list(r).get(0)).get("averageScore"));
        ApiExaminationPapers.getExaminationAnalysis(app(), "1004", r = new Reply());
        // Student 1004 is not among this parent's children, so the call fails and only msg is set.
        assertEquals("无权查看该学生", await(r).msg);
        ApiGrowth.getStudentAverageRecordFive(app(), "1001", r = new Reply());
        assertEquals("[85.0, 88.0]", map(r).get("records").toString());
        ApiHomework.getSubjectHomework(app(), 2, r = new Reply());
        assertEquals("练习册第10页", ((Map<?, ?>) list(r).get(0)).get("content"));
        ApiBanner.getAppBannerList(app(), 1, r = new Reply());
        assertEquals(2, list(r).size());
        ApiFoodMenu.getCanteenMenuByMonth(app(), "2024-04", r = new Reply());
        assertEquals("2024-04", map(r).get("month"));
        ApiFoodSource.pageFoodSource(app(), 1, 10, "2024-04-10", "2024-04-30", r = new Reply());
        assertEquals(1, total(r));
        ApiFoodSource.getFoodSourceDetails(app(), 1101, r = new Reply());
        assertEquals("大米", map(r).get("name"));

        // The relay added here must come first in the list of two read back, and confirming 901 a
        // second time is refused.
        ApiPickup.insertAgentRelay(app(), "2024-04-30", "外婆代接", null, r = new Reply());
        assertEquals(0, (int) await(r).code);
        ApiPickup.selectAgentRelayList(app(), "1001", 1, 10, r = new Reply());
        assertEquals(2, total(r));
        assertEquals("外婆代接", ((Map<?, ?>) list(r).get(0)).get("content"));
        ApiPickup.confirmAgentRelay(app(), "901", r = new Reply());
        assertEquals(0, (int) await(r).code);
        ApiPickup.confirmAgentRelay(app(), "901", r = new Reply());
        assertEquals("该接送已确认", await(r).msg);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newsWrappersPageCollectCommentAndFollowTags() {
        loginAs("13800000001", "abc123");
        Reply r;
        // The second argument is the page and the third the page size: page 2 of size 2 holds one
        // item of 3 in total, and page 3 is empty.
        ApiNews.listNews(app(), 1, 2, 2, r = new Reply());
        assertEquals(1, list(r).size());
        assertEquals(3, total(r));
        ApiNews.listNews(app(), 1, 3, 2, r = new Reply());
        assertEquals(0, list(r).size());

        // Collecting 501 must bring the collection total to 2.
        ApiNews.collect(app(), "501", r = new Reply());
        await(r);
        ApiNews.listNewsCollect(app(), 1, 10, r = new Reply());
        assertEquals(2, total(r));

        ApiNews.commentInsert(app(), "501", "很好", r = new Reply());
        // The new comment's id is kept so a reply can be posted to it and it can later be deleted.
        String mine = (String) map(r).get("id");
        ApiNews.commentInsert(app(), "501", mine, "同意", "李爸爸", r = new Reply());
        await(r);
        ApiNews.comments(app(), "501", null, 1, 10, r = new Reply());
        assertEquals(2, total(r));
        // Passing the comment id lists that comment's replies instead of the top-level comments.
        ApiNews.comments(app(), "501", mine, 1, 10, r = new Reply());
        assertEquals("李爸爸", ((Map<?, ?>) list(r).get(0)).get("toName"));
        ApiNews.commentLike(app(), "601", r = new Reply());
        await(r);
        ApiNews.commentDelete(app(), "601", r = new Reply());
        // Comment 601 belongs to another user, so delete is refused. Deleting the own comment then
        // leaves one top-level comment, whose likeCount shows the like given above.
        assertEquals("只能删除自己的评论", await(r).msg);
        ApiNews.commentDelete(app(), mine, r = new Reply());
        await(r);
        ApiNews.comments(app(), "501", null, 1, 10, r = new Reply());
        assertEquals(1.0, ((Map<?, ?>) list(r).get(0)).get("likeCount"));
        assertEquals(1, total(r));

        // Following tag 72 must make two tags in the user's list.
        ApiNews.setConcern(app(), 72, r = new Reply());
        await(r);
        ApiNews.getMyList(app(), r = new Reply());
        assertEquals(2, list(r).size());
        ApiNews.getTagDetail(app(), 71, 1, 10, r = new Reply());
        assertEquals(2, total(r));
        ApiNews.getRecommendList(app(), "501", r = new Reply());
        assertEquals("503", ((Map<?, ?>) list(r).get(0)).get("id"));
        ApiNews.getCategoryDetail(app(), 2, 1, 10, r = new Reply());
        assertEquals(1, total(r));
    }
}
