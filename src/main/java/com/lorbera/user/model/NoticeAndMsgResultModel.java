/*
 * One page of messages from appMessagePageList or getMessageDetailList234: that page's entries
 * plus the total count across all pages.
 */
package com.lorbera.user.model;

import java.util.List;

public class NoticeAndMsgResultModel {
    private List<NoticeAndMsgModel> datas;
    private int total;

    public List<NoticeAndMsgModel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
