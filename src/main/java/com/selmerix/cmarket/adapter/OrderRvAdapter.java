/*
 * Binds a list of Order beans into rows of the item_mineorderrv layout for a RecyclerView, showing
 * shop and product images, names, prices, a status label and action buttons. onCreateViewHolder
 * inflates a row, and MyViewHolder looks up its views once and keeps the parent ViewGroup so
 * binding can reach a Context for Glide and resources. onBindViewHolder reads the order at the
 * position and turns cent amounts into two-decimal strings. It then picks the status label and
 * visible buttons from the consumer status, and attaches click handlers that pass the bound order
 * to the OrderClickListener given to the constructor. The list is held by reference, so getList
 * and setList expose and replace the same object the adapter reads.
 */
package com.selmerix.cmarket.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.Order;

import java.util.List;

public class OrderRvAdapter extends RecyclerView.Adapter<OrderRvAdapter.MyViewHolder> {

    /**
     * Backing data read directly by getItemCount and onBindViewHolder; setList swaps the reference
     * without raising any change notification.
     */
    private List<Order> mList;
    private int mPage;

    public List<Order> getList() {
        return mList;
    }

    public void setList(List<Order> list) {
        this.mList = list;
    }

    /**
     * Callbacks for the row actions; each receives the Order that was bound to the row when it was
     * clicked.
     */
    public interface OrderClickListener {

        /**
         * 查看物流
         *
         * @param order
         */
        void onShowLogistics(Order order);

        /**
         * 立即支付
         *
         * @param order
         */
        void onPayNowListener(Order order);

        /**
         * 查看详情
         *
         * @param order
         */
        void onShowDetailsListener(Order order);
    }

    /**
     * May be null; every click handler checks it before calling, so clicks then do nothing.
     */
    private OrderClickListener mListener;

    public OrderRvAdapter(List<Order> list, int page, OrderClickListener listener) {
        mList = list;
        mPage = page;
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the anonymous click handlers below capture this row's order; rebinding a
        // recycled holder replaces them, so a click reports the order currently shown.
        final Order order = mList.get(position);
        // Image paths from the order are relative and are appended to the image host prefix before
        // Glide loads them into the views.
        Glide.with(holder.parent.getContext()).load("https://img.shop.example" + order.getShop_avatar()).into(holder.mLogo);
        Glide.with(holder.parent).load("https://img.shop.example" + order.getSmall_pic()).into(holder.mPhoto);
        holder.mShopName.setText(order.getShop_name());
        holder.mProductName.setText(order.getGroup_title());
        // Prices are held as integer cents, so the unit price shown is (price - discount) * 0.01,
        // e.g. 1999 and 500 give "14.99".
        holder.mMoneyNow.setText(String.format("%.2f",
                0.01 * (order.getProduct_price() - order.getProduct_discount())));
        holder.mMount.setText(order.getNum() + "");

        // Derived as (price - order total - logistics fee) in cents, scaled to currency, e.g. 5000
        // - 4200 - 300 = 500 gives 5.00.
        double totalValuePlus = 0.01 * (
                order.getProduct_price() - order.getOrder_amount_total()
                        - order.getActual_logistics_fee());
        String totalValuePlusStr = String.format("%.2f", totalValuePlus);
        // Order total in cents, e.g. 4200 becomes "42.00", which is written to mAllMoney below.
        double totalValue = 0.01 * order.getOrder_amount_total();
        String totalValueStr = String.format("%.2f", totalValue);
        // Shows the item count followed by the currency text from R.string.money; the amount
        // itself goes in mAllMoney.
        holder.mTotalNumber.setText("共" + order.getNum() + "件商品   合计: " +
                holder.parent.getContext().getResources().getString(R.string.money)
        );
        // Tapping the whole content block opens details, the same action as the detail button.
        holder.mRV02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShowDetailsListener(order);
                }
            }
        });
        holder.mAllMoney.setText(totalValueStr);
        // Each handled status sets the label and the visibility of all three buttons, because a
        // recycled holder keeps whatever the previous order set. A status outside 0 to 8 leaves
        // the earlier label and visibility in place. Every branch hides the logistics button.
        switch (order.getConsumer_status()) {
            case 0:
                holder.mPay.setText("交易关闭");
                holder.mPayNow.setVisibility(View.GONE);
                holder.mShowLogistic.setVisibility(View.GONE);
                holder.mShowDetail.setVisibility(View.VISIBLE);
                holder.mShowDetail.setBackground(holder.parent.getContext().getResources()
                        .getDrawable(R.drawable.selector_mineorder_theme_02));
                holder.mShowDetail.setTextColor(holder.parent.getContext().getResources()
                        .getColor(R.color.color_mineorder_white02));
                break;
            // Awaiting payment is the only status that shows the pay button and hides the detail
            // button.
            case 1:
                holder.mPay.setText("待付款");
                holder.mPayNow.setVisibility(View.VISIBLE);
                holder.mShowLogistic.setVisibility(View.GONE);
                holder.mShowDetail.setVisibility(View.GONE);
                holder.mPayNow.setBackground(holder.parent.getContext().getResources()
                        .getDrawable(R.drawable.selector_mineorder_theme_02));
                holder.mPayNow.setTextColor(holder.parent.getContext().getResources()
                        .getColor(R.color.color_mineorder_white02));
                break;
            case 2:
                holder.mPay.setText("拼单中");
                holder.mPayNow.setVisibility(View.GONE);
                holder.mShowLogistic.setVisibility(View.GONE);
                holder.mShowDetail.setVisibility(View.VISIBLE);
                holder.mShowDetail.setBackground(holder.parent.getContext().getResources()
                        .getDrawable(R.drawable.selector_mineorder_theme_02));
                holder.mShowDetail.setTextColor(holder.parent.getContext().getResources()
                        .getColor(R.color.color_mineorder_white02));
                break;
            // Statuses 3, 4 and 5 share the same awaiting-delivery label and button layout.
            case 3:
            case 4:
            case 5:
                holder.mPay.setText("待收货");
                holder.mPayNow.setVisibility(View.GONE);
                holder.mShowLogistic.setVisibility(View.GONE);
                holder.mShowDetail.setVisibility(View.VISIBLE);
                holder.mShowDetail.setBackground(holder.parent.getContext().getResources()
                        .getDrawable(R.drawable.selector_mineorder_theme_02));
                holder.mShowDetail.setTextColor(holder.parent.getContext().getResources()
                        .getColor(R.color.color_mineorder_white02));
                break;
            case 6:
                holder.mPay.setText("待评价");
                holder.mPayNow.setVisibility(View.GONE);
                holder.mShowLogistic.setVisibility(View.GONE);
                holder.mShowDetail.setVisibility(View.VISIBLE);
                holder.mShowDetail.setBackground(holder.parent.getContext().getResources()
                        .getDrawable(R.drawable.selector_mineorder_theme_02));
                holder.mShowDetail.setTextColor(holder.parent.getContext().getResources()
                        .getColor(R.color.color_mineorder_white02));
                break;
            case 7:
                holder.mPay.setText("订单已删除");
                holder.mPayNow.setVisibility(View.GONE);
                holder.mShowLogistic.setVisibility(View.GONE);
                holder.mShowDetail.setVisibility(View.VISIBLE);
                holder.mShowDetail.setBackground(holder.parent.getContext().getResources()
                        .getDrawable(R.drawable.selector_mineorder_theme_02));
                holder.mShowDetail.setTextColor(holder.parent.getContext().getResources()
                        .getColor(R.color.color_mineorder_white02));
                break;
            case 8:
                holder.mPay.setText("订单已完成");
                holder.mPayNow.setVisibility(View.GONE);
                holder.mShowLogistic.setVisibility(View.GONE);
                holder.mShowDetail.setVisibility(View.VISIBLE);
                holder.mShowDetail.setBackground(holder.parent.getContext().getResources()
                        .getDrawable(R.drawable.selector_mineorder_theme_02));
                holder.mShowDetail.setTextColor(holder.parent.getContext().getResources()
                        .getColor(R.color.color_mineorder_white02));
                break;
        }
        // Handlers are attached on every bind even when the button is hidden, so they stay correct
        // whichever status the holder is reused for.
        holder.mPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPayNowListener(order);
                }
            }
        });
        holder.mShowLogistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShowLogistics(order);
                }
            }
        });
        holder.mShowDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShowDetailsListener(order);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per order, with no header or footer rows.
        return mList.size();
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is still passed
     * so the layout params from the XML are resolved.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化viewholder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mineorderrv, parent, false);
        MyViewHolder holder = new MyViewHolder(view, parent);
        return holder;
    }

    /**
     * Caches the row's views so binding does no lookups; being static, it holds no reference to
     * the adapter.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPhoto;
        private TextView mPayNow;
        private TextView mShowLogistic;
        private TextView mShowDetail;
        private TextView mShopName;
        private TextView mPay;
        private TextView mProductName;
        private TextView mMoneyNow;
        private TextView mMount;
        private TextView mAllMoney;
        private TextView mTotalNumber;
        private ImageView mLogo;
        private ConstraintLayout mRV02;
        /**
         * The RecyclerView the row was created for, used only as a source of Context.
         */
        private ViewGroup parent;

        public MyViewHolder(View view, ViewGroup parent) {
            super(view);
            this.parent = parent;
            mPhoto = view.findViewById(R.id.photo);
            mPayNow = view.findViewById(R.id.payNow);
            mShowLogistic = view.findViewById(R.id.showLogistic);
            mShowDetail = view.findViewById(R.id.showDetail);
            mShopName = view.findViewById(R.id.shopTv);
            mPay = view.findViewById(R.id.pay);
            mProductName = view.findViewById(R.id.text);
            mMoneyNow = view.findViewById(R.id.moneyNow);
            mMount = view.findViewById(R.id.size);
            mAllMoney = view.findViewById(R.id.allMoney);
            mTotalNumber = view.findViewById(R.id.totalNumber);
            mLogo = view.findViewById(R.id.image01);
            mRV02 = view.findViewById(R.id.rv02);
        }
    }
}
