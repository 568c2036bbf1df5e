// Stand-in for CityPickerView 3.0 (province/city/district picker), written for this app.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A bottom dialog with three lists (province, city, district) from region.json beside this
 * package. A tap in one list fills the lists to its right.
 */
public class CityPickerView {

    private static CityPickerView sInstance;
    private static Map<String, Map<String, List<String>>> sRegions;
    private CityConfig mConfig;
    private OnCityItemClickListener mListener;
    private ListView mProvince;
    private ListView mCity;
    private ListView mDistrict;

    private final AdapterView.OnItemClickListener mClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((ArrayAdapter<?>) parent.getAdapter()).notifyDataSetChanged();
            // A choice changes only on a tap here, whereas the library's wheels change it as they
            // scroll, so scrolling a list alone leaves its checked row as it was.
            if (parent != mDistrict) {
                Map<String, List<String>> cities = sRegions.get(name(mProvince));
                String city = parent == mProvince ? fill(mCity, cities.keySet(), null) : name(mCity);
                fill(mDistrict, cities.get(city), null);
            }
        }
    };

    public static CityPickerView getInstance() {
        if (sInstance == null) {
            sInstance = new CityPickerView();
        }
        return sInstance;
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void showCityPicker(Context context) {
        if (sRegions == null) {
            sRegions = new Gson().fromJson(new InputStreamReader(CityPickerView.class
                            .getResourceAsStream("/com/lljjcoder/region.json"), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Map<String, List<String>>>>() {}.getType());
        }
        CityConfig c = mConfig;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor(c.titleBackgroundColor));
        TextView cancel = addText(bar, c.cancelText, c.cancelTextColor, c.cancelTextSize, 0);
        addText(bar, c.title, c.titleTextColor, c.titleTextSize, 1);
        TextView confirm = addText(bar, c.confirmText, c.confirmTextColor, c.confirmTextSize, 0);
        root.addView(bar);
        LinearLayout lists = new LinearLayout(context);
        // The library's wheels show visibleItemsCount rows; here the lists are that many 44dp rows
        // tall, so how many rows really fit depends on the item layout's height.
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (c.visibleItemsCount * 44 * context.getResources().getDisplayMetrics().density)));
        mProvince = addList(lists);
        mCity = addList(lists);
        mDistrict = addList(lists);
        Map<String, List<String>> cities = sRegions.get(fill(mProvince, sRegions.keySet(), c.province));
        fill(mDistrict, cities.get(fill(mCity, cities.keySet(), c.city)), c.district);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                mListener.onCancel();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // These beans carry only names taken from the checked rows, whereas the library
                // passes beans from its own data that also hold ids.
                mListener.onSelected(new ProvinceBean(name(mProvince)), new CityBean(name(mCity)),
                        new DistrictBean(name(mDistrict)));
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!c.showBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
    }

    private static TextView addText(LinearLayout bar, String text, String color, int size, float weight) {
        TextView view = new TextView(bar.getContext());
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * bar.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        bar.addView(view, new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    private ListView addList(LinearLayout lists) {
        ListView list = new ListView(lists.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(mClick);
        lists.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return list;
    }

    /** Shows names in list with name (else the first) chosen, and returns the chosen one. */
    private String fill(final ListView list, Collection<String> names, String name) {
        List<String> items = new ArrayList<>(names);
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), mConfig.itemLayout, mConfig.itemTextViewId, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundColor(list.isItemChecked(position) ? 0xFFE9E9E9 : Color.TRANSPARENT);
                return view;
            }
        });
        int position = Math.max(0, items.indexOf(name));
        list.setItemChecked(position, true);
        list.setSelection(position);
        return items.get(position);
    }

    private static String name(ListView list) {
        return (String) list.getItemAtPosition(list.getCheckedItemPosition());
    }
}
