/*
 * Collects a name for a new device group, then creates the group on the server and opens device
 * selection for it. The text watcher filters what is typed and enables the add button only when
 * the field has text. selectDevices sends the add request behind a progress dialog. The
 * ADD_DEVICE_GROUP_SUCCESS or _FAIL reply reaches onAddGroup through handleMsg.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.ClearEditText;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.ixritec.machtalk.bean.export.Group;

public class EditGroupNameActivity extends BaseActivity implements TextWatcher {

    protected ClearEditText groupNameEditText;
    private Button addGroupBtn;

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.ADD_DEVICE_GROUP_SUCCESS:
                onAddGroup(msg, true);
                break;
            case ID.ADD_DEVICE_GROUP_FAIL:
                onAddGroup(msg, false);
                break;
        }
    }

    /**
     * On success, msg.obj is the new group's Integer id; it is passed on with isAddGroup=true to
     * the device selection screen, and this screen closes.
     */
    protected void onAddGroup(Message msg, boolean isSuccess) {
        if (isSuccess) {
            closeDialog();
            Intent intent = Actions.getIntent("app_select_device");
            intent.putExtra("isAddGroup", true);
            Integer groupId = (Integer) msg.obj;
            intent.putExtra("groupId", groupId);
            startActivity(intent);
            finish();
        } else {
            closeDialog();
            Util.showToast((String) msg.obj);
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.edit_group_name);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        groupNameEditText = (ClearEditText) findViewById(R.id.group_name);
        addGroupBtn = (Button) findViewById(R.id.add_group_btn);
    }

    @Override
    protected void setListener() {
        groupNameEditText.addTextChangedListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        titleView.setText(R.string.create_new_group);
    }

    /**
     * Needs a network connection, or a toast is shown and no request is sent. The group sent holds
     * only the name typed in the field.
     */
    public void selectDevices(View view) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }
        showDialog(getString(R.string.operating), 30, false);
        Group group = new Group();
        group.setName(groupNameEditText.getText().toString());
        HttpRequestAdapter.addGroup(group);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Input is filtered only while the field has focus, which is when the user is typing.
        if (groupNameEditText.hasFocus() && !TextUtils.isEmpty(s.toString())) {
            String str = Util.stringFilter(s.toString(), 0);
            if (!s.toString().equals(str)) {
                // setText runs this watcher again, but the text is then already filtered and
                // equals its own filtered form, so the nested call changes nothing and the
                // recursion stops.
                groupNameEditText.setText(str);
                // 设置新光标所在的位置
                groupNameEditText.setSelection(str.length());
            }

        }
        // The button state follows the text after filtering, so input that is filtered down to
        // nothing leaves it disabled.
        if (!TextUtils.isEmpty(Util.getText(groupNameEditText))) {
            addGroupBtn.setEnabled(true);
        } else {
            addGroupBtn.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void back(View v) {
        onBackPressed();
    }
}
