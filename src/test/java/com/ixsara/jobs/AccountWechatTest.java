package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.view.RegisterActivity;
import com.ixsara.host.AppHost;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** WeChat's answer to the login request reaches WXEntryActivity: the app logs in with it and offers to bind a phone. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountWechatTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void anAcceptedWeChatLoginLogsInAndOffersToBindAPhone() throws Exception {
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		main.findViewById(R.id.nologin_txt).performClick();
		host.follow(1000);
		Activity login = host.current;

		// WeChat delivers the accepted authorization of LoginActivity.wxLogin's request, over the SDK's channel.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.code = "wxcode1";
		resp.state = "garrevan_wx_login";
		MMessageActV2.Args answer = new MMessageActV2.Args();
		answer.targetPkgName = AppHost.PACKAGE;
		answer.content = "weixin://sendresp";
		answer.bundle = new Bundle();
		resp.toBundle(answer.bundle);
		answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		assertTrue(MMessageActV2.send(host.app, answer));
		host.follow(3000);

		assertTrue(host.await(() -> login.isFinishing() && host.current instanceof RegisterActivity, 10000));
		assertEquals(4, host.current.getIntent().getIntExtra("oper_type", 0));
		assertTrue(AppHost.texts(host.current).contains(host.app.getString(R.string.jump_loding)));
		assertTrue(host.cloud.calls().stream().anyMatch(c -> c.contains("/weixin/accessToken") && c.contains("code=wxcode1")));
		assertTrue(host.cloud.online(UserManager.user.getLoginName()));
	}
}
