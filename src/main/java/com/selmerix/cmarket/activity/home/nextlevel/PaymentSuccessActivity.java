/*
 * Shows a payment-success screen with two exits: back to the main activity, or on to the details
 * of one order. Callers build the launch intent with getIntent(context, order_no), which stores
 * the order number under KEY. onCreate reads it back, and a saved instance state overrides it;
 * onSaveInstanceState writes it again so the number survives the activity being recreated. The
 * back key and the toolbar up button both start the main activity instead of going back to the
 * previous screen.
 */
package com.selmerix.cmarket.activity.home.nextlevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.OrderDetailsActivity;
import com.selmerix.cmarket.tools.VectorBarTools;

/**
 * @Description:支付成功页面，通过传入order_no跳转过来
 */
public class PaymentSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used both as the intent extra name and as the saved-state key, so the two stay in step.
     */
    private static final String KEY = "PaymentSuccess";

    private TextView mBackHome;
    private TextView mShowDetail;

    /**
     * Stays null if the activity is started without the extra; it is passed on unchanged when
     * order details are opened.
     */
    private String order_no;

    /**
     * This static two-argument overload sits beside Activity's own no-argument getIntent(), which
     * onCreate still calls.
     */
    public static Intent getIntent(Context context,String order_no){
        Intent intent = new Intent(context,PaymentSuccessActivity.class);
        intent.putExtra(KEY,order_no);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_payment_success,null);
        setContentView(view);
        Intent intent = getIntent();
        if (intent!=null){
            order_no = intent.getStringExtra(KEY);
        }
        // On recreation the saved value replaces the intent value, which keeps what
        // onSaveInstanceState stored.
        if (savedInstanceState!=null){
            order_no = savedInstanceState.getString(KEY);
        }
        initView(view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY,order_no);
    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        Toolbar toolbar = findViewById(R.id.toolbar01);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        final TextView title = findViewById(R.id.toolbar01Title);
        title.setText("");
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just above, so the action bar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mBackHome = findViewById(R.id.backHome);
        mShowDetail = findViewById(R.id.showDetail);

        mBackHome.setOnClickListener(this);
        mShowDetail.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.backHome:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;

            case R.id.showDetail:
                intent = OrderDetailsActivity.setIntene(this, order_no,false);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        Intent intent =new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                // Items other than home fall through to the default handling, and its result is
                // returned.
                handle = super.onOptionsItemSelected(item);
                break;
        }

        return handle;
    }
}
