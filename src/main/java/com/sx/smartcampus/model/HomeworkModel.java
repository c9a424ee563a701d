/*
 * One homework item: its subject, its content text and its time, all kept as strings.
 */
package com.sx.smartcampus.model;

public class HomeworkModel {
    private String subject;
    private String content;
    private String time;

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
