/*
 * Receives callbacks from the WeChat SDK, which starts this activity through an intent. It passes
 * that intent to IWXAPI.handleIntent, and the SDK then calls onReq or onResp. A successful login
 * authorization has its code sent out in a local broadcast with action "action_get_wx_code". Every
 * request and response ends with finish, so the activity shows only briefly.
 */
package com.ralbetra.shop.uat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralbetra.shop.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_xin);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        try {
            Intent intent = getIntent();
            // handleIntent parses the intent and calls back into onReq or onResp; an exception
            // here is only printed.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest delivery and
        // not the original launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Rebuilds an auth response from the intent extras. It forwards the code through a global
     * broadcast only when the state equals "wechat_login", and it finishes in every branch.
     */
    private void handleAuthResponse(Intent intent) {
        if (intent == null) {
            return;
        }
        SendAuth.Resp response = new SendAuth.Resp(intent.getExtras());
        if (response.errCode == BaseResp.ErrCode.ERR_OK) {
            final String code = response.code;
            final String state = response.state;
            if ("wechat_login".equals(state)) {
                Intent in = new Intent("action_get_wx_code");
                in.putExtra("wxCode", code);
                sendBroadcast(in);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Only unsupported and denied results show a toast; a cancel, a success or any other code
        // passes through silently.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT://不支持
                Toast.makeText(this, "发送被拒绝", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://认证被否决
                Toast.makeText(this, "发送被拒绝", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
            case BaseResp.ErrCode.ERR_OK://正确返回

                break;

        }
        // The type check comes before the cast, so only a SendAuth response is cast to read its
        // code.
        if(baseResp.errCode == BaseResp.ErrCode.ERR_OK&&baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH){

            final String code = ((SendAuth.Resp)baseResp).code;
            Intent in = new Intent("action_get_wx_code");
            in.putExtra("wxCode", code);
            // This is a local broadcast, so only receivers registered with LocalBroadcastManager
            // in this process get the code.
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }
        if(baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData =launchMiniProResp.extMsg;
            String openid = launchMiniProResp.openId;
            String eerstr = launchMiniProResp.errStr;

        }

        // Reached for every response type and result code, so the activity always closes after one
        // callback.
        finish();
    }
}
