/*
 * Wraps one banner string; with no setter, only deserialization fills it.
 */
package com.selmerix.cmarket.bean;

import java.io.Serializable;

/**
 * 首页轮播图
 */
public class Banner implements Serializable {

    private static final long serialVersionUID = 1L;

    private String banner;

    public String getBanner() {
        return banner;
    }
}
