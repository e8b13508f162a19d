/*
 * Confirms one action on a found user, either adding them as family or sharing a device with them,
 * chosen by the type extra. processLogic copies the extras into fields and labels the screen. The
 * button click sends the matching HttpRequestAdapter request, and the outcome comes back as a
 * message to handleMsg. Success shows a toast and closes the screen; failure shows the error text
 * carried in msg.obj.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.UIHelper;
import com.ixritec.machtalk.MachtalkSDK;

public class AddFamily2Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are the values of the type extra. Any other value leaves the button label and title as
	 * the layout set them, and the button then sends nothing.
	 */
	public static final int TYPE_ADD_FAMILY = 1;
	public static final int TYPE_SHARE_DEVICE = 2;
	private TextView relationView;
	private TextView nickView;
	private ImageView headPhotoView;
	private TextView btnAdd;
	private int type;
	private String did;
	private String relation;
	private String fuid;

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.MSG_FAMILY_ADD_SUCCESS:
			// Requests a fresh family list before showing the toast and closing.
			HttpRequestAdapter.listFamily();
			Util.showLongToast(this, R.string.tip_family_requested);
			finish();
			break;
		case ID.MSG_FAMILY_ADD_FAILED:
			Util.showLongToast(this, (String) msg.obj);
			break;
		case ID.MSG_FAMILY_SHARE_DEVICE_SUCCESS:
			Util.showLongToast(this, R.string.tip_share_success);
			finish();
			break;
		case ID.MSG_FAMILY_SHARE_DEVICE_FAILED:
			Util.showLongToast(this, (String) msg.obj);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_family2);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		btnAdd = (TextView) findViewById(R.id.add_btn);
		relationView = (TextView) findViewById(R.id.relation_name);
		nickView = (TextView) findViewById(R.id.nick_name);
		headPhotoView = (ImageView) findViewById(R.id.head_photo);
	}

	@Override
	protected void setListener() {
		btnAdd.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		Intent it = getIntent();
		// type defaults to TYPE_ADD_FAMILY when the extra is missing.
		type = it.getIntExtra("type", 1);
		did = it.getStringExtra("did");
		String nickName = it.getStringExtra("nickName");
		relation = it.getStringExtra("relation");
		fuid = it.getStringExtra("fuid");
		String avatar = it.getStringExtra("avatar");
		// relation is kept in a field because addFamily sends it along with fuid. A null relation
		// is shown as empty text.
		relationView.setText(relation == null ? "" : relation);
		nickView.setText(nickName);
		if (type == TYPE_ADD_FAMILY) {
			btnAdd.setText(getString(R.string.add));
			titleView.setText(R.string.add_family);
		} else if (type == TYPE_SHARE_DEVICE) {
			btnAdd.setText(getString(R.string.share));
			// The title joins the device name and the share label. For example, a device named
			// Lamp gives Lamp followed by the share text.
			titleView.setText(it.getStringExtra("deviceName") + getString(R.string.share));
		}
		if (avatar != null) {
			UIHelper.setImgFromUrl(avatar, headPhotoView);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			finish();
		} else if (id == R.id.add_btn) {
			// A request is sent only when the network is up and the SDK's message server is
			// connected. Each failed check shows its own toast, and nothing is sent.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
			} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
			} else {
				if (type == TYPE_ADD_FAMILY) {
					HttpRequestAdapter.addFamily(fuid, relation);
				} else if (type == TYPE_SHARE_DEVICE) {
					HttpRequestAdapter.shareDevice2Family(fuid, did);
				}

			}
		}
	}
}
