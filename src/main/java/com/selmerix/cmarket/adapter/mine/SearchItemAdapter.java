/*
 * Binds a list of Cuisine group-buy items to RecyclerView rows, showing the image, title, optional
 * subtitle, price and per-jin price. It then switches on the item's status to show one of three
 * states: a start countdown, a running end countdown with an animated purchased-percentage bar, or
 * a finished state. Each countdown is a MyCountDownTimer that ticks once a second and rewrites the
 * holder's hour, minute and second fields. Timers are kept on the holder, so a recycled row
 * cancels its old one, and in countDownMap, so cancelAllTimers can stop them all. Clicks and timer
 * ends go out through OnSearchItemClickListener.
 */
package com.selmerix.cmarket.adapter.mine;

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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.Cuisine;
import com.selmerix.cmarket.tools.MeasureUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.MyViewHolder> {

    private List<Cuisine> mLists;
    private OnSearchItemClickListener mListener;
    /**
     * Keyed by the hash code of a row's hour TextView, so each row view has at most one entry and
     * a new bind replaces the earlier timer; entries are replaced but never removed.
     */
    private SparseArray<CountDownTimer> countDownMap = new SparseArray<>();

    public SearchItemAdapter(List<Cuisine> lists, OnSearchItemClickListener listener) {
        this.mLists = lists;
        mListener = listener;
    }

    // 取消所有计时器
    public void cancelAllTimers() {
        // Timers are only cancelled here, not removed, so the map keeps its size afterwards.
        if (null != countDownMap) {
            int position;
            int length = countDownMap.size();
            for (position = 0; position < length; ++position) {
                CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(position));
                if (null != cdt) cdt.cancel();
            }
        }
    }

    public List<Cuisine> getLists() {
        return mLists;
    }

    /**
     * Only swaps the reference; the RecyclerView shows the new items only after the caller issues
     * a notify call.
     */
    public void setLists(List<Cuisine> lists) {
        mLists = lists;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list.
        return mLists.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new MyViewHolder(view, parent);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Cuisine c = mLists.get(position);
        Glide.with(holder.parent.getContext()).load("https://pic.market.example" + c.getSpic()).into(holder.mImageView);
        holder.mTitle.setText(c.getTitle());

        // 副标题
        if (TextUtils.isEmpty(c.getSubtitle())){
            holder.mSubTitle.setVisibility(View.GONE);
        }else {
            holder.mSubTitle.setVisibility(View.VISIBLE);
        }
        // The text is set even when the view is hidden, so an empty subtitle leaves the view gone
        // and its text empty.
        holder.mSubTitle.setText(c.getSubtitle());

        // 设置多少元每斤
        Pattern p = Pattern.compile("\\d+");
        // Takes the first run of digits in the first attr value. An empty attr list or a value
        // without a digit shows no price per jin.
        Matcher m = p.matcher(c.getAttr_value().isEmpty() ? "" : c.getAttr_value().get(0).getAttr_value());
        // The stored discount price is scaled by 0.01, e.g. 1990 becomes 19.90.
        double discount_price = (c.getDiscount_price()*0.01);
        if (m.find()) {
            String number = m.group();
            // Example: 19.90 with an attr value of "5kg" gives 19.90 * 0.5 / 5 = 1.99, shown with
            // two decimals and the per-jin suffix.
            String moneyPerJin = String.format("%.2f",  discount_price * 0.5/Integer.parseInt(number));
            holder.mHowMuch.setText(moneyPerJin+"元/斤");
        } else {
            holder.mHowMuch.setText("");
        }


        holder.mMoneyNowTv.setText(String.format("%.2f", discount_price));
        // The listener is rebuilt on each bind so it captures this row's Cuisine rather than the
        // one a recycled holder showed before.
        holder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener)
                    mListener.onWholeSelected(c.getGroup_id(), c.getSpic());
            }
        });
        // A recycled holder may still own a running timer from its previous item; without this
        // cancel, two timers would write to the same time fields.
        if (holder.mCountDownTimer != null) holder.mCountDownTimer.cancel();

        // Status 2 means not yet started and status 4 means running; every other value falls to
        // the finished branch.
        switch (c.getStatus()) {
            case 2: // 还未开始 即将开始
                holder.mBotton.setEnabled(false);
                holder.mBotton.setText("立即下单");
                holder.mEndOrStart.setText("距开始");
                holder.mProgressBar.setProgress(0);
                holder.mProgress.setText("已购0%");
                long[] times = MeasureUtils.getCountDownTime(c.getStart_time(), c.getStart_time());
                holder.mCountDownTimer = new MyCountDownTimer(times, holder);
                holder.mCountDownTimer.start();
                // Registering under the hour view's hash replaces whatever timer this row view
                // registered before.
                countDownMap.put(holder.mHour.hashCode(), holder.mCountDownTimer);
                break;

            case 4: // 进行中
                holder.mBotton.setEnabled(true);
                holder.mBotton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mListener)
                            mListener.onItemSearch(c.getGroup_id());
                    }
                });
                holder.mBotton.setText("立即下单");
                holder.mEndOrStart.setText("距结束");
                // Purchased share is truncated to a whole percent, e.g. 37 frozen of 120 total
                // gives 30.83 and then 30. A total of zero makes the float division NaN or
                // infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
                final int pro = (int) ((((float) c.getFreeze_inventory() / ((float)c.getTotal_inventory())) * 100));

                // Animates the bar from 0 up to the share over 500 ms, while the label shows the
                // final value at once.
                ValueAnimator animator = ValueAnimator.ofInt(0,pro);
                animator.setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        holder.mProgressBar.setProgress((Integer) animation.getAnimatedValue());
                    }
                });
                animator.start();
                holder.mProgress.setText("已购" + pro + "%");
                long[] times2 = MeasureUtils.getCountDownTime(c.getStart_time(), c.getEnd_time());
                holder.mCountDownTimer = new MyCountDownTimer(times2, holder);
                holder.mCountDownTimer.start();
                countDownMap.put(holder.mHour.hashCode(), holder.mCountDownTimer);
                break;

            // 已经结束的
            default:
                // No timer starts in this branch, and the earlier cancel keeps a recycled row's
                // old timer from overwriting these 00 digits.
                holder.mEndOrStart.setText("距结束");
                holder.mBotton.setText("已拼满");
                holder.mHour.setText("00");
                holder.mMinutes.setText("00");
                holder.mSeconds.setText("00");
                final int pros = (int) ((((float) c.getFreeze_inventory() / ((float)c.getTotal_inventory())) * 100));

                ValueAnimator animators = ValueAnimator.ofInt(0,pros);
                animators.setDuration(500);
                animators.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        holder.mProgressBar.setProgress((Integer) animation.getAnimatedValue());
                    }
                });
                animators.start();
                holder.mProgress.setText("已购" + pros + "%");
                holder.mBotton.setEnabled(false);

                break;
        }
    }

    /**
     * Runs for times[0] milliseconds, ticking every 1000 ms. It keeps its own day, hour, minute
     * and second counters in times[1] to times[4], changing the array it was given rather than
     * deriving them from millisUntilFinished.
     */
    private class MyCountDownTimer extends CountDownTimer {

        // 要操作的 holder和时间
        private long[] times;
        private MyViewHolder mHolder;

        // 需要传的参数，holder和时间差
        public MyCountDownTimer(long[] times, MyViewHolder holder) {
            super(times[0], 1000);
            this.times = times;
            this.mHolder = holder;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Borrows like an odometer: when seconds reach 0 it takes a minute, else an hour, else
            // a day, refilling the lower fields. Example: 0 days, 1 hour, 0 min, 0 s becomes
            // 00:59:59. With all fields at 0 nothing changes, and days are never displayed.
            if (times[4] == 0) {
                if (times[3] != 0) {
                    times[4] = 59;
                    --times[3];
                }else if (times[2] != 0) {
                    times[4] = 59;
                    times[3] = 59;
                    --times[2];
                }else if (times[1] != 0) {
                    times[4] = 59;
                    --times[1];
                    times[2] = 23;
                    times[3] = 59;
                }
            }else {
                --times[4];
            }
            mHolder.mHour.setText(String.format("%02d", times[2]));
            mHolder.mMinutes.setText(String.format("%02d", times[3]));
            mHolder.mSeconds.setText(String.format("%02d", times[4]));
        }

        @Override
        public void onFinish() {
            mHolder.mHour.setText("00");
            mHolder.mMinutes.setText("00");
            mHolder.mSeconds.setText("00");
            // Fires for each timer that runs out rather than being cancelled, so the listener may
            // be told once per finished row.
            if (null != mListener)
                mListener.onTimeFinished();
        }
    }

    /**
     * Caches the row's views, the parent for Glide's context, and the row's current timer so the
     * next bind can cancel it.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;
        private TextView mTitle;
        private ProgressBar mProgressBar;
        private TextView mProgress;
        private TextView mMoneyNowTv;
        private Button mBotton;
        private TextView mMinutes;
        private TextView mHour;
        private TextView mSeconds;
        private ConstraintLayout mConstraintLayout;
        private CountDownTimer mCountDownTimer;
        private TextView mEndOrStart;

        private ViewGroup parent;
        private TextView mSubTitle;
        private TextView mHowMuch;

        public MyViewHolder(View view, ViewGroup parent) {
            super(view);
            this.parent = parent;
            mConstraintLayout = view.findViewById(R.id.constraint_Layout);
            mImageView = view.findViewById(R.id.image);
            mTitle = view.findViewById(R.id.title);
            mProgressBar = view.findViewById(R.id.progressBar);
            mProgress = view.findViewById(R.id.progress);
            mMoneyNowTv = view.findViewById(R.id.moneynowTv);
            mBotton = view.findViewById(R.id.button);
            mMinutes = view.findViewById(R.id.minut);
            mHour = view.findViewById(R.id.hour);
            mEndOrStart = view.findViewById(R.id.endOrStart);
            mSubTitle = view.findViewById(R.id.weight);
            mHowMuch = view.findViewById(R.id.howmuch);
            mSeconds = view.findViewById(R.id.secondes);
        }
    }

    /**
     * onItemSearch comes from the order button of a running item, onWholeSelected from a tap on
     * the whole row, and onTimeFinished from any countdown reaching its end.
     */
    public interface OnSearchItemClickListener {
        void onItemSearch(int groupId);
        void onWholeSelected(int groupId, String spic);
        void onTimeFinished();
    }
}
