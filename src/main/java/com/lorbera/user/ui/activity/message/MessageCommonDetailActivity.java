/*
 * Shows one message passed in by the caller. The model is read from the extras under
 * "noticeAndMsgModel", and its title, time and content fill three text views.
 */
package com.lorbera.user.ui.activity.message;

import android.os.Bundle;
import android.widget.TextView;

import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;
import com.lorbera.user.model.NoticeAndMsgModel;

/**
 * One message with no action of its own: title, time and content.
 */
public class MessageCommonDetailActivity extends BaseActivity {

    private NoticeAndMsgModel model;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // The caller must put the model under this key. Without it, model stays null and
        // initViewsAndEvents throws on model.getTitle().
        model = (NoticeAndMsgModel) extras.getSerializable("noticeAndMsgModel");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_message_common_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.msg_detail, true);
        ((TextView) $(R.id.tv_msg_title)).setText(model.getTitle());
        ((TextView) $(R.id.tv_msg_time)).setText(model.getCreate_time());
        ((TextView) $(R.id.tv_msg_content)).setText(model.getContent());
    }
}
