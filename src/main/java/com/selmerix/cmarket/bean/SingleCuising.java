/*
 * A group-buy product with detail-page data. It inherits every Cuisine field and getter and adds
 * type, detail, banner images, vendor data, fees and category, all read-only.
 */
package com.selmerix.cmarket.bean;

import java.util.List;

/**
 * 拼单商品详情（group/detail的data）：列表中的字段加上详情
 */
public class SingleCuising extends Cuisine {

    private int type;
    //Base64编码的HTML
    private String detail;
    /**
     * Banner images as a plain list of strings, not Banner objects.
     */
    private List<String> banner;
    private String small_pic;
    private String vendor;
    private String vendor_avatar;
    /**
     * Fee pair as ints, matching the fields of the same names on Order.
     */
    private int logistics_fee;
    private int actual_logistics_fee;
    private int category_id;

    public int getType() {
        return type;
    }

    public String getDetail() {
        return detail;
    }

    public List<String> getBanner() {
        return banner;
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
