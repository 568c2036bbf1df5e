/*
 * Lists the tracking entries of a logistics record in a RecyclerView. Each row inflates one layout
 * that holds two alternative blocks. onBindViewHolder shows the first block for the entry at
 * position 0 and the second block for every later entry, filling the station text and time into
 * whichever block is visible.
 */
package com.selmerix.cmarket.adapter.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.Logistic;

import java.util.List;

public class LogisticAdapter extends RecyclerView.Adapter<LogisticAdapter.LogisticViewHolder> {
    /**
     * Read directly for the count and for binding; setLists only swaps the reference and does not
     * notify the view.
     */
    private List<Logistic.TracesBean> mLists;

    public List<Logistic.TracesBean> getLists() {
        return mLists;
    }

    public void setLists(List<Logistic.TracesBean> lists) {
        this.mLists = lists;
    }

    public LogisticAdapter(List<Logistic.TracesBean> lists) {
        this.mLists = lists;
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    @Override
    public LogisticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logisticviewpager, parent, false);
        return new LogisticViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogisticViewHolder holder, int position) {
        Logistic.TracesBean bean = mLists.get(position);
        // Both blocks' visibility is set in each branch because a holder first bound at position 0
        // may later be reused for another position, and the reverse.
        if (position == 0) {
            holder.mRv01.setVisibility(View.VISIBLE);
            holder.mRv02.setVisibility(View.GONE);
            holder.mTitle01.setText(bean.getAcceptStation());
            holder.mTimer01.setText(bean.getAcceptTime());
        } else {
            holder.mRv01.setVisibility(View.GONE);
            holder.mRv02.setVisibility(View.VISIBLE);
            holder.mTitle02.setText(bean.getAcceptStation());
            holder.mTimer02.setText(bean.getAcceptTime());
        }
    }

    /**
     * Holds the views of both blocks, looked up once per inflated row.
     */
    class LogisticViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRv01;
        private TextView mTitle01;
        private TextView mTimer01;
        private RelativeLayout mRv02;
        private TextView mTitle02;
        private TextView mTimer02;

        public LogisticViewHolder(View view) {
            super(view);
            mRv01 = view.findViewById(R.id.rv01);
            mTitle01 = view.findViewById(R.id.title01);
            mTimer01 = view.findViewById(R.id.time01);
            mRv02 = view.findViewById(R.id.rv02);
            mTitle02 = view.findViewById(R.id.title02);
            mTimer02 = view.findViewById(R.id.time02);
        }
    }
}
