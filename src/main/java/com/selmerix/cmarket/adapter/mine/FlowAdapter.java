/*
 * Renders search history entries as tags in a flow layout; each tag is a TextView inflated from
 * item_hotrecyclerview showing the entry's message text.
 */
package com.selmerix.cmarket.adapter.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.SearchHistory;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class FlowAdapter extends TagAdapter<SearchHistory> {

    public FlowAdapter(List<SearchHistory> datas) {
        super(datas);
    }

    @Override
    public View getView(FlowLayout parent, int position, SearchHistory s) {
        // The layout root must itself be a TextView, as the result is cast directly; it is not
        // attached here, because the flow layout adds it.
        TextView mTexView = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hotrecyclerview, parent, false);
        mTexView.setText(s.getMessages());
        return mTexView;
    }

    public interface HotClickListener {
        void onHotClick(int position);
    }
}
