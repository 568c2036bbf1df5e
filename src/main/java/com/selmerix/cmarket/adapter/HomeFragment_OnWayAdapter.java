/*
 * Binds Cuisine items into rows with title, subtitle, price, price per jin, image, purchase
 * progress and an hours-minutes-seconds countdown, plus an optional footer row. The constructor's
 * type picks how rows behave: 0 only disables the button, and 2 shows zero progress and counts
 * down to the start. Type 4 animates the bought percentage, then either counts down with an order
 * button or shows a full state. Every started timer goes into countDownMap, keyed by the hour
 * view's hash code, so cancelAllTimers can stop them, and a rebound holder cancels its previous
 * timer first. Row, button and footer clicks go to OnHomeClickListener.
 */
package com.selmerix.cmarket.adapter;

import android.animation.ValueAnimator;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.Cuisine;
import com.selmerix.cmarket.fragment.main.home.ViewPagerFragment;
import com.selmerix.cmarket.tools.MeasureUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正在进行的列表adapter
 */

public class HomeFragment_OnWayAdapter extends RecyclerView.Adapter<HomeFragment_OnWayAdapter.MyViewHolder> {
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_NORMAL = 2;
    private List<Cuisine> mList;
    private OnHomeClickListener mListener;
    /**
     * Keyed by the hash code of a holder's hour TextView, so rebinding the same holder replaces
     * its entry rather than adding one. Entries are cancelled but never removed.
     */
    private SparseArray<CountDownTimer> countDownMap = new SparseArray<>();  //倒计时map<控件hashCode，CountDownTimer>
    /**
     * Read by the switch in onBindViewHolder; values other than 0, 2 and 4 set no button state,
     * progress or timer.
     */
    private int type;
    /**
     * Scratch field shared by all binds: each type 2 or 4 bind overwrites it with a new array and
     * hands that array to the timer, which counts it down in place. Index 0 is the timer length in
     * milliseconds, and indexes 1 to 4 hold days, hours, minutes and seconds.
     */
    private long[] times;
    //设置是否使用footer
    private boolean useFooter = false;
    /**
     * Only takes effect when useFooter is also true; see getItemViewType and onCreateViewHolder.
     */
    private View mFooterView;
    //0:所有的   1：未开始   2:即将开始 3:未完成 4:正在进行 5:已过期已结束

    public HomeFragment_OnWayAdapter(List<Cuisine> list, int type, OnHomeClickListener listener) {
        this.mList = list;
        this.type = type;
        this.mListener = listener;
    }

    public List<Cuisine> getList() {
        return mList;
    }

    /**
     * Cancels every timer stored so far but leaves the entries in the map, so a later bind just
     * puts a new timer under the same key.
     */
    public void cancelAllTimers() {
        if (countDownMap == null) {
            return;
        }
        int length = countDownMap.size();
        for (int i = 0; i < length; i++) {
            CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }

        }
    }

    /**
     * Replaces the list reference only; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setList(List<Cuisine> list) {
        this.mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the last position only when useFooter is on and a footer view exists.
        // For example, with five items and the footer on, the count is six and position 5 is the
        // footer.
        if (useFooter && position == getItemCount() - 1) {
            if (mFooterView != null) {
                return TYPE_FOOTER;
            }
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer whenever useFooter is set, whether or not a footer view has
        // been given.
        return (useFooter) ? mList.size() + 1 : mList.size();
    }

    @Override
    public HomeFragment_OnWayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        // Reuses the given footer view as is instead of inflating a layout, so one View instance
        // backs every footer holder.
        if (mFooterView != null && viewType == TYPE_FOOTER && useFooter) {
            holder = new MyViewHolder(mFooterView, parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
            holder = new MyViewHolder(view, parent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final HomeFragment_OnWayAdapter.MyViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {//正常的item设置
            final Cuisine cuisine = mList.get(position);
            holder.mTextView.setText(cuisine.getTitle());
            if (TextUtils.isEmpty(cuisine.getSubtitle())) {
                // Hides the subtitle when it is empty or null; setText below still runs either
                // way.
                holder.mSubTitle.setVisibility(View.GONE);
            } else {
                holder.mSubTitle.setVisibility(View.VISIBLE);
            }
            holder.mSubTitle.setText(cuisine.getSubtitle());
            //现价
            String moneys = String.format("%.2f", cuisine.getDiscount_price() * 0.01);
            //从规格中取出数量
            Pattern p = Pattern.compile("\\d+");
            // Takes the first run of digits in the first attribute value. A value with no digit
            // shows no price per jin.
            Matcher m = p.matcher(cuisine.getAttr_value().isEmpty() ? "" : cuisine.getAttr_value().get(0).getAttr_value());
            if (m.find()) {
                String number = m.group();//规格数量
                // Price in yuan, halved, then divided by the spec number. For example, a
                // discount_price of 1000 with spec "5" gives 10.00 * 0.5 / 5 = 1.00. A digit run
                // too long for int makes parseInt throw, and a spec of 0 divides a double by zero,
                // so the text reads Infinity.
                String moneyPerJin = String.format("%.2f", ((cuisine.getDiscount_price() * 0.01) * 0.5) / Integer.parseInt(number));
                holder.mHowMuch.setText(moneyPerJin + "元/斤");
            } else {
                holder.mHowMuch.setText("");
            }
            //设置图片
            Glide.with(holder.parent.getContext()).load("https://pic.cht.znrmny.com" + cuisine.getSpic()).into(holder.mImage);
            //设置现价
            holder.mNowMoney.setText(moneys);
            //设置整个item的点击事件
            holder.mConstraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Passes only the group id and image path, not the whole Cuisine.
                        mListener.onWholeSelect(cuisine.getGroup_id(), cuisine.getSpic());
                    }
                }
            });
            //取消前一个holder中的计时器
            if (holder.mCountDownTimer != null) {
                // A recycled holder may still run the timer of its previous item. Without this
                // cancel, that timer would keep writing its countdown into the new row's views.
                holder.mCountDownTimer.cancel();
            }
            switch (type) {
                case 0:
                    // Type 0 sets only the button; progress, label and time fields keep whatever
                    // the recycled row showed.
                    holder.mBotton.setEnabled(false);
                    break;
                case 2:
                    holder.mBotton.setEnabled(false);
                    holder.mProgressBar.setProgress(0);
                    holder.mProgerss.setText("已购0%");
                    //设置倒计时提示文字
                    holder.mEndOrStart.setText("距开始");
                    // The returned array sets the timer's length and its starting day, hour,
                    // minute and second fields.
                    times = MeasureUtils.getCountDownTime(cuisine.getStart_time(), cuisine.getStart_time());
                    holder.mCountDownTimer = new MyCountDownTimer(times, holder);
                    holder.mCountDownTimer.start();
                    // Replaces this holder's earlier entry, whose timer the cancel above already
                    // stopped.
                    countDownMap.put(holder.mHour.hashCode(), holder.mCountDownTimer);
                    break;
                case 4:
                    //设置进度
                    int pro = (int) (((float) cuisine.getFreeze_inventory() / cuisine.getTotal_inventory()) * 100);
                    // pro is frozen over total inventory as a truncated whole percent: 37 of 120
                    // gives 30.83, so 30. With a total of 0, the float division yields Infinity or
                    // NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                    ValueAnimator animator = ValueAnimator.ofInt(0, pro);
                    // Animates the bar from 0 up to pro over half a second on every bind of the
                    // row.
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            holder.mProgressBar.setProgress((Integer) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                    holder.mProgerss.setText("已购" + pro + "%");
                    holder.mBotton.setEnabled(true);
                    // The item's own status picks between the order button with a countdown and
                    // the full state. The constructor type only led into this branch.
                    if (cuisine.getStatus() == 4) {
                        holder.mBotton.setText("立即下单");
                        holder.mBotton.setEnabled(true);
                        holder.mBotton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mListener != null) {
                                    mListener.onItemClick(cuisine.getGroup_id());
                                }
                            }
                        });
                        times = MeasureUtils.getCountDownTime(cuisine.getStart_time(), cuisine.getEnd_time());
                        holder.mCountDownTimer = new MyCountDownTimer(times, holder);
                        holder.mCountDownTimer.start();
                        countDownMap.put(holder.mHour.hashCode(), holder.mCountDownTimer);
                    } else {
                        //设置已拼满状态
                        holder.mBotton.setText("已拼满");
                        // No timer is started in this state, so the zeros stay as set.
                        holder.mBotton.setEnabled(false);
                        holder.mHour.setText("00");
                        holder.mMinutes.setText("00");
                        holder.mSecondes.setText("00");

                    }
                    //设置倒计时提示文字
                    holder.mEndOrStart.setText("距结束");
                    break;
            }
        } else if (getItemViewType(position) == TYPE_FOOTER) {//footer设置
            // The footer shows rv01, which calls onSearchMore, only when the list holds exactly
            // ViewPagerFragment.COUNTS items. It shows rv02 otherwise, including when the list is
            // null.
            if (mList != null && mList.size() == ViewPagerFragment.COUNTS) {
                holder.mRV01.setVisibility(View.VISIBLE);
                holder.mRV02.setVisibility(View.GONE);
                holder.mRV01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onSearchMore(v);
                        }
                    }
                });
            } else {
                holder.mRV01.setVisibility(View.GONE);
                holder.mRV02.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Steps the holder's hour, minute and second fields down by one second per tick, starting from
     * the given array. The base timer runs for times[0] milliseconds.
     */
    private class MyCountDownTimer extends CountDownTimer {
        private long[] times;
        private MyViewHolder mHolder;

        public MyCountDownTimer(long[] times, MyViewHolder holder) {
            // times[0] is the total length in milliseconds, and 1000 is the tick interval.
            super(times[0], 1000);
            this.times = times;
            this.mHolder = holder;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Borrows from the next higher field when seconds reach zero. For example, 1:00:00
            // becomes 0:59:59. When times[1] (days) borrows, hours reset to 23 and minutes and
            // seconds to 59.
            if (times[4] == 0) {
                if (times[3] != 0) {
                    times[4] = 59;
                    times[3] = times[3] - 1;
                } else if (times[2] != 0) {
                    times[4] = 59;
                    times[3] = 59;
                    times[2] = times[2] - 1;

                } else if (times[1] != 0) {
                    times[4] = 59;
                    times[1] = times[1] - 1;
                    times[2] = 23;
                    times[3] = 59;
                }
            } else {
                times[4] = times[4] - 1;
            }

            //显示 时 分 秒
            mHolder.mHour.setText(String.format("%02d", times[2]));
            mHolder.mMinutes.setText(String.format("%02d", times[3]));
            mHolder.mSecondes.setText(String.format("%02d", times[4]));
        }

        @Override
        public void onFinish() {
            // Forces the display to zero and disables the button once the time runs out.
            mHolder.mHour.setText("00");
            mHolder.mMinutes.setText("00");
            mHolder.mSecondes.setText("00");
            mHolder.mBotton.setEnabled(false);
        }
    }

    /**
     * Must be set before the footer's holder is created, since onCreateViewHolder and MyViewHolder
     * compare against this field.
     */
    public void setFooterView(View footerView) {
        this.mFooterView = footerView;
    }

    /**
     * Changes the item count by one, so the caller must notify the adapter afterwards.
     */
    public void setUseFooter(boolean useFooter) {
        this.useFooter = useFooter;
    }

    /**
     * One holder class serves both kinds of row. The constructor fills only the fields for its
     * kind, leaving the others null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        //footer显示
        private RelativeLayout mRV01;//满了显示
        private RelativeLayout mRV02;//没满显示

        private ImageView mImage;
        private TextView mTextView;
        private ProgressBar mProgressBar;
        private TextView mProgerss;
        private TextView mNowMoney;
        private Button mBotton;
        private TextView mEndOrStart;
        private TextView mHour;
        private TextView mMinutes;
        private TextView mSecondes;
        /**
         * The timer now writing into this holder, kept so the next bind can cancel it.
         */
        private CountDownTimer mCountDownTimer;
        private TextView mSubTitle;
        private TextView mHowMuch;
        private ConstraintLayout mConstraint;
        /**
         * Kept so Glide can take a Context from it when loading the image.
         */
        private ViewGroup parent;//获取context的

        public MyViewHolder(View view, ViewGroup parent) {
            super(view);
            this.parent = parent;
            // Identity comparison with mFooterView decides which set of views this holder looks
            // up.
            if (view == mFooterView) {
                //找控件赋值
                mRV01 = view.findViewById(R.id.rv01);
                mRV02 = view.findViewById(R.id.rv02);
            } else {
                //找控件赋值
                mConstraint = view.findViewById(R.id.constraint_Layout);
                mImage = view.findViewById(R.id.image);
                mTextView = view.findViewById(R.id.title);
                mProgressBar = view.findViewById(R.id.progressBar);
                mProgerss = view.findViewById(R.id.progress);
                mNowMoney = view.findViewById(R.id.moneynowTv);
                mBotton = view.findViewById(R.id.button);
                mEndOrStart = view.findViewById(R.id.endOrStart);
                mHour = view.findViewById(R.id.hour);
                mMinutes = view.findViewById(R.id.minut);
                mSubTitle = view.findViewById(R.id.weight);//副标题
                mHowMuch = view.findViewById(R.id.howmuch);
                mSecondes = view.findViewById(R.id.secondes);
            }
        }
    }


    public interface OnHomeClickListener {
        void onSearchMore(View view);

        void onWholeSelect(int group_id, String spic);

        public void onItemClick(int group_id);       //监听条目的点击处理
    }

}
