/*
 * Shows a list of coupons in a RecyclerView, labels each one by coupon type and value, and marks
 * the one equal to the current coupon with a selected icon. The list, the current coupon and the
 * tap callback all come in through the constructor. Each bind reads one Discount by position and
 * fills the views cached in DiscountViewHolder. A tap records the tapped coupon as current before
 * calling the callback, so rows bound after that show it as selected.
 */
package com.selmerix.cmarket.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.Discount;

import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder> {
    private List<Discount> mList;
    /**
     * Compared with equals against each bound coupon; while it is null, every row shows the
     * unselected icon.
     */
    private Discount mCurrentDiscount;
    private OnDiscountClick mOnDiscountClick;

    public DiscountAdapter(List<Discount> list, Discount currentDiscount, OnDiscountClick onDiscountClick) {
        mList = list;
        mCurrentDiscount = currentDiscount;
        mOnDiscountClick = onDiscountClick;
    }

    @Override
    public void onBindViewHolder(final DiscountViewHolder holder, int position) {
        final Discount discount = mList.get(position);
        holder.mCondition.setText(discount.getName());
        // Keeps only the leading ten characters of each time string. Both begin and end times must
        // be non-null and at least ten characters long, or this line throws.
        holder.times.setText("使用期限: " + discount.getBegin_time().substring(0, 10) + " — " + discount.getEnd_time().substring(0, 10));
        // Only types 1 and 2 set the label, background and amount. Any other type leaves whatever
        // a recycled row showed before.
        if (discount.getCoupon_type() == 1) {
            holder.mDiscountType.setText("满减券");
            holder.mDiscountType.setBackgroundResource(R.drawable.shape_discount_manjian);
            // face_value is in cents, so 500 shows as ￥5.0元.
            holder.mMoney.setText("￥" + discount.getFace_value() / 100.0 + "元");
        } else if (discount.getCoupon_type() == 2) {
            holder.mDiscountType.setText("折扣券");
            holder.mDiscountType.setBackgroundResource(R.drawable.shape_discount_zhekou);
            // discount is in tenths, so 85 shows as 8.5折.
            holder.mMoney.setText(discount.getDiscount() / 10.0 + "折");
        }
        //当前选择的优惠券
        if (mCurrentDiscount != null && mCurrentDiscount.equals(discount))
            holder.mSelected.setImageResource(R.mipmap.youhuiquan_yuan);
        else
            holder.mSelected.setImageResource(R.mipmap.youhuiquan_yuan_only);
        holder.mConstraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDiscountClick != null){
                    // Changes the current coupon only when a callback exists. The adapter does not
                    // rebind here, so the icons update only on the next bind.
                    mCurrentDiscount = discount;
                    mOnDiscountClick.onClick(discount);
                }
            }
        });
    }

    public interface OnDiscountClick {
        void onClick(Discount discount);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discount_rv, parent, false);
        DiscountViewHolder holder = new DiscountViewHolder(view);
        return holder;
    }

    /**
     * Looks up each child view once per inflated row so binds can skip findViewById.
     */
    class DiscountViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mConstraint;
        private TextView mMoney;
        private TextView mDiscountType;
        private TextView mCondition;
        private TextView times;
        private ImageView mSelected;

        public DiscountViewHolder(View view) {
            super(view);
            mConstraint = view.findViewById(R.id.constraint_Layout);
            mMoney = view.findViewById(R.id.money);
            mDiscountType = view.findViewById(R.id.discountType);
            mCondition = view.findViewById(R.id.condition);
            times = view.findViewById(R.id.times);
            mSelected = view.findViewById(R.id.selected);
        }
    }
}
