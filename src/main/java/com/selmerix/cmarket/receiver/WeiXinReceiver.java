/*
 * Reacts to a payment-result broadcast whose int extra under KEY carries the result code.
 * setOrder_no must be called before the broadcast arrives, since onReceive reads the stored order
 * number. Code 0 reports success to the pay/success endpoint with the stored token and opens the
 * success screen. Any other code, including a missing extra, opens that order's details.
 */
package com.selmerix.cmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmerix.cmarket.activity.home.nextlevel.PaymentSuccessActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.OrderDetailsActivity;
import com.selmerix.cmarket.bean.Order;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LocalStroage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinReceiver extends BroadcastReceiver {

    public static final String KEY = "WeiXin";
    /**
     * Action string this receiver is meant to be registered for.
     */
    public static final String FILTER_ACTION = "com.selmerix.cmarket.receiver.WEIXIN_BROADCAST";

    private String order_no;

    public WeiXinReceiver() {
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing extra yields -1 and takes the non-success branch.
        int errcode = intent.getIntExtra(KEY, -1);
        if (errcode == 0) {
            //成功付款
            try {
                String realPath = "https://api.market.example/api/cht/app/v1/pay/success";
                JSONObject requestJSON = new JSONObject();

                requestJSON.put("order_no",order_no);

                String token = LocalStroage.getLocalToken(context);
                // The failure callback does nothing, and on a response only the body is closed to
                // release the connection; the result is not inspected.
                DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.close();
                    }
                });
            }catch (JSONException e){
                e.getMessage();
            }

            // Started right after the request call rather than from its callback, so the success
            // screen opens whether or not the server call succeeds.
            Intent intens = PaymentSuccessActivity.getIntent(context, order_no);
            intens.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intens);
        }else {

            Order order = new Order();
            order.setOrder_no(order_no);

            // NEW_TASK is needed for the same reason as above: the receiver's context is not an
            // activity.
            Intent intens = OrderDetailsActivity.setIntene(context, order_no, false);
            intens.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intens);
        }


    }
}
