/*
 * Edits the nickname: the field is filled from UserManager, filtered on each change, and the
 * finish button is enabled only while it holds text. Tapping finish sends a User carrying only the
 * nickname through modUser and remembers the value in sentNick. The UPDATE_USER_INFO reply in
 * handleMsg then either stores that value and closes the screen or shows the server's error.
 */
package com.garrevan.garrevan.view;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.ClearEditText;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.bean.export.User;

/**
 * User nick modified interface<br>
 * 
 */
public class NickActivity extends BaseActivity implements
View.OnClickListener, TextWatcher {

    private ClearEditText nickEdit;

    private View finishBtn;

    /**
     * The exact value sent, so edits made while waiting for the reply do not change what is
     * stored.
     */
    private String sentNick;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.UPDATE_USER_INFO_OK:
                onUpdateUserInfo(msg, true);
                break;
            case ID.UPDATE_USER_INFO_FAIL:
                onUpdateUserInfo(msg, false);
                break;

            default:
                break;
        }
    }

    /**
     * Desc：update user info
     */
    protected void onUpdateUserInfo(Message msg, boolean isSuccess) {
        // The nickname stored is the one sent with the request, not the current edit box text.
        // It is stored in UserManager, announced with 9013, and then the screen
        // closes.
        if (isSuccess) {
            UserManager.updateNickname(sentNick);
            BaseHandler.sendMsg(ID.PERSON_NICK_CHANGE);
            finish();
        } else {
            String errorInfo = (String) msg.obj;
            if (errorInfo != null) {
                Util.showToast(errorInfo);
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_nick);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        finishBtn = findViewById(R.id.nick_finish_btn);
        nickEdit = (ClearEditText) findViewById(R.id.nick_edit);
        // Prefills the current nickname, with the cursor placed by Util.setCursorPosition.
        if (UserManager.user.getNickname() != null) {
            nickEdit.setText(UserManager.user.getNickname());
            Util.setCursorPosition(nickEdit);
        }
        titleView.setText(R.string.my_nick);
    }

    @Override
    protected void setListener() {
        finishBtn.setOnClickListener(this);
        nickEdit.addTextChangedListener(this);
        nickEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event is consumed so it has no effect in the field; other editor
                // actions fall through.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nick_finish_btn) {
            // When offline, only a toast appears and nothing is sent.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Util.showToast(getString(R.string.tip_network_unavailable));
            } else {
                // A fresh User carries only the nickname, with its other fields left at their
                // defaults.
                User user = new User();
                sentNick = nickEdit.getText()
                        .toString().trim();
                user.setNickname(sentNick);
                HttpRequestAdapter.modUser(user);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // If Util.stringFilter changes the text, the field is rewritten and the cursor moves to
        // the end.
        String editStr = Util.getText(nickEdit);
        if (!TextUtils.isEmpty(editStr)) {
            String str = Util.stringFilter(s.toString(), 0);
            if (!s.toString().equals(str)) {
                nickEdit.setText(str);
                nickEdit.setSelection(str.length());
            }
        }
        // Checked after any filtering, so text the filter empties disables the button.
        if (!TextUtils.isEmpty(Util.getText(nickEdit))) {
            finishBtn.setEnabled(true);
        } else {
            finishBtn.setEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

}
