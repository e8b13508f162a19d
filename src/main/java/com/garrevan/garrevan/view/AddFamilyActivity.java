/*
 * Lets the user enter a relation name and an account, typed or picked from contacts, and look that
 * account up. The add button is enabled only while both fields hold text. Tapping it searches for
 * the account, and when the result arrives in handleMsg, AddFamily2Activity opens with the first
 * match. Picking a contact needs READ_CONTACTS; onActivityResult then fills the account field from
 * the picked contact's first phone number.
 */
package com.garrevan.garrevan.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.bean.SearchFamily;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;

import java.util.List;

public class AddFamilyActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private View btnAdd;
	private View btnContact;
	private EditText relationView;
	private EditText accountView;

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		// A null list is ignored, and an empty list means no user matched.
		case ID.MSG_SEARCH_FAMILY_SUCCESS:
			@SuppressWarnings("unchecked")
			List<SearchFamily> searchResult = (List<SearchFamily>) msg.obj;
			if (searchResult != null) {
				if (searchResult.size() > 0) {
					// Only the first match is used. If its uid equals the signed-in user's open
					// id, a toast is shown and nothing is launched.
					SearchFamily firstSearchF = searchResult.get(0);
					if (UserManager.user.getOpenId().equals(firstSearchF.getUid())) {
						Util.showToast(R.string.tip_cannot_add_self);
						break;
					}
					Intent it = Actions.getIntent("app_me_add_family2");
					// The relation typed here travels with the found user's id, nickname and
					// avatar to the confirm screen, which sends the actual add request.
					it.putExtra("relation", relationView.getText().toString());
					it.putExtra("fuid", firstSearchF.getUid());
					it.putExtra("nickName", firstSearchF.getNickname());
					it.putExtra("avatar", firstSearchF.getAvatar());
					it.putExtra("type", AddFamily2Activity.TYPE_ADD_FAMILY);
					startActivity(it);
				} else {
					Util.showToast(R.string.can_not_find_user);
				}
			}
			break;
		case ID.MSG_SEARCH_FAMILY_FAILED:
			Util.showToast((String) msg.obj);
			break;
		// Closes this screen when an add-success message is delivered to it.
		case ID.MSG_FAMILY_ADD_SUCCESS:
			finish();
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_family);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		btnAdd = findViewById(R.id.add_btn);
		btnContact = findViewById(R.id.btn_contact);
		relationView = (EditText) findViewById(R.id.relation_edit);
		accountView = (EditText) findViewById(R.id.account_edit);
	}

	@Override
	protected void setListener() {
		btnContact.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		// Both fields share one watcher, so an edit to either one re-checks whether the add button
		// may be enabled.
		relationView.addTextChangedListener(this);
		accountView.addTextChangedListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.add_family);
		String nickName = getIntent().getStringExtra("nickName");
		if (nickName != null) {
			relationView.setText(nickName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is read, and the picked contact's URI comes back in data.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver resolver = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			if (cursor.moveToFirst()) {
				String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// HAS_PHONE_NUMBER is read as a string, so only the exact value "1" triggers the
				// phone lookup.
				if ("1".equals(hasPhone)) {
					// Phone rows are filtered by a CONTACT_ID equal to the picked contact's _ID,
					// and only the first row is used.
					Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
					if (phones.moveToNext()) {
						String phoneNumber = phones.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// Setting the text fires the watcher, so the add button's state is
						// re-evaluated.
						accountView.setText(phoneNumber);
					}
					// This cursor comes from resolver.query and is closed here. The contact cursor
					// from managedQuery is left to the activity.
					phones.close();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_contact) {
			// Without the permission, this branch only asks for it and does not open the picker.
			if (PermissionUtil.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
				startActivityForResult(
						new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
			} else {
				PermissionUtil.requestPermission(this, Manifest.permission.READ_CONTACTS);
			}
		} else if (id == R.id.add_btn) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
			} else if (!MachtalkSDK.getMessageManager().isServerConnected()) {
				Util.showToast(R.string.tip_server_unconnect);
			} else {
				// Spaces are stripped before searching; for example, "12 34 56" becomes "123456".
				HttpRequestAdapter.searchFamily(accountView.getText().toString().replace(" ", ""));

			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both fields are checked through Util.getText, not just the one that changed, and the
		// parameter s is not used.
		if (!TextUtils.isEmpty(Util.getText(relationView)) && !TextUtils.isEmpty(Util.getText(accountView))) {
			btnAdd.setEnabled(true);
		} else {
			btnAdd.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
