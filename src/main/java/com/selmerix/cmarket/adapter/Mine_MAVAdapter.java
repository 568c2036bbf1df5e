/*
 * Lists saved addresses and passes the tapped Address to OnClickListener. Each row shows the
 * addressee, the phone, and the province, city, area and detail joined into one line. The list can
 * be swapped with setListAdapter, and getItemCount and onBindViewHolder read whichever list is
 * current.
 */
package com.selmerix.cmarket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.Address;

import java.util.List;

public class Mine_MAVAdapter extends RecyclerView.Adapter<Mine_MAVAdapter.MyViewHolder> {

    private List<Address> mListAdapter;
    private OnClickListener mOnClickListener;

    public Mine_MAVAdapter(List<Address> list, OnClickListener onClickListener) {
        this.mListAdapter = list;
        this.mOnClickListener = onClickListener;
    }

    public List<Address> getListAdapter() {
        return mListAdapter;
    }

    /**
     * Swaps the reference only; the RecyclerView shows the new list after the caller notifies the
     * adapter.
     */
    public void setListAdapter(List<Address> listAdapter) {
        mListAdapter = listAdapter;
    }

    @Override
    public int getItemCount() {
        return mListAdapter.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myaddress_rv, parent, false);
        MyViewHolder holder = new MyViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Address address = mListAdapter.get(position);
        holder.mUsername.setText(address.getAddressee());
        holder.mPhone.setText(address.getTel());
        // Joins the four parts with no separator between them.
        holder.mAddress.setText(address.getProvince() + address.getCity() + address.getArea() + address.getDetail());
        holder.mRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when no listener was given.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(address);
                }
            }
        });
    }

    /**
     * Holds the row's container, which takes the tap, and its three text views.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mUsername;
        private TextView mPhone;
        private TextView mAddress;
        private RelativeLayout mRL;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRL = itemView.findViewById(R.id.rl);
            mUsername = itemView.findViewById(R.id.username);
            mPhone = itemView.findViewById(R.id.phone);
            mAddress = itemView.findViewById(R.id.address);
        }
    }

    public interface OnClickListener {
        void onClick(Address address);
    }
}
