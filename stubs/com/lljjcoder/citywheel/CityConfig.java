// Stand-in for CityPickerView's CityConfig, written for this app.
package com.lljjcoder.citywheel;

import android.content.Context;

/** What the picker shows: its bar texts and colours, list height, start choice and row layout. */
public class CityConfig {

    /** The picker always shows province, city and district. */
    public enum WheelType { PRO_CITY_DIS }

    public String title = "";
    public int titleTextSize = 18;
    public String titleTextColor = "#585858";
    public String titleBackgroundColor = "#E9E9E9";
    public String confirmText = "确定";
    public int confirmTextSize = 16;
    public String confirmTextColor = "#585858";
    public String cancelText = "取消";
    public int cancelTextSize = 16;
    public String cancelTextColor = "#585858";
    public boolean showBackground = true;
    public int visibleItemsCount = 5;
    public String province;
    public String city;
    public String district;
    public int itemLayout = android.R.layout.simple_list_item_1;
    public int itemTextViewId = android.R.id.text1;

    public static class Builder {

        private final CityConfig mConfig = new CityConfig();

        public Builder(Context context) {
        }

        public Builder title(String title) { mConfig.title = title; return this; }

        public Builder titleTextSize(int size) { mConfig.titleTextSize = size; return this; }

        public Builder titleTextColor(String color) { mConfig.titleTextColor = color; return this; }

        public Builder titleBackgroundColor(String color) { mConfig.titleBackgroundColor = color; return this; }

        public Builder confirTextColor(String color) { mConfig.confirmTextColor = color; return this; }

        public Builder confirmText(String text) { mConfig.confirmText = text; return this; }

        public Builder confirmTextSize(int size) { mConfig.confirmTextSize = size; return this; }

        public Builder cancelTextColor(String color) { mConfig.cancelTextColor = color; return this; }

        public Builder cancelText(String text) { mConfig.cancelText = text; return this; }

        public Builder cancelTextSize(int size) { mConfig.cancelTextSize = size; return this; }

        /**
         * The wheel type is dropped here, and this stub always builds province, city and district
         * lists, while the library also offers pickers with fewer wheels.
         */
        public Builder setCityWheelType(WheelType type) { return this; }

        public Builder showBackground(boolean show) { mConfig.showBackground = show; return this; }

        public Builder visibleItemsCount(int count) { mConfig.visibleItemsCount = count; return this; }

        public Builder province(String province) { mConfig.province = province; return this; }

        public Builder city(String city) { mConfig.city = city; return this; }

        public Builder district(String district) { mConfig.district = district; return this; }

        /**
         * The cyclic flags are ignored: these are plain lists that stop at their ends, unlike the
         * library's wheels, which can wrap round.
         */
        public Builder provinceCyclic(boolean cyclic) { return this; }

        public Builder cityCyclic(boolean cyclic) { return this; }

        public Builder districtCyclic(boolean cyclic) { return this; }

        public Builder setCustomItemLayout(int layout) { mConfig.itemLayout = layout; return this; }

        public Builder setCustomItemTextViewId(int id) { mConfig.itemTextViewId = id; return this; }

        public CityConfig build() {
            return mConfig;
        }
    }
}
