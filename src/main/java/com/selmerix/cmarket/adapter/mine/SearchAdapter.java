/*
 * Shows search history in a RecyclerView with an optional header view at position 0 and a footer
 * view after the entries that triggers a delete-all action. getItemCount and getItemViewType
 * together decide which positions are header, entries or footer. onCreateViewHolder reuses the
 * supplied header and footer View objects and inflates item_historyrv for entries.
 * onBindViewHolder maps an adapter position back to a list index before wiring the click
 * callbacks.
 */
package com.selmerix.cmarket.adapter.mine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.SearchHistory;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    /**
     * Read for counts and binding; setListSearch swaps the reference without notifying.
     */
    private ArrayList<SearchHistory> mListSearch;

    public ArrayList<SearchHistory> getListSearch() {
        return mListSearch;
    }

    public void setListSearch(ArrayList<SearchHistory> listSearch) {
        this.mListSearch = listSearch;
    }


    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的

    //define interface
    public static interface SearchOnClickListener {
        void onSearchClick(View view, int position);

        void onLongSearchClick(View view, int position);

        void deleteAll();
    }

    /**
     * May be null; every callback checks it first.
     */
    public SearchOnClickListener listener;

    public SearchAdapter(ArrayList<SearchHistory> listSearch, ArrayList<SearchHistory> listHot, SearchOnClickListener listener) {
        this.mListSearch = listSearch;
        this.listener = listener;
    }

    private View mHeaderView;   //HeaderView
    private View mFooterView;   //FooterView

    /**
     * Item count and view types depend on the header and footer, so the whole list is refreshed.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        //有headerView且position为0，返回TYPE_HEADER
        //有footerView且position为最后一条，返回TYPE_FOOTER
        if (position == 0 && mHeaderView != null) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1 && mFooterView != null && mListSearch.size() != 0) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
        } else if (type == TYPE_FOOTER) {

        } else if (type == TYPE_NORMAL) {
            if (holder instanceof MyViewHolder) {
                // Without a header, the adapter position equals the list index; the callbacks
                // receive that index, captured at bind time.
                if (mHeaderView == null) {
                    holder.mTextView.setText(mListSearch.get(position).getMessages());
                    holder.mRv01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSearchClick(v, position);
                            }
                        }
                    });
                    holder.mRv01.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onLongSearchClick(v, position);
                            }
                            return true;
                        }
                    });

                } else {
                    //有headerView时第一条被占用，position需要减1
                    holder.mTextView.setText(mListSearch.get(position - 1).getMessages());
                    // Callbacks receive the list index, one less than the adapter position, e.g.
                    // adapter position 1 reports index 0.
                    holder.mRv01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSearchClick(v, position - 1);
                            }
                        }
                    });
                    holder.mRv01.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onLongSearchClick(v, position - 1);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Four cases: no header and no entries gives 0; no header with n entries gives n + 1; a
        // header with no entries gives 1; a header with n entries gives n + 2. With a header and 3
        // entries that is 5 rows: header at 0, entries at 1 to 3, footer at 4.
        return mHeaderView == null && mListSearch.size() == 0 ? mListSearch.size() :
                mHeaderView == null && mListSearch.size() != 0 ? mListSearch.size() + 1 :
                        mHeaderView != null && mListSearch.size() == 0 ? mListSearch.size() + 1 : mListSearch.size() + 2;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder holder = null;
        // Header and footer holders wrap the same View instances passed to the setters rather than
        // inflating new ones.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            holder = new MyViewHolder(mHeaderView);
        } else if (mFooterView != null && viewType == TYPE_FOOTER) {
            holder = new MyViewHolder(mFooterView);
        } else {
            View Layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_historyrv, parent, false);
            holder = new MyViewHolder(Layout);
        }
        return holder;
    }

    /**
     * An inner class, so the constructor can compare the item view with the adapter's header and
     * footer and reach its listener. Which fields get set depends on that comparison: entry
     * holders have no mDeleteAll, and header holders have none of the fields.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mRv01;
        private TextView mTextView;
        private RelativeLayout mDeleteAll;

        public MyViewHolder(View itemView) {
            super(itemView);
            if (itemView == mHeaderView) {

            } else if (itemView == mFooterView) {
                mDeleteAll = itemView.findViewById(R.id.deleteAll);
                // The delete-all handler is wired once, when the footer holder is created, not on
                // each bind.
                mDeleteAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.deleteAll();
                        }
                    }
                });
            } else {
                mRv01 = itemView.findViewById(R.id.rv01);
                mTextView = itemView.findViewById(R.id.text);
            }
        }
    }
}
