/*
 * A shipping address that can be written to an Android Parcel and rebuilt from one. writeToParcel
 * and the Parcel constructor move the nine fields in the same fixed order. CREATOR is the entry
 * point Android uses to rebuild an instance from a Parcel.
 */
package com.selmerix.cmarket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址（user/address/list的data[i]）
 */
public class Address implements Parcelable {

    private int id;
    private String tag;
    private String province;
    private String city;
    private String area;
    private String detail;
    private String tel;
    private String addressee;
    //0 默认地址，1 非默认
    private int defaultX;

    /**
     * Lets code build an empty address and fill it through the setters.
     */
    public Address() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    /**
     * This getter and setter drop the X from their names but read and write defaultX.
     */
    public int getDefault() {
        return defaultX;
    }

    public void setDefault(int defaultX) {
        this.defaultX = defaultX;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(detail);
        dest.writeString(tel);
        dest.writeString(addressee);
        dest.writeInt(defaultX);
    }

    /**
     * Must mirror writeToParcel field by field; a new field must be added at the same position in
     * both methods.
     */
    protected Address(Parcel in) {
        id = in.readInt();
        tag = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        detail = in.readString();
        tel = in.readString();
        addressee = in.readString();
        defaultX = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
