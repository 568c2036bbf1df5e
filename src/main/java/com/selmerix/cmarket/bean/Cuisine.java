/*
 * A group-buy product with read-only getters and a nested list of spec entries. Because it is
 * Serializable, AttrValueBean must be Serializable too for an instance with specs to serialize.
 * SingleCuising extends it with detail fields.
 */
package com.selmerix.cmarket.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 拼单商品（search的data[i]）
 */
public class Cuisine implements Serializable {

    /**
     * Fixed at 1, so the serialized form is checked against this value instead of an id computed
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int group_id;
    private String title;
    private String subtitle;
    private String spic;
    /**
     * Kept as a plain int; no unit conversion happens in this class.
     */
    private int discount_price;
    private List<AttrValueBean> attr_value;
    //2 即将开始，4 正在进行，5 已结束
    private int status;
    private String start_time;
    private String end_time;
    private int freeze_inventory;
    private int total_inventory;

    public int getGroup_id() {
        return group_id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSpic() {
        return spic;
    }

    public int getDiscount_price() {
        return discount_price;
    }

    /**
     * Each entry wraps one spec string; the list stays null if the parsed data leaves it unset.
     */
    public List<AttrValueBean> getAttr_value() {
        return attr_value;
    }

    public int getStatus() {
        return status;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getFreeze_inventory() {
        return freeze_inventory;
    }

    public int getTotal_inventory() {
        return total_inventory;
    }

    //规格，如"5斤"
    public static class AttrValueBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String attr_value;

        public String getAttr_value() {
            return attr_value;
        }
    }
}
