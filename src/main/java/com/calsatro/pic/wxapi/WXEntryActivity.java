/*
 * Receives WeChat's answer to a login request. onCreate and onNewIntent pass the intent to the
 * registered API, which calls back onResp. A successful SendAuth answer starts the code login on a
 * background thread, and the screen closes whatever the answer.
 */
package com.calsatro.pic.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.util.WechatLogin;
import app.wechat.ids.WeChatAppIds;
import b.c.a.threading.BackgroundTask;

import com.calsatro.pic.RepairBaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat's callback for the login (SendAuth) answer: logs in with the code, then closes. */
public class WXEntryActivity extends RepairBaseActivity implements IWXAPIEventHandler {

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this,
                WeChatAppIds.getAppId(10));
        wxApi.registerApp(WeChatAppIds.getAppId(10));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXEntryActivity", "errCode = " + resp.errCode);
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            final SendAuth.Resp authResp = (SendAuth.Resp) resp;
            BackgroundTask.submit(new Runnable() {
                @Override
                public void run() {
                    // The application context is used because the activity closes right away and
                    // the task can outlast it.
                    WechatLogin.loginWithWechatCode(getApplicationContext(), authResp.code, authResp.state);
                }
            });
        }
        // Closing runs for every answer, including cancelled or failed ones, so the screen doesn't
        // stay open.
        closeActivity();
    }
}
