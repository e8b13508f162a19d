package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.LoginActivity;
import com.garrevan.garrevan.view.MyAccountActivity;
import com.ixsara.host.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen: nickname, gender, avatar, phone number and password. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountProfileTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theAccountIsEdited() throws Exception {
		host.cloud.account("13900000006", "secret1", "Tom");
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		Activity login = host.login("13900000006", "secret1");
		assertTrue(host.await(login::isFinishing, 10000));
		main.findViewById(R.id.me_login_txt).performClick();
		host.follow(1000);
		MyAccountActivity account = (MyAccountActivity) host.current;

		account.findViewById(R.id.account_nick_layout).performClick();
		host.follow(1000);
		((EditText) host.current.findViewById(R.id.nick_edit)).setText("Jerry");
		host.current.findViewById(R.id.nick_finish_btn).performClick();
		host.follow(1500);
		assertEquals("Jerry", user().getString("nickname"));

		account.findViewById(R.id.account_gender_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sex_female_layout).performClick();
		host.follow(1500);
		assertEquals("1", user().getString("sex"));
		assertEquals("Female", ((TextView) account.findViewById(R.id.account_gender_txt)).getText().toString());

		account.findViewById(R.id.account_icon_layout).performClick();
		ListView album = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		album.performItemClick(album.getChildAt(1), 1, 1);
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
		Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3FA9F5);
		try (FileOutputStream out = new FileOutputStream(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(host.await(() -> !user().optString("avatar").isEmpty(), 5000));
		host.follow(1500);
		assertTrue(((ImageView) main.findViewById(R.id.me_login_img)).getDrawable() instanceof BitmapDrawable);

		account.findViewById(R.id.account_phone_layout).performClick();
		host.follow(1000);
		((EditText) host.current.findViewById(R.id.reg_phone_edit)).setText("13900000066");
		host.current.findViewById(R.id.done_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		host.follow(1500);
		((EditText) host.current.findViewById(R.id.reg_confirm_edit)).setText(host.cloud.validationCode("13900000066"));
		host.current.findViewById(R.id.done).performClick();
		host.follow(1500);
		assertEquals("Phone number changed", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000066", user().getString("telephone"));

		account.findViewById(R.id.account_pwd_layout).performClick();
		host.follow(1000);
		Activity pwd = host.current;
		password(pwd, "secret9", "new456");
		assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
		password(pwd, "secret1", "new456");
		host.follow(2000);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class, host.current.getClass());
		login = login(host.current, "13900000066", "new456");
		assertTrue(host.await(login::isFinishing, 10000));
	}

	private JSONObject user() {
		try {
			return new JSONObject(host.cloud.user("13900000006") != null ? host.cloud.user("13900000006") : host.cloud.user("13900000066"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Activity login(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_name_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	private void password(Activity pwd, String old, String password) {
		((EditText) pwd.findViewById(R.id.old_pwd_edit)).setText(old);
		((EditText) pwd.findViewById(R.id.new_pwd_edit)).setText(password);
		((EditText) pwd.findViewById(R.id.re_new_pwd_edit)).setText(password);
		pwd.findViewById(R.id.pwd_finish_btn).performClick();
	}
}
