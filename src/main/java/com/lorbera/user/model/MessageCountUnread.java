/*
 * Reply of ApiMessage.getUnreadCount, holding one int, rightCount, which is zero when unset.
 */
package com.lorbera.user.model;

public class MessageCountUnread {
    private int rightCount;

    public int getRightCount() {
        return rightCount;
    }
}
