/*
 * One message's data: title, content and creation time, all strings with getters only, shown row
 * by row by MessageAdapter.
 */
package com.selmerix.cmarket.bean;

/**
 * 我的消息（message/list的data[i]）
 */
public class Message {

    private String title;
    private String content;
    private String create_time;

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
