/*
 * Base FragmentActivity that fixes the order of setup steps for its subclasses and links them to
 * the BaseHandler broadcast list. onCreate applies window options, stores this activity in the
 * static context fields and registers handler. It then runs loadViewLayout, the immersion bar,
 * ButterKnife binding, findViewById, setListener and processLogic in that order. handler finishes
 * the activity on logout, kick-out or a progress message from the current device, shows a one-time
 * toast for the IR timer-task count, and passes everything else to handleRootMsg. onDestroy
 * unregisters handler so broadcasts stop reaching a destroyed activity.
 */
package com.garrevan.base.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.R;
import com.garrevan.base.define.ID;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONObject;

public class RootActivity extends FragmentActivity {
    protected static String TAG = RootActivity.class.getSimpleName();
    /**
     * Static, so it holds the most recently created RootActivity for every subclass.
     */
    protected static Context context = null;
    public LayoutInflater inflater;
    protected CloudDialog dialog = null;
    protected CloudDialog infoDialog = null;
    protected Bundle savedInstanceState;

    public CloudDialog getDialog() {
        return dialog;
    }

    /**
     * Each call stores a new progress dialog in dialog, and that is the one closeDialog and
     * onDestroy dismiss.
     */
    public void showDialog(String msg) {
        dialog = DialogUtil.getProcessDialog(this);
        dialog.setTitle(msg);
        dialog.show();
    }

    /**
     * duration goes to setShowTime, the number of one-second ticks after which a timed CloudDialog
     * closes itself; for example 10 closes it about 10 seconds after show.
     */
    public void showDialog(String msg, int duration, boolean canclieable) {
        dialog = DialogUtil.getProcessDialog(this);
        dialog.setTitle(msg);
        dialog.setShowTime(duration);
        dialog.setCancelable(canclieable);
        dialog.show();
    }

    public void closeDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // setTheme must run before super.onCreate for the theme to apply to the window.
        if (Build.BRAND.equalsIgnoreCase("meizu")) {
            setTheme(R.style.AppThemeActivityChangeNoAnimation);
        }
        super.onCreate(savedInstanceState);
        if (Global.needHideNav) {
            WindowManager.LayoutParams params = getWindow()
                    .getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().setAttributes(params);
            // requestWindowFeature has to be called before any content view is set, which is why
            // this step comes before initView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        this.savedInstanceState = savedInstanceState;
        context = this;
        Global.context = this;
        inflater = LayoutInflater.from(this);
        // Registering before initView means a broadcast sent during processLogic already finds
        // this activity in the list.
        addSelf();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global.context follows the activity in front, which may not be the one created last.
        Global.context = this;
    }


    /**
     * ButterKnife.bind runs after loadViewLayout so any layout set there is in place when views
     * are bound. An exception from processLogic is logged and does not stop onCreate.
     */
    private void initView() {
        loadViewLayout();
        if (isSupportImmersion()) {//判断是否开启沉浸式效果
            initImmersionBar();
        }
        ButterKnife.bind(this);
        findViewById();
        setListener();
        try {
            processLogic();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "processLogic()出现了异常 " + e.getMessage());
        }
    }

    protected ImmersionBar mImmersionBar;

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    protected boolean isSupportImmersion() {
        return Global.sSupportImmersion;
    }

    protected void handleRootMsg(Message msg) {
    }

    /**
     * The activity is created on the main thread, so this handler uses the main Looper. Returning
     * true marks a message as handled, so Handler.handleMessage is not called afterwards.
     */
    protected BaseHandler handler = new BaseHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ID.USER_LOGOUT || msg.what == ID.USER_KICK_OUT) {
                closeDialog();
                exit();
                return true;
            } else if (msg.what == ID.MSG_MODULE_PROGRESS) {
                // msg.obj must be this Message type or the cast throws. Only a message whose
                // sender equals Global.curDid finishes the activity; any other falls through to
                // handleRootMsg.
                com.ixritec.machtalk.bean.Message s = (com.ixritec.machtalk.bean.Message) msg.obj;
                if (s != null && Global.curDid != null && Global.curDid.equals(s.getFrom())) {
                    closeDialog();
                    exit();
                    return true;
                }
            } else if (msg.what == ID.MSG_IR_GET_TIMER_TASK_COUNT_SUCCESS) {
                // The static flag allows this toast once per process, even across activities, and
                // an obj that isn't a String still marks it as shown.
                if (IRDeviceGlobal.sIsRemoveTimerTaskTipShown) {
                    return true;
                } else {
                    IRDeviceGlobal.sIsRemoveTimerTaskTipShown = true;
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        String curDeviceName = (String) obj;
                        if (curDeviceName != null) {
                            Util.showToast(Util.getString(R.string.ir_tip_remove_timer_tasks, curDeviceName));
                        }
                        return true;
                    } else {
                        return true;
                    }
                }
            }
            handleRootMsg(msg);
            return true;
        }
    });

    protected void loadViewLayout() {
    }

    protected void findViewById() {
    }

    protected void setListener() {
    }

    protected void processLogic() throws Exception {
    }

    protected void addSelf() {
        handler.addSelf(handler);
    }

    /**
     * Clears queued messages and leaves the list, so BaseHandler.sendMsg no longer posts to this
     * activity.
     */
    protected void removeSelf() {
        handler.removeCallbacksAndMessages(null);
        handler.removeSelf(handler);
    }

    public void exit() {
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard on leaving, using the window token of the focused view.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
        removeSelf();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A String is shown as it is, and a JSONObject is mapped from its code field through Errors.
     * Any other type, a null lookup result or an exception shows nothing.
     */
    protected void showErrorMsg(Object obj) {
        try {
            String errorStr = null;
            if (obj != null) {
                if (obj instanceof String) {
                    errorStr = (String) obj;
                } else if (obj instanceof JSONObject) {
                    JSONObject jobj = (JSONObject) obj;
                    errorStr = Errors.instance().getError(jobj.optString("code", null));
                }
                if (errorStr != null) {
                    Log.i(TAG, "showErrorMsg");
                    Util.showToast(errorStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
