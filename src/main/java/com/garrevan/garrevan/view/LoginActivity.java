/*
 * Signs a user in, either with a phone number and hashed password or through WeChat OAuth, by
 * passing a User to Adapter.login. Results come back as messages in handleMsg: success closes the
 * screen, and any failure clears the login-in-progress flag and shows the error text. Text
 * watching keeps the login button enabled only while both fields have text, and the Enter key on
 * the password field starts a login too. Keyboard state callbacks toggle a top view and the status
 * bar font colour.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.LinearLayoutView;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.Adapter;
import com.garrevan.garrevan.util.MonitorKeyBorad;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.bean.export.WXAccessTokenInfo;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.TYPE;
import com.ixritec.machtalk.util.export.Constant;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, View.OnKeyListener,LinearLayoutView.KeyBordStateListener{

    // UI references.
    protected EditText telephoneEdit;
    protected EditText loginPwdEdit;
    protected View loginBtn;
    protected TextView findPwdTxt;
    protected View regBtn;
    private LinearLayoutView resizeLayout;
    /**
     * Set when a login is sent and cleared only on failure. It stops the Enter key from starting a
     * second login while one is pending.
     */
    protected boolean isLoging = false;
    private String telephone;
    private String password;
    private View hideView;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.LOGIN_SUCCESS:
                onLogin(msg, true);
                break;
            case ID.LOGIN_FAIL:
            case ID.LOGIN_AUTH_ERROR:
            case ID.LOGIN_TIMEOUT:
                // Every password-login failure also clears the password held by the SDK's service
                // handler, when that handler exists.
                if (MachtalkSDKGlobal.serviceHandler != null) {
                    MachtalkSDKGlobal.serviceHandler.updatePassword("");
                }
                onLogin(msg, false);
                break;
            case ID.WX_AUTH_SUCCESS:
                // Any other object type is ignored, leaving the screen as it was with no feedback.
                if(msg.obj instanceof WXAccessTokenInfo){
                    WXAccessTokenInfo info = (WXAccessTokenInfo) msg.obj;
                    // For WeChat, the openid becomes the login name and the hash of the access
                    // token becomes the password. The user type is set to WEIXIN so the server can
                    // tell it apart from a phone login.
                    String md5Str = Util.md5(info.getAccessToken(),32);
                    User user = new User(info.getOpenid(),md5Str);
                    user.setType(Constant.USER_LOGIN_TYPE.WEIXIN);
                    Adapter.login(this,TYPE.LOGIN_FROM_LOGIN,user);
                }
                break;
            case ID.WX_AUTH_FAIL:
            case ID.WX_AUTH_CANCEL:
            case ID.WX_AUTH_DENIED:
                // Auth failures reuse the failure path, so msg.obj must be a String or null for
                // the cast in onLogin.
                onLogin(msg, false);
                break;
        }
    }

    protected void onLogin(Message msg, boolean isSuccess) {

        if (isSuccess) {
            closeDialog();
            finish();
        } else {
            // Clearing the flag lets the Enter key start a login again.
            isLoging = false;
            closeDialog();
            String err = (String) msg.obj;
            if (err != null) {
                Util.showToast(err);
            }
        }
    }


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_login);
        MonitorKeyBorad.assistActivity(this);
    }

    @Override
    protected void findViewById() {
        telephoneEdit = (EditText) findViewById(R.id.login_name_edit);
        loginPwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
        loginBtn = findViewById(R.id.login_btn);
        findPwdTxt = (TextView) findViewById(R.id.find_pwd_txt);
        regBtn = findViewById(R.id.register_btn);
        resizeLayout = (LinearLayoutView)findViewById(R.id.login_layout);
        hideView = (View)findViewById(R.id.top);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pre-fills the phone field only when it is empty, the stored user is a normal
        // (non-WeChat) login, and a login name exists. UserManager.user must be non-null here.
        if (TextUtils.isEmpty(telephoneEdit.getText().toString())
                && Constant.USER_LOGIN_TYPE.NORMAL == UserManager.user.getType()
                && null != UserManager.user.getLoginName()) {
            telephoneEdit.setText(UserManager.user.getLoginName());
            Util.setCursorPosition(telephoneEdit);
            loginPwdEdit.setFocusable(true);
        }
    }

    @Override
    protected void setListener() {

        loginBtn.setOnClickListener(this);
        regBtn.setOnClickListener(this);
        findPwdTxt.setOnClickListener(this);
        //添加TextChange监听
        telephoneEdit.addTextChangedListener(this);
        loginPwdEdit.addTextChangedListener(this);

        //添加键盘监听
        loginPwdEdit.setOnKeyListener(this);
        resizeLayout.setKeyBordStateListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        Util.setCursorPosition(telephoneEdit);
        Util.setCursorPosition(loginPwdEdit);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            attemptLogin();
        } else if (id == R.id.find_pwd_txt) {
            // Password recovery reuses the register screen, with oper_type 2. Finishing means back
            // from there will not return to this screen.
            Intent pwdIntent = Actions.getIntent("app_register");
            pwdIntent.putExtra("oper_type",2);
            startActivity(pwdIntent);
            finish();
        } else if (id == R.id.register_btn) {
            toRegister();
        }
    }


    protected void attemptLogin() {
        // Without a network it returns before isLoging is set, so nothing is left locked.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }

        // Missing error-text or product-catalog files on the SD card start their downloads first.
        // The login call does not wait for them to finish.
        if(!FileUtil.sdcardFileExist("", Errors.ERROR_FILE_NAME)){
            Log.e(TAG, "Error file doesn't exist, need download.");
            Errors.instance().initErrors(AppConfig.APP_ID);
        }
        if(!FileUtil.sdcardFileExist("", AppConfig.CATALOG_ID+".zip")) {
            Log.e(TAG, "Product file doesn't exist, need download.");
            ProductCatalog.instance().initCatalog(AppConfig.CATALOG_ID);
        }
        isLoging = true;
        // Reset errors.
        telephoneEdit.setError(null);
        loginPwdEdit.setError(null);

        // Store values at the time of the login attempt.
        telephone = telephoneEdit.getText().toString();
        password = loginPwdEdit.getText().toString();

        // Only the Util.md5 hash of the password is sent, never the typed text.
        Adapter.login(this, TYPE.LOGIN_FROM_LOGIN, new User(telephone, Util.md5(password,32)));
    }



    private void toRegister() {
        Intent mainIntent = Actions.getIntent("app_register");
        startActivity(mainIntent);
        finish();
    }

    public void wxLogin(View v) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID);
        if(!api.isWXAppInstalled()){
            Util.showToast(R.string.share_noinstall_weixin);
        }else{
            // Asks the installed WeChat app for an authorization with user-info scope. The result
            // is expected to come back through the WX_AUTH_* messages.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "garrevan_wx_login";
            api.sendReq(req);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Filters the password only while its field has focus. Setting the filtered text fires
        // this method again, but then the text already matches, so it does not loop. The cursor is
        // moved to the end after the rewrite.
        if (loginPwdEdit.hasFocus() && !TextUtils.isEmpty(s.toString())) {
            String str = Util.stringFilter(s.toString(), 1);
            if (!s.toString().equals(str)) {
                loginPwdEdit.setText(str);
                loginPwdEdit.setSelection(str.length());
            }
        }
        if (!TextUtils.isEmpty(Util.getText(telephoneEdit))
                && !TextUtils.isEmpty(Util.getText(loginPwdEdit))) {
            loginBtn.setEnabled(true);
        } else {
            loginBtn.setEnabled(false);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter can arrive as both key-down and key-up. After the first one starts a login,
        // isLoging blocks the second. Returning false still lets the field handle the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // 监听到按下的是回车键
            if (!isLoging&&!TextUtils.isEmpty(Util.getText(telephoneEdit))&&!TextUtils.isEmpty(Util.getText(loginPwdEdit))) {
                attemptLogin();
            }
        }

        return false;
    }

    @Override
    public void stateChange(int state) {
        // State 0 shows the top view with light status bar text, and state 1 hides it with dark
        // text. Any other value changes nothing.
        switch (state){
            case 0:
                hideView.setVisibility(View.VISIBLE);
                if(mImmersionBar!=null){
                    mImmersionBar.statusBarDarkFont(false).init();
                }
                break;
            case 1:
                hideView.setVisibility(View.GONE);
                if(mImmersionBar!=null){
                    mImmersionBar.statusBarDarkFont(true).init();
                }
                break;
        }

    }
    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }


    @Override
    public void back(View v) {
        Log.e("LoginActivity","back");
        // 0 is Activity.RESULT_CANCELED, so the caller sees the login as cancelled.
        setResult(0);
        finish();
    }
}
