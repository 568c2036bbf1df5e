/*
 * Shows a row of title strings, highlights one of them, and reports taps by position to a
 * listener. The highlight lives in mCurrentPosition and mCurrentTextView. The first bind of
 * position 0 makes that title the default. A tap greys the old view, colors the tapped one and
 * moves both fields before calling onButtomClick.
 */
package com.selmerix.cmarket.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmerix.cmarket.R;

import java.util.List;

public class HomeFragment_TitleRVAdapter extends RecyclerView.Adapter<HomeFragment_TitleRVAdapter.TitleViewHolder> {
    private onTextViewClickListener mListener;
    private List<String> mListAdapter;
    /**
     * -1 until the first highlight is set, then holds the last highlighted position.
     */
    private int mCurrentPosition = -1;
    /**
     * Greyed directly on the next tap so that only one title stays colored.
     */
    private TextView mCurrentTextView = null;

    public HomeFragment_TitleRVAdapter(List<String> lists, onTextViewClickListener listener) {
        mListAdapter = lists;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mListAdapter.size();
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title_todayfragment, parent, false);
        //传入父布局但不添加到parent中
        final TitleViewHolder holder = new TitleViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, final int position) {
        final TextView textView = holder.mTextView;
        if (mCurrentPosition == -1 && mCurrentTextView == null){
            if (position == 0) {
                mCurrentPosition = 0;
                mCurrentTextView = textView;
            }
        }
        // Coloring follows position, so a recycled view that held the highlight turns grey again
        // unless it now shows the current position.
        if (position == mCurrentPosition) {
            textView.setTextColor(0xffa95c3f);
            mCurrentTextView = textView;
        } else {
            textView.setTextColor(Color.GRAY);
        }
        textView.setText(mListAdapter.get(position));//为Item赋文本值
        //为Item添加点击事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps change nothing, not even the colors.
                if (mListener != null) {
                    mCurrentTextView.setTextColor(Color.GRAY);
                    textView.setTextColor(0xffa95c3f);
                    mCurrentTextView = textView;
                    mCurrentPosition = position;
                    mListener.onButtomClick(position);
                }
            }
        });
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.textView);

        }
    }

    public interface onTextViewClickListener {
        public void onButtomClick(int position);
    }
}
