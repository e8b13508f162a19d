/*
 * Verifies an SMS validation code for a phone number. Depending on the integer "oper_type" extra,
 * it either moves on to a follow-up screen or submits a change-phone or bind-phone request
 * directly. processLogic reads the extras, chooses the code type sent to the server, starts a
 * 60-second resend countdown and registers the SMS monitor. onClick and onSmsReceive then send
 * requests through HttpRequestAdapter, and the results arrive as Messages in handleMsg, which
 * routes each ID to its result handler. The countdown timer, isModifyingPwd and newPwdStr are
 * shared between the click path and those handlers.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevan.base.ISmsHandler;
import com.garrevan.base.SmsMonitor;
import com.garrevan.base.define.ID;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.TextWatcherHelp;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.ClearEditText;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.util.EnumData;

public class RegConfirmActivity extends BaseActivity implements View.OnClickListener, ISmsHandler {
    /**
     * Read once in processLogic with a default of 1, then compared in processLogic, onClick,
     * toNext and onSmsReceive to choose the request and the next screen.
     */
    protected int operType;
    protected String phoneStr;
    
    /**
     * Chosen in processLogic from operType and passed with every send and check of a code, so a
     * resent code belongs to the same flow as the first one.
     */
    protected EnumData.ValCodeType valCodeType;
    protected EditText regConfirmEdit;
    
    /**
     * Created on the first start and reused after that; unregistered in onDestroy.
     */
    SmsMonitor smsMonitor = null;
    
    private TextView regConfirmTitleTxt;
    private Button doneBtn;
    private TextView confirmResendBtn;
    /**
     * Resend lockout. It is started in processLogic and on each resend, and cancelled when sending
     * fails or the activity is destroyed.
     */
    private TimeCount countDownTimer;
    
    private View setPwdLayout;
    private ClearEditText newPwdEdit;
    private ClearEditText confirmNewPwdEdit;
    /**
     * Set by checkIn from the trimmed password field; sent with bindPhone and hashed into the
     * cache by onModPwd on success.
     */
    protected String newPwdStr;
    
    /**
     * Set just before a bind request, so onModPwd reacts only to a result of a request made here;
     * cleared by the first result that arrives.
     */
    protected boolean isModifyingPwd = false;
    
    @Override
    protected void handleMsg(Message msg) {
        // Register and password-reset success both just close the screen; IDs not listed here fall
        // to handleOther, which does nothing in this class.
        switch (msg.what) {
        case ID.FIND_PWD_SUCCESS:
        case ID.USER_REG_SUCCESS:
            finish();
            break;
        case ID.GET_VALIDATE_CODE_FAIL:
            onGetValidateCode(msg, false);
            break;
        case ID.VALIDATE_CODE_SUCCESS:
            onValidateCode(msg, true);
            break;
        case ID.VALIDATE_CODE_FAIL:
            onValidateCode(msg, false);
            break;
        // Set-password results only take effect through the isModifyingPwd guard in onModPwd.
        case ID.BIND_PHONE_SET_PWD_SUCCESS:
            onModPwd(true);
            break;
        case ID.BIND_PHONE_SET_PWD_FAIL:
            onModPwd(false);
            break;
        // Binding and changing the phone share one handler, which picks its success toast from
        // operType.
        case ID.BIND_PHONE_SUCCESS:
        case ID.UPDATE_CHANGE_PHONE_SUCCESS:
            onChangePhone(msg, true);
            break;
        case ID.BIND_PHONE_FAIL:
        case ID.UPDATE_CHANGE_PHONE_FAIL:
            onChangePhone(msg, false);
            break;
        default:
            handleOther(msg);
            break;
        }
    }
    
    @Override
    protected void handleOther(Message msg) {
        
    }
    
    // 修改绑定手机回调
    protected void onChangePhone(Message msg, boolean isSuccess) {
        // On success the stored phone is updated to phoneStr before closing. On failure the screen
        // stays open, and the server text is toasted only when it is present.
        if (isSuccess) {
            closeDialog();
            // 4: bind phone
            if (this.operType == 4) {
                Util.showToast(R.string.tip_bind_phone_success);
            } else {
                Util.showToast(R.string.tip_change_phone_success);
            }
            UserManager.updatePhone(phoneStr);
            finish();
        } else {
            closeDialog();
            String errorInfo = (String) msg.obj;
            if (errorInfo != null) {
                Util.showToast(errorInfo);
            }
        }
    }
    
    protected void onValidateCode(Message msg, boolean isSuccess) {
        // Success passes the server's token from msg.obj on to toNext. Failure prefers the server
        // message and falls back to a generic invalid-code toast when there is none.
        if (isSuccess) {
            toNext((String) msg.obj);
        } else {
            String vcodeErrorInfo = (String) msg.obj;
            if (vcodeErrorInfo != null) {
                Util.showToast(vcodeErrorInfo);
            } else {
                Util.showToast(R.string.tip_valcode_error);
            }
        }
    }
    
    // 验证码接口回调
    protected void onGetValidateCode(Message msg, boolean isSuccess) {
        // Only failure needs handling: the countdown is cancelled and resend is re-enabled at
        // once, so the user need not wait out the 60 seconds.
        if (!isSuccess) {
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            confirmResendBtn.setText(R.string.resend);
            confirmResendBtn.setEnabled(true);
            String codeErrorInfo = (String) msg.obj;
            if (codeErrorInfo != null) {
                Util.showToast(codeErrorInfo);
            }
        }
    }
    
    /**
     * Drives the resend button: each tick shows the seconds left, and onFinish restores the resend
     * label and enables the button.
     */
    class TimeCount extends CountDownTimer {
        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        /**
         * Ticks once per second.
         */
        public TimeCount(long millisInFuture) {
            this(millisInFuture, 1000);
        }
        
        @Override
        public void onFinish() {
            confirmResendBtn.setText(R.string.resend);
            confirmResendBtn.setEnabled(true);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            String format = getString(R.string.tip_receive_valcode_need_time);
            // Whole seconds left, by integer division; for example, 42700 ms shows 42.
            confirmResendBtn.setText(String.format(format, millisUntilFinished / 1000));
        }
    }
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_reg_confirm);
    }
    
    @Override
    protected void findViewById() {
        super.findViewById();
        regConfirmEdit = (EditText) findViewById(R.id.reg_confirm_edit);
        regConfirmTitleTxt = (TextView) findViewById(R.id.reg_confirmtitle_txt);
        confirmResendBtn = (TextView) findViewById(R.id.confirm_resend_btn);
        doneBtn = (Button) findViewById(R.id.done);
        setPwdLayout = findViewById(R.id.set_pwd_layout);
        newPwdEdit = (ClearEditText) findViewById(R.id.pwd_edit);
        confirmNewPwdEdit = (ClearEditText) findViewById(R.id.re_pwd_edit);
    }
    
    @Override
    protected void setListener() {
        confirmResendBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        // One watcher serves all three fields; it works out which field to rewrite from focus.
        regConfirmEdit.addTextChangedListener(textWatcher);
        newPwdEdit.addTextChangedListener(textWatcher);
        confirmNewPwdEdit.addTextChangedListener(textWatcher);
    }
    
    @Override
    protected void processLogic() throws Exception {
        Intent intent = getIntent();
        
        phoneStr = intent.getStringExtra("mobilePhone");
        // A missing extra gives 1, which falls into the register branch below.
        operType = intent.getIntExtra("oper_type", 1);
        countDownTimer = new TimeCount(60000);
        
        // operType: 2 find password, 3 change phone, 4 bind phone, otherwise register
        if (operType == 4) {
            titleView.setText(R.string.bind_phone);
            newPwdEdit.setHint(R.string.login_pwd_hint);
            confirmNewPwdEdit.setHint(R.string.hint_input_pwd_ag);
        } else {
            titleView.setText(R.string.fill_check_code);
        }
        // The phone number is appended to the title only when one was passed.
        if (!TextUtils.isEmpty(phoneStr)) {
            regConfirmTitleTxt.setText(getResources().getString(R.string.check_code_has_send) + phoneStr);
        }
        // The resend button starts disabled with the countdown running, so no further code can be
        // requested for the first 60 seconds.
        if (countDownTimer != null) {
            confirmResendBtn.setEnabled(false);
            countDownTimer.start();
        }
        
        if (operType == 3) {
            doneBtn.setText(R.string.finish);
            valCodeType = EnumData.ValCodeType.VALCODE_CHANGE_PHONE;
        } else if (operType == 4) {
            doneBtn.setText(R.string.bind_now);
            valCodeType = EnumData.ValCodeType.VALCODE_BIND_PHONE;
            // Only the bind flow shows the password fields. The watcher checks
            // setPwdLayout.isShown(), so the other flows enable Done with just a code.
            setPwdLayout.setVisibility(View.VISIBLE);
        } else if (operType == 2) {
            valCodeType = EnumData.ValCodeType.VALCODE_RESET_PASSWORD;
        } else {
            valCodeType = EnumData.ValCodeType.VALCODE_REGIST;
        }
        // Listens for incoming SMS so the code can be filled in by onSmsReceive.
        startSmsMonitor();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_resend_btn) {
            doSendValCode();
        } else if (id == R.id.done) {
            // The network is checked first; with no connection the click stops here with a toast.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Util.showToast(context, R.string.tip_network_unavailable, Toast.LENGTH_SHORT);
                return;
            }
            String code = Util.getText(regConfirmEdit);
            // A null code from Util.getText stops the click and moves focus to the code field.
            if (code == null) {
                regConfirmEdit.requestFocus();
                Util.showToast(R.string.tip_input_valcode);
                return;
            }
            if (3 == operType) {
                // Change-phone sends the code straight away with the number, with no separate
                // checkValCode call.
                HttpRequestAdapter.modPhone(phoneStr, code);
                showDialog(getString(R.string.saving));
            } else if (4 == operType) {
                // Binding needs a new password that passes checkIn and a cached "wxLoginRandomPw"
                // value. Without the cached value, the bind is refused here with a failure toast
                // and no request is sent.
                if (checkIn()) {
                    String randomPwd = CacheManager.getString("wxLoginRandomPw", null);
                    if (randomPwd != null) {
                         // Set before the request so the later set-password result is acted on in
                         // onModPwd.
                         isModifyingPwd = true;
                         HttpRequestAdapter.bindPhone(phoneStr, Util.getText(regConfirmEdit), randomPwd, newPwdStr);
                         showDialog(getString(R.string.binding));
                    } else {
                         Util.showToast(R.string.tip_bind_phone_fail);
                    }
                }
            } else {
                // Register, reset and any other operType only check the code here; on success the
                // token continues in toNext.
                HttpRequestAdapter.checkValCode(phoneStr, code, EnumData.UserType.PHONE, valCodeType);
            }
        }
    }
    
    /**
     * Reset-password opens the find-password screen and registration opens the finish screen, each
     * given the phone and the token. operType 3 only shows a saving dialog and returns without
     * starting anything.
     */
    private void toNext(String token) {
        Intent intent;
        if (2 == operType) {
            intent = Actions.getIntent("app_find_pwd");
        } else if (3 == operType) {
            showDialog(getString(R.string.saving));
            return;
        } else {
            intent = Actions.getIntent("app_reg_finish");
        }
        intent.putExtra("mobilePhone", phoneStr);
        intent.putExtra("valCodeToken", token);
        startActivity(intent);
        // Finishing removes this screen, so going back from the next one does not return to code
        // entry.
        finish();
    }
    
    // 点击发送验证码
    private void doSendValCode() {
        // The countdown restarts only when a request is actually sent; an offline tap just shows a
        // toast.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
        } else {
            sendValCode(EnumData.UserType.PHONE);
            if (countDownTimer != null) {
                confirmResendBtn.setEnabled(false);
                countDownTimer.start();
            }
        }
    }
    
    /**
     * Protected and overridable; the only call in this class passes PHONE.
     */
    protected void sendValCode(EnumData.UserType userType) {
        HttpRequestAdapter.sendValCode(phoneStr, userType, valCodeType);
    }
    
    private void startSmsMonitor() {
        // Errors from creating or registering the monitor are printed and swallowed, so the screen
        // still works with a code typed by hand.
        try {
            if (smsMonitor == null) {
                smsMonitor = new SmsMonitor(this);
                smsMonitor.setISmsHandler(this);
            }
            smsMonitor.registerMonitor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void endSmsMonitor() {
        // Unregistration errors are swallowed too, so onDestroy still goes on to cancel the timer.
        try {
            if (smsMonitor != null) {
                smsMonitor.unregisterMonitor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onSmsReceive(String content) {
        final String smsCode = Util.parseValidateCode(content);
        // If no code is parsed from the SMS, the field is left as it is and only the cursor is
        // moved.
        if (smsCode != null) {
            regConfirmEdit.setText(smsCode);
            // Register and reset flows check the code automatically 2 seconds after filling it in;
            // bind and change-phone wait for a tap on Done.
            if (4 != operType && 3 != operType) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HttpRequestAdapter.checkValCode(phoneStr, smsCode, EnumData.UserType.PHONE, valCodeType);
                    }
                }, 2000);
            }
        }
        Util.setCursorPosition(regConfirmEdit);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        endSmsMonitor();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    
    /**
     * The success branch does not close the dialog. The cached "wxLoginRandomPw" is replaced by
     * the MD5 of the new password, so a later bind sends that value.
     */
    protected void onModPwd(boolean isSuccess) {
        // 如果是正在修改密码
        if (isModifyingPwd) {
            // 状态改变
            isModifyingPwd = false;
            if (isSuccess) {
                String RandomPwdStr = Util.md5(newPwdStr, 32);
                // 新密码md5存进缓存
                CacheManager.addCache(new String[] { "wxLoginRandomPw" }, new String[] { RandomPwdStr });
            } else {
                closeDialog();
                // 提示修改密码失败
                Util.showToast(R.string.tip_bind_phone_fail);
            }
        }
    }
    
    /**
     * Checks in this order: empty, shorter than R.integer.min_len_password, different from the
     * confirm field, then Util.checkPassWord. The first failure focuses the field at fault and
     * toasts, and true comes back only when all checks pass. newPwdStr is set even when a check
     * fails.
     */
    protected Boolean checkIn() {
        Boolean checkResult = false;
        newPwdStr = newPwdEdit.getText().toString().trim();
        String rePwdStr = confirmNewPwdEdit.getText().toString().trim();
        
        if ("".equals(newPwdStr)) {
            newPwdEdit.requestFocus();
            Util.showToast(R.string.app_password_notnull);
        } else if (newPwdStr.length() < getResources().getInteger(R.integer.min_len_password)) {
            newPwdEdit.requestFocus();
            Util.showToast(R.string.app_password_length);
        } else if (!newPwdStr.equals(rePwdStr)) {
            confirmNewPwdEdit.requestFocus();
            Util.showToast(R.string.error_password_2_input);
        } else if (!Util.checkPassWord(newPwdStr)) {
            newPwdEdit.requestFocus();
            Util.showToast(R.string.app_password_rule);
        } else {
            checkResult = true;
        }
        return checkResult;
    }
    
    /**
     * Filters the focused field with Util.stringFilter, using mode 3 for the code field and 1
     * otherwise. The text is rewritten only when filtering changed it, and the cursor is then
     * placed at the end.
     */
    private TextWatcherHelp textWatcher = new TextWatcherHelp() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s.toString())) {
                String str = Util.stringFilter(s.toString(), regConfirmEdit.hasFocus() ? 3 : 1);
                if (!s.toString().equals(str)) {
                    EditText et = null;
                    if (regConfirmEdit.hasFocus()) {
                        et = regConfirmEdit;
                    } else if (newPwdEdit.hasFocus()) {
                        et = newPwdEdit;
                    } else if (confirmNewPwdEdit.hasFocus()) {
                        et = confirmNewPwdEdit;
                    }
                    if (et != null) {
                        et.setText(str);
                        et.setSelection(str.length());
                    }
                }
            }
            // Done is enabled only with a non-empty code and, while the password layout is shown,
            // both password fields non-empty as well.
            if (!TextUtils.isEmpty(Util.getText(regConfirmEdit))) {
                if ((TextUtils.isEmpty(Util.getText(newPwdEdit)) || TextUtils.isEmpty(Util.getText(confirmNewPwdEdit)))
                        && setPwdLayout.isShown()) {
                    doneBtn.setEnabled(false);
                } else {
                    doneBtn.setEnabled(true);
                }
            } else {
                doneBtn.setEnabled(false);
            }
        }
    };
}
