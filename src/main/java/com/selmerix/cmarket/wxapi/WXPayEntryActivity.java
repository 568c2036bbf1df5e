/*
 * Receives WeChat Pay results. The SDK object, created with the stored app id, parses the
 * launching intent and calls onResp. For pay responses only, onResp sends the error code in a
 * local broadcast for WeiXinReceiver; it then closes the activity for any response.
 */
package com.selmerix.cmarket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.selmerix.cmarket.receiver.WeiXinReceiver;
import com.selmerix.cmarket.tools.LocalStroage;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，结果通过本地广播交给 WeiXinReceiver
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, LocalStroage.getLocalWeixinAPPID(this));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the running activity receives a new result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(WeiXinReceiver.FILTER_ACTION);
            intent.putExtra(WeiXinReceiver.KEY, resp.errCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Runs for every response type, so the activity does not stay open after handling a
        // response.
        finish();
    }
}
