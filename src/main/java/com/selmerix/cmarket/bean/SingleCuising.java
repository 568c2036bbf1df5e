package com.selmerix.cmarket.bean;

import java.util.List;

/**
 * 拼单商品详情（group/detail的data）
 */
public class SingleCuising {

    private int group_id;
    private String title;
    private String subtitle;
    private int type;
    //Base64编码的HTML
    private String detail;
    private List<String> banner;
    private int discount_price;
    private int total_inventory;
    private int freeze_inventory;
    private int status;
    private List<Cuisine.AttrValueBean> attr_value;
    private String start_time;
    private String end_time;
    private String small_pic;
    private String vendor;
    private String vendor_avatar;
    private int logistics_fee;
    private int actual_logistics_fee;
    private int category_id;

    public int getGroup_id() {
        return group_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }

    public String getDetail() {
        return detail;
    }

    public List<String> getBanner() {
        return banner;
    }

    public int getDiscount_price() {
        return discount_price;
    }

    public int getTotal_inventory() {
        return total_inventory;
    }

    public int getFreeze_inventory() {
        return freeze_inventory;
    }

    public int getStatus() {
        return status;
    }

    public List<Cuisine.AttrValueBean> getAttr_value() {
        return attr_value;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVendor_avatar() {
        return vendor_avatar;
    }

    public int getLogistics_fee() {
        return logistics_fee;
    }

    public int getActual_logistics_fee() {
        return actual_logistics_fee;
    }

    public int getCategory_id() {
        return category_id;
    }
}
