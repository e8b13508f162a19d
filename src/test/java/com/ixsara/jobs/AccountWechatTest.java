package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.view.RegisterActivity;
import com.ixsara.host.AppHost;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answer to the login request reaches WXEntryActivity: the app logs in with it and the user binds a phone with a password. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountWechatTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void anAcceptedWeChatLoginLogsInAndBindsAPhone() throws Exception {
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

		// The user binds a new number: its code and a password of their own, entered twice.
		String uid = UserManager.user.getLoginName();
		Activity reg = host.current;
		((EditText) reg.findViewById(R.id.reg_phone_edit)).setText("13900000077");
		reg.findViewById(R.id.done_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		host.follow(2000);
		Activity confirm = host.current;
		assertEquals(4, confirm.getIntent().getIntExtra("oper_type", 0));
		((EditText) confirm.findViewById(R.id.reg_confirm_edit)).setText(host.cloud.validationCode("13900000077"));
		((EditText) confirm.findViewById(R.id.pwd_edit)).setText("abc123");
		((EditText) confirm.findViewById(R.id.re_pwd_edit)).setText("abc124");
		confirm.findViewById(R.id.done).performClick();
		assertEquals(host.app.getString(R.string.error_password_2_input), ShadowToast.getTextOfLatestToast());
		((EditText) confirm.findViewById(R.id.re_pwd_edit)).setText("abc123");
		confirm.findViewById(R.id.done).performClick();
		assertTrue(host.await(() -> confirm.isFinishing() && reg.isFinishing(), 10000));
		assertEquals(host.app.getString(R.string.tip_bind_phone_success), ShadowToast.getTextOfLatestToast());
		assertEquals("13900000077", new JSONObject(host.cloud.user(uid)).getString("telephone"));
		assertEquals("13900000077", UserManager.user.getTelephone());
	}
}
