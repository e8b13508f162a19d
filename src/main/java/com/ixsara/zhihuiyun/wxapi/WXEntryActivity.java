package com.ixsara.zhihuiyun.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.garrevan.base.define.AppConfig;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to the login that LoginActivity.wxLogin asks for: the code of an accepted
 * authorization is traded for the access token (reply 1041, on which LoginActivity logs in).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			HttpRequestAdapter.getWXLoginAccessToken(AppConfig.WX_APP_ID, ((SendAuth.Resp) resp).code);
		}
	}
}
