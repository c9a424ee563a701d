/*
 * Shows one news item and lets the user like or unlike it. The detail call fills the title, the
 * HTML content and the like state; the like button stays disabled until then and while each like
 * request runs. How a change gets back depends on how the screen was opened. With a position
 * (opened from a fragment, for result), finish returns the position and the net likeChangedNum.
 * Without one, each successful toggle posts an EventBus event with code -120 carrying id and
 * if_like.
 */
package com.lorbera.news.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.news.R;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsDetailModel;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻详情: one news item from the detail call; the like button likes or unlikes it. Opened for
 * result (request 2000) it returns position and likeChangedNum; otherwise each like change is
 * posted as event -120 (id, if_like), so a list shows the change once either way.
 */
public class NewsDetailActivcity extends BaseActivity {

    public static final int REQUEST_CODE = 2000;

    private String id;
    /**
     * -1 means the screen was not opened for result; it decides between the result path and the
     * event path.
     */
    private int position = -1;
    private int ifLike;
    private int likeCount;
    /** Net change of this user's like while the screen is open: -1, 0 or 1. */
    private int likeChangedNum;
    private TextView tv_news_like;

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, NewsDetailActivcity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Fragment fragment, String id, int position) {
        Intent intent = new Intent(fragment.getContext(), NewsDetailActivcity.class);
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        id = extras.getString("id");
        // A plain startActivity puts no position, so the default -1 selects the event path.
        position = extras.getInt("position", -1);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.news_detail, true);
        tv_news_like = $(R.id.tv_news_like);
        // Disabled until the detail arrives, so no toggle runs on an unknown state.
        tv_news_like.setEnabled(false);
        tv_news_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise();
            }
        });
        mDialog.showLoadingDialog();
        ApiNews.detail(mContext, id, new ApiBase.ResponseMoldel<NewsDetailModel>() {
            @Override
            public void onSuccess(NewsDetailModel data) {
                mDialog.closeDialog();
                ((TextView) $(R.id.tv_news_title)).setText(data.getTitle());
                // Null content becomes an empty string before the HTML is parsed.
                String content = data.getContent() == null ? "" : data.getContent();
                ((TextView) $(R.id.tv_news_content)).setText(Html.fromHtml(content));
                ifLike = data.getIf_like();
                likeCount = data.getLikeCount() == null ? 0 : data.getLikeCount();
                tv_news_like.setEnabled(true);
                bindLike();
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    private void bindLike() {
        tv_news_like.setText((ifLike == 1 ? "已赞 " : "点赞 ") + likeCount);
        tv_news_like.setTextColor(getResources().getColor(ifLike == 1 ? R.color.news_msg_liked : R.color.news_msg_text_light));
    }

    /** The server toggles this user's like; the screen follows. */
    private void praise() {
        tv_news_like.setEnabled(false);
        ApiNews.praise(mContext, id, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                tv_news_like.setEnabled(true);
                // The state is flipped locally instead of re-read: liked with 5 likes goes to
                // unliked with 4 and likeChangedNum -1; a second toggle brings back 5 and 0.
                int change = ifLike == 1 ? -1 : 1;
                ifLike = 1 - ifLike;
                // Clamped at 0, so the count never shows below zero.
                likeCount = Math.max(0, likeCount + change);
                likeChangedNum += change;
                bindLike();
                // Only the path not opened for result posts events; the result path reports once
                // in finish, so a list is not updated twice.
                if (position == -1) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", id);
                    map.put("if_like", ifLike);
                    EventBus.getDefault().post(new EventCenter<>(-120, map));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Re-enabled on failure too; the like state is left as it was.
                tv_news_like.setEnabled(true);
                mToast.showMessage(msg);
            }
        });
    }

    @Override
    public void finish() {
        // The result is set just before super.finish, so every way out through finish carries the
        // final net change.
        if (position != -1) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("likeChangedNum", likeChangedNum);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
