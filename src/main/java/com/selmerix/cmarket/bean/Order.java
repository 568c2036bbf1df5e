/*
 * An order that can be written to and read from an Android Parcel. Top-level fields hold the order
 * number, status, product and shop data, prices, fees and timestamps. refundment and address are
 * two nested Parcelable types. writeToParcel and the Parcel constructor must handle every field in
 * the same order, and each nested bean does the same for its own fields. Adding a field therefore
 * means editing both methods at the same position.
 */
package com.selmerix.cmarket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单（order/list的data[i]、order/detail的data），金额单位为分
 */
public class Order implements Parcelable {

    private String order_no;
    private int consumer_status;
    private int group_id;
    private String group_title;
    private String small_pic;
    private String shop_avatar;
    private String shop_name;
    /**
     * Price and amount fields are ints in the smallest unit, so 1999 means 19.99. No rounding or
     * division happens in this class.
     */
    private int product_price;
    private int product_discount;
    private int num;
    private int product_amount_total;
    private int order_amount_total;
    private int logistics_fee;
    /**
     * The two fee values are kept side by side; neither is derived from the other here.
     */
    private int actual_logistics_fee;
    private String pay_type;
    private String create_time;
    private String pay_time;
    private String delivery_time;
    private String expect_reach_time;
    /**
     * Both nested beans may be null when never set. writeParcelable and readParcelable below carry
     * a null through and give back null.
     */
    private RefundmentBean refundment;
    private AddressBean address;

    /**
     * Empty constructor kept alongside the Parcel one. setOrder_no is the only setter, so other
     * fields keep their defaults unless filled by parsing.
     */
    public Order() {
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public int getConsumer_status() {
        return consumer_status;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getGroup_title() {
        return group_title;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public String getShop_avatar() {
        return shop_avatar;
    }

    public String getShop_name() {
        return shop_name;
    }

    public int getProduct_price() {
        return product_price;
    }

    public int getProduct_discount() {
        return product_discount;
    }

    public int getNum() {
        return num;
    }

    public int getProduct_amount_total() {
        return product_amount_total;
    }

    public int getOrder_amount_total() {
        return order_amount_total;
    }

    public int getLogistics_fee() {
        return logistics_fee;
    }

    public int getActual_logistics_fee() {
        return actual_logistics_fee;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public String getExpect_reach_time() {
        return expect_reach_time;
    }

    public RefundmentBean getRefundment() {
        return refundment;
    }

    public AddressBean getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_no);
        dest.writeInt(consumer_status);
        dest.writeInt(group_id);
        dest.writeString(group_title);
        dest.writeString(small_pic);
        dest.writeString(shop_avatar);
        dest.writeString(shop_name);
        dest.writeInt(product_price);
        dest.writeInt(product_discount);
        dest.writeInt(num);
        dest.writeInt(product_amount_total);
        dest.writeInt(order_amount_total);
        dest.writeInt(logistics_fee);
        dest.writeInt(actual_logistics_fee);
        dest.writeString(pay_type);
        dest.writeString(create_time);
        dest.writeString(pay_time);
        dest.writeString(delivery_time);
        dest.writeString(expect_reach_time);
        // writeParcelable records the bean's class name before its fields, so the reading side can
        // find its CREATOR. A null bean is written as a marker and read back as null.
        dest.writeParcelable(refundment, flags);
        dest.writeParcelable(address, flags);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. For example, order_no is the first string
     * and expect_reach_time the last before the nested beans. Reading an int where a string was
     * written would shift every later field.
     */
    protected Order(Parcel in) {
        order_no = in.readString();
        consumer_status = in.readInt();
        group_id = in.readInt();
        group_title = in.readString();
        small_pic = in.readString();
        shop_avatar = in.readString();
        shop_name = in.readString();
        product_price = in.readInt();
        product_discount = in.readInt();
        num = in.readInt();
        product_amount_total = in.readInt();
        order_amount_total = in.readInt();
        logistics_fee = in.readInt();
        actual_logistics_fee = in.readInt();
        pay_type = in.readString();
        create_time = in.readString();
        pay_time = in.readString();
        delivery_time = in.readString();
        expect_reach_time = in.readString();
        // The nested class's loader is passed so readParcelable can load RefundmentBean by the
        // class name written earlier and reach its CREATOR.
        refundment = in.readParcelable(RefundmentBean.class.getClassLoader());
        address = in.readParcelable(AddressBean.class.getClassLoader());
    }

    /**
     * Android looks this up by name when an Order is read from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    //退款：id为-1时没有退款，status为5时已退款
    public static class RefundmentBean implements Parcelable {

        private int id;
        private int status;
        private String update_time;
        private String refund_no;
        /**
         * Refunded amount as an int, in the same unit as the order's prices.
         */
        private int actual_refund_amount;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getRefund_no() {
            return refund_no;
        }

        public int getActual_refund_amount() {
            return actual_refund_amount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(status);
            dest.writeString(update_time);
            dest.writeString(refund_no);
            dest.writeInt(actual_refund_amount);
        }

        /**
         * The bean's only constructor. It reads id, status, update_time, refund_no and
         * actual_refund_amount in the order writeToParcel writes them.
         */
        protected RefundmentBean(Parcel in) {
            id = in.readInt();
            status = in.readInt();
            update_time = in.readString();
            refund_no = in.readString();
            actual_refund_amount = in.readInt();
        }

        /**
         * Used by readParcelable in Order to rebuild the refund bean.
         */
        public static final Creator<RefundmentBean> CREATOR = new Creator<RefundmentBean>() {
            @Override
            public RefundmentBean createFromParcel(Parcel source) {
                return new RefundmentBean(source);
            }

            @Override
            public RefundmentBean[] newArray(int size) {
                return new RefundmentBean[size];
            }
        };
    }

    //收货人与物流单号
    public static class AddressBean implements Parcelable {

        private String consignee_name;
        private String consignee_tel;
        private String consignee_address;
        private String logistics_code;
        private String express_no;
        private String logistics_name;

        public String getConsignee_name() {
            return consignee_name;
        }

        public String getConsignee_tel() {
            return consignee_tel;
        }

        public String getConsignee_address() {
            return consignee_address;
        }

        public String getLogistics_code() {
            return logistics_code;
        }

        public String getExpress_no() {
            return express_no;
        }

        public String getLogistics_name() {
            return logistics_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(consignee_name);
            dest.writeString(consignee_tel);
            dest.writeString(consignee_address);
            dest.writeString(logistics_code);
            dest.writeString(express_no);
            dest.writeString(logistics_name);
        }

        /**
         * Mirrors writeToParcel: consignee name, tel and address first, then the three logistics
         * strings.
         */
        protected AddressBean(Parcel in) {
            consignee_name = in.readString();
            consignee_tel = in.readString();
            consignee_address = in.readString();
            logistics_code = in.readString();
            express_no = in.readString();
            logistics_name = in.readString();
        }

        /**
         * Reached by readParcelable in Order through AddressBean's class loader.
         */
        public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
            @Override
            public AddressBean createFromParcel(Parcel source) {
                return new AddressBean(source);
            }

            @Override
            public AddressBean[] newArray(int size) {
                return new AddressBean[size];
            }
        };
    }
}
