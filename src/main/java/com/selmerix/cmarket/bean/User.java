/*
 * User profile data, with a nested OrderNumBean holding order counts for each status. Nickname,
 * avatar, gender and birthday have setters. tel, customer_service_tel and order_num can only be
 * read.
 */
package com.selmerix.cmarket.bean;

import java.io.Serializable;

/**
 * 用户信息（user/list的data），保存在本地
 */
public class User implements Serializable {

    /**
     * Fixed at 1 for both User and OrderNumBean, so a locally saved copy still reads back after
     * compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String nick_name;
    private String tel;
    private String avatar;
    private String gender;
    private String birthday;
    private String customer_service_tel;
    /**
     * OrderNumBean must be Serializable itself; otherwise serializing a User fails with
     * NotSerializableException whenever order_num is set.
     */
    private OrderNumBean order_num;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getTel() {
        return tel;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    //"1"男，"2"女，"3"保密
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCustomer_service_tel() {
        return customer_service_tel;
    }

    public OrderNumBean getOrder_num() {
        return order_num;
    }

    //各状态订单数
    public static class OrderNumBean implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Plain int counts, which are 0 when never set.
         */
        private int no_pay;
        private int has_pay;
        private int no_delivery;
        private int over;

        public int getNo_pay() {
            return no_pay;
        }

        public int getHas_pay() {
            return has_pay;
        }

        public int getNo_delivery() {
            return no_delivery;
        }

        public int getOver() {
            return over;
        }
    }
}
