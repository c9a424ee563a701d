package com.lorbera.user.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.user.api.ApiMessage;
import com.lorbera.user.model.MessageCountUnread;

import de.greenrobot.event.EventBus;

/**
 * The unread message count shown on the message bells, and marking one message read.
 */
public class MessageHelper {

    /** The last unread count the server gave (the "right" count of the bells). */
    private static int rightMessageUnreadCount;

    public static void setRightMessageUnreadCount(int count) {
        rightMessageUnreadCount = Math.max(0, count);
    }

    public static int getRightMessageUnreadCount() {
        return rightMessageUnreadCount;
    }

    /**
     * Shows the unread count on the badge (gone when 0). fromServer asks the server first;
     * otherwise the count kept here is shown.
     */
    public static void updateUnreadMessge(Context context, final TextView badge, boolean fromServer) {
        if (!fromServer) {
            showCount(badge);
            return;
        }
        ApiMessage.getUnreadCount(context, new ApiBase.ResponseMoldel<MessageCountUnread>() {
            @Override
            public void onSuccess(MessageCountUnread data) {
                setRightMessageUnreadCount(data.getRightCount());
                showCount(badge);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private static void showCount(TextView badge) {
        if (badge == null) return;
        int count = rightMessageUnreadCount;
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * Tells the server one message was read; on success the kept count drops by one and event 105
     * lets the bells show it.
     */
    public static void setMessageReaded(String id, int msgType) {
        ApiMessage.setReaded(id, msgType, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                setRightMessageUnreadCount(rightMessageUnreadCount - 1);
                EventBus.getDefault().post(new EventCenter<>(105));
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
}
