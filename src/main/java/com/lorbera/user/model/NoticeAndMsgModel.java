/*
 * One message entry as returned in NoticeAndMsgResultModel pages, with field names in the server's
 * snake_case. It is Serializable, so it can be stored or passed whole as a serialized object. Only
 * if_read can be changed after creation, through setIf_read.
 */
package com.lorbera.user.model;

import java.io.Serializable;
import java.util.Map;

public class NoticeAndMsgModel implements Serializable {
    private String id;
    private int if_read;
    private String student_id;
    private String type_key;
    private String url;
    /**
     * May be null when the entry carries no parameters.
     */
    private Map<String, String> params_map;
    /**
     * Boxed, so it can be null, whereas the primitive if_read defaults to 0.
     */
    private Integer businessType;
    private String relevance;
    private String title;
    private String content;
    private String create_time;

    public String getId() {
        return id;
    }

    public int getIf_read() {
        return if_read;
    }

    public void setIf_read(int if_read) {
        this.if_read = if_read;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getType_key() {
        return type_key;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams_map() {
        return params_map;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public String getRelevance() {
        return relevance;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
