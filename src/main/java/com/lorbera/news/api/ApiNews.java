/*
 * Wraps the news (headline) endpoints of the server as static calls. Each method puts its
 * arguments into a fresh HashMap under fixed keys and passes the map through
 * RequestEntityBuilder2.build. It then posts the result with ApiBase2.post to getNewsUrl() plus an
 * endpoint suffix, handing the caller's ResponseMoldel straight through, so the reply arrives
 * typed as the model named in its generic parameter. No state is kept between calls, so the
 * methods can be called in any order, and paging calls send whatever page and rows values the
 * caller chooses.
 */
package com.lorbera.news.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.news.model.InsertModel;
import com.lorbera.news.model.NewsCommentTotalModel;
import com.lorbera.news.model.NewsDetailModel;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.model.NewsTotalModel;
import com.lorbera.news.model.TagDetailModel;
import com.lorbera.news.model.TagNewsModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiNews {

    /**
     * Base path shared by every request here, read from HOST_SERVER on each call; for example,
     * listNews ends up at HOST_SERVER followed by /sx/parent/headline/page.
     */
    public static String getNewsUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/headline";
    }

    /**
     * 新闻列表
     *
     * @param context
     * @param type
     * @param page
     * @param rows
     * @param callback
     */
    public static void listNews(Context context, int type, int page, int rows, ApiBase.ResponseMoldel<NewsTotalModel> callback) {
        // Sends type together with the paging pair; page and rows go through unchecked, so the
        // caller decides which page number counts as the first.
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("rows", rows);
        map.put("type", type);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/page", params, callback);
    }

    /**
     * 收藏列表
     *
     * @param context
     * @param page
     * @param rows
     * @param callback
     */
    public static void listNewsCollect(Context context, int page, int rows, ApiBase.ResponseMoldel<NewsTotalModel> callback) {
        // Uses the same paging keys as listNews but sends no type, and posts to the collect/page
        // suffix.
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("rows", rows);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/collect/page", params, callback);
    }

    /**
     * 详情
     *
     * @param context
     * @param headlineId
     * @param callback
     */
    public static void detail(Context context, String headlineId, ApiBase.ResponseMoldel<NewsDetailModel> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("headlineId", headlineId);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/detail", params, callback);
    }

    /**
     * 收藏
     *
     * @param context
     * @param headlineId
     * @param callback
     */
    public static void collect(Context context, String headlineId, ApiBase.ResponseMoldel<Object> callback) {
        // Only the headline id is sent; the reply is typed as Object, so callers get no structured
        // model back.
        Map<String, Object> map = new HashMap<>();
        map.put("headlineId", headlineId);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/collect", params, callback);
    }

    /**
     * 点赞
     *
     * @param context
     * @param headlineId
     * @param callback
     */
    public static void praise(Context context, String headlineId, ApiBase.ResponseMoldel<Object> callback) {
        // Uses the same single headlineId key as collect; the two differ only in the path suffix.
        Map<String, Object> map = new HashMap<>();
        map.put("headlineId", headlineId);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/like", params, callback);
    }

    /**
     * 评论添加
     *
     * @param context
     * @param headlineId
     * @param commentId
     * @param content
     * @param toName
     * @param callback
     */
    public static void commentInsert(Context context, String headlineId, String commentId, String content, String toName, ApiBase.ResponseMoldel<InsertModel> callback) {
        // All four keys are always put, even when the shorter overloads pass empty strings for
        // commentId and toName, so those go out as empty values rather than missing keys.
        Map<String, Object> map = new HashMap<>();
        map.put("headlineId", headlineId);
        map.put("commentId", commentId);
        map.put("content", content);
        map.put("toName", toName);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/comment/insert", params, callback);
    }

    public static void commentInsert(Context context, String headlineId, String commentId, String content, ApiBase.ResponseMoldel<InsertModel> callback) {
        // Overload with no reply target: it fills toName with an empty string and delegates to the
        // full version.
        commentInsert(context, headlineId, commentId, content, "", callback);
    }

    public static void commentInsert(Context context, String headlineId, String content, ApiBase.ResponseMoldel<InsertModel> callback) {
        // Top-level comment form: it passes an empty commentId through the four-argument overload,
        // so the request carries both commentId and toName as empty strings.
        commentInsert(context, headlineId, "", content, callback);
    }

    /**
     * 获得新闻 评论列表
     *
     * @param context
     * @param headlineId
     * @param commentId
     * @param page
     * @param rows
     * @param callback
     */
    public static void comments(Context context, String headlineId, String commentId, int page, int rows, ApiBase.ResponseMoldel<NewsCommentTotalModel> callback) {
        // commentId is put as given, next to the headline id and the paging pair.
        Map<String, Object> map = new HashMap<>();
        map.put("headlineId", headlineId);
        map.put("page", page);
        map.put("rows", rows);
        map.put("commentId", commentId);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/comment/page", params, callback);
    }

    /**
     * 评论的点赞
     *
     * @param context
     * @param commentId
     * @param callback
     */
    public static void commentLike(Context context, String commentId, ApiBase.ResponseMoldel<Object> callback) {
        // Keyed by commentId only; the headline id is not sent.
        Map<String, Object> map = new HashMap<>();
        map.put("commentId", commentId);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/comment/like", params, callback);
    }

    /**
     * 删除评论
     *
     * @param context
     * @param commentId
     * @param callback
     */
    public static void commentDelete(Context context, String commentId, ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("commentId", commentId);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/comment/delete", params, callback);
    }

    /**
     * 获取我的关注
     *
     * @param context
     * @param callback
     */
    public static void getMyList(Context context, ApiBase.ResponseMoldel<List<TagNewsModel>> callback) {
        // The map stays empty, yet it still goes through RequestEntityBuilder2.build, so whatever
        // that step adds to requests is sent here too.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/tag/myList", params, callback);
    }

    /**
     * 获取相关推荐
     *
     * @param context
     * @param callback
     */
    public static void getRecommendList(Context context, String headlineId, ApiBase.ResponseMoldel<List<NewsModel>> callback) {
        // Sends the headline whose related items are wanted; the reply is a plain list of
        // NewsModel rather than a paged total model.
        Map<String, Object> map = new HashMap<>();
        map.put("headlineId", headlineId);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/recommend", params, callback);
    }

    /**
     * 获取标签内详情
     *
     * @param context
     * @param callback
     */
    public static void getTagDetail(Context context, int tagId, int page, int rows, ApiBase.ResponseMoldel<TagDetailModel> callback) {
        // tagId is an int here, unlike the String ids used for headlines and comments, and it is
        // paged with page and rows.
        Map<String, Object> map = new HashMap<>();
        map.put("tagId", tagId);
        map.put("page", page);
        map.put("rows", rows);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/tag/detail", params, callback);
    }

    /**
     * 新闻---关注标签
     *
     * @param context
     * @param callback
     */
    public static void setConcern(Context context, int tagId, ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> map = new HashMap<>();
        // Takes the same int tagId as getTagDetail; the reply carries no model.
        map.put("tagId", tagId);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/tag/concern", params, callback);
    }

    public static void getCategoryDetail(Context context, int categoryId, int page, int rows, ApiBase.ResponseMoldel<NewsTotalModel> callback) {
        // Paged like getTagDetail but keyed by categoryId, and its reply uses the same
        // NewsTotalModel as listNews.
        Map<String, Object> map = new HashMap<>();
        map.put("categoryId", categoryId);
        map.put("page", page);
        map.put("rows", rows);
        Map<String, Object> params = RequestEntityBuilder2.build(map);
        ApiBase2.post(context, getNewsUrl() + "/category/detail", params, callback);
    }
}
