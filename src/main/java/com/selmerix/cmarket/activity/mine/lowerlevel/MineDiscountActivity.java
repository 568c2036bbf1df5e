/*
 * Shows the user's available coupons in a vertical list. onCreate sets up the toolbar and
 * RecyclerView, then getDiscounts fetches coupon/available through BaseActivity.getList. getList
 * parses each entry into a Discount and calls back on the UI thread. The callback installs a
 * DiscountAdapter and shows the empty-state text when no coupons come back.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.adapter.DiscountAdapter;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.Discount;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.util.List;

/**
 * 我的优惠券
 */
public class MineDiscountActivity extends BaseActivity {

    /**
     * Path appended to the app API base; getList sends it with the stored token.
     */
    private final String API_DISCOUNT = "coupon/available";
    private RecyclerView mRecyclerView;
    private TextView mNoMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_discount);
        VectorBarTools.setToolStatusBarColor(this, findViewById(android.R.id.content), R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        Toolbar toolbar = findViewById(R.id.toolbar01);
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText("我的优惠券");
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNoMessages = findViewById(R.id.nomessages);
        // Runs after both views are found, because the callback writes to mRecyclerView and
        // mNoMessages.
        getDiscounts();
    }

    private void getDiscounts() {
        getList("https://api.shop.example/api/app/v1/" + API_DISCOUNT, Discount.class, new OnListListener<Discount>() {
            @Override
            public void onList(List<Discount> list) {
                // Each response installs a fresh adapter instead of updating an existing one.
                mRecyclerView.setAdapter(new DiscountAdapter(list, null, null));
                // Zero coupons shows the nomessages text over an empty list; one or more hides it.
                mNoMessages.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
