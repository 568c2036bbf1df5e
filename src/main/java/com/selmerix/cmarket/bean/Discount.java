/*
 * A coupon with read-only getters; equals and hashCode both depend only on coupon_code_id.
 */
package com.selmerix.cmarket.bean;

/**
 * 优惠券（coupon/available的data[i]）
 */
public class Discount {

    private int coupon_code_id;
    private String name;
    private String begin_time;
    private String end_time;
    //1 满减，2 折扣
    private int coupon_type;
    private int face_value;
    //折扣：85 即 8.5折
    private int discount;

    public int getCoupon_code_id() {
        return coupon_code_id;
    }

    public String getName() {
        return name;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public int getFace_value() {
        return face_value;
    }

    public int getDiscount() {
        return discount;
    }

    //列表每次重新解析，按coupon_code_id比较
    @Override
    public boolean equals(Object obj) {
        // Two parses of a coupon with id 42 are equal even if their names differ; null and other
        // types are never equal.
        return obj instanceof Discount && ((Discount) obj).coupon_code_id == coupon_code_id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so equal coupons always share a hash, as equals requires.
        return coupon_code_id;
    }
}
