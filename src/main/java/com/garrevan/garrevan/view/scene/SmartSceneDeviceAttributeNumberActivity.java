/*
 * Lets the user enter a numeric value for one device attribute of a scene and, in condition mode,
 * pick one of three options, then returns the result to the calling screen. processLogic reads the
 * attribute's id, name, bounds, previous value and option from the launching intent and restores
 * the UI from them. Each option tap or text edit reruns setButtonStatus to enable or dim the
 * confirm button. Confirm checks the input's format and range, then returns aid, value, opt and
 * valueName with RESULT_OK. The field opt is shared by the restore code, the option buttons and
 * the returned result.
 */
package com.garrevan.garrevan.view.scene;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备属性场景值设置
 */
public class SmartSceneDeviceAttributeNumberActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Defaults to true when the intent omits the flag; in action mode (false) the option row is
     * hidden and only non-empty text is needed to confirm.
     */
    private boolean mIsConditionOrAction = true;// true:条件，false:动作

    private TextView titleView;//标题
    private TextView confirmTv;//确定按钮
    private String name;// 当前设备名称

    /**
     * 上一个界面传过来的参数 start
     **/
    private int aid;// 当前属性ID
    private String aidName;// 属性ID对应的名称
    /**
     * Bounds arrive as longs and default to 0 when missing, so with both absent only an input
     * equal to 0 passes the range check in onClick.
     */
    private long max;// 数值最大值
    private long min;// 数值最小值
    private String value;// 属性当前属性值
    private boolean isSelected = false;// 该属性是否选中过了
    /**
     * Holds 3, 4 or 5 once an option is chosen (opt_tv2, opt_tv1 and opt_tv3 respectively); it is
     * 0 when the intent does not supply it, and 0 keeps confirm dimmed in condition mode.
     */
    private int opt;
    /**
     * 上一个界面传过来的参数 end
     **/
    private TextView optTv1;
    private TextView optTv2;
    private TextView optTv3;
    private TextView nameTv;
    private EditText valueEdit;  // 输入的文本参数
    private View settingLayout;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.LOCATION_SCENE_DATA_REFRESH:
                // If the Integer payload differs from the refresh id the screen closes. If it
                // equals the id, the message is consumed here. Any other message falls through to
                // the parent handler.
                if (msg.obj instanceof Integer) {
                    if ((Integer) msg.obj != msg.what) {
                        finish();
                    } else {
                        // 消息来源与当前消息相同时不交给父类处理
                        return;
                    }
                }
                break;
        }
        super.handleMsg(msg);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_smart_scene_device_attribute_number);
    }

    @Override
    protected void findViewById() {
        titleView = (TextView) findViewById(R.id.title);
        confirmTv = (TextView) findViewById(R.id.btn_fun_text);// 设置标题栏右边文字，确定、删除、进入
        optTv1 = (TextView) findViewById(R.id.opt_tv1);
        optTv2 = (TextView) findViewById(R.id.opt_tv2);
        optTv3 = (TextView) findViewById(R.id.opt_tv3);
        valueEdit = (EditText) findViewById(R.id.value_et);
        nameTv = (TextView) findViewById(R.id.name_tv);
        settingLayout = findViewById(R.id.setting_layout);
    }

    @Override
    protected void setListener() {
        confirmTv.setOnClickListener(this);
        optTv1.setOnClickListener(this);
        optTv2.setOnClickListener(this);
        optTv3.setOnClickListener(this);
        valueEdit.addTextChangedListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        mIsConditionOrAction = getIntent().getBooleanExtra("isConditionOrAction",
                mIsConditionOrAction);// 是否是条件

        name = getIntent().getStringExtra("name");// 'ZigBee环境传感器',
        aid = getIntent().getIntExtra("aid", 0);// '100',
        aidName = getIntent().getStringExtra("aidName");// '温度值',
        max = getIntent().getLongExtra("max", 0);// '1000',
        min = getIntent().getLongExtra("min", 0);// '0',
        value = getIntent().getStringExtra("value");// '100',
        isSelected = getIntent().getBooleanExtra("isSelected", isSelected);
        opt = getIntent().getIntExtra("opt", 0);

        titleView.setText(name);
        confirmTv.setText(R.string.confirm);
        confirmTv.setVisibility(View.VISIBLE);
        // The hint shows the allowed range, e.g. min 0 and max 1000 give "(0~1000)" after the
        // prompt text.
        valueEdit.setHint(getResources().getString(R.string.please_input) + "("
                + min + "~" + max + ")");

        nameTv.setText(aidName);
        // A previously chosen attribute starts with confirm enabled, its saved option highlighted
        // and its old value prefilled; a new one starts with confirm dimmed and an empty field.
        if (isSelected) {
            confirmTv.setEnabled(true);
            confirmTv.setTextColor(getResources()
                    .getColor(R.color.white));
            if (mIsConditionOrAction) {
                settingLayout.setVisibility(View.VISIBLE);
                // Resets all three buttons to the unselected look before highlighting the one
                // matching opt; an opt outside 3 to 5 leaves none highlighted.
                clearSettingLayout();
                switch (opt) {
                    case 3:
                        optTv2.setTextColor(getResources().getColor(R.color.white));
                        optTv2.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
                        break;
                    case 4:
                        optTv1.setTextColor(getResources().getColor(R.color.white));
                        optTv1.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
                        break;
                    case 5:
                        optTv3.setTextColor(getResources().getColor(R.color.white));
                        optTv3.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
                        break;
                    default:
                        break;
                }
            } else {
                settingLayout.setVisibility(View.GONE);
            }
            valueEdit.setText(value);
            // Puts the cursor after the prefilled text.
            valueEdit.setSelection(valueEdit.getText().length());
        } else {
            confirmTv.setEnabled(false);
            confirmTv.setTextColor(getResources().getColor(
                    R.color.white_dim));
            if (mIsConditionOrAction) {
                settingLayout.setVisibility(View.VISIBLE);
            } else {
                settingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 恢复选中前的状态
     */
    private void clearSettingLayout() {
        // Called before each highlight so that at most one option looks selected.
        optTv1.setTextColor(getResources().getColor(R.color.c9));
        optTv2.setTextColor(getResources().getColor(R.color.c9));
        optTv3.setTextColor(getResources().getColor(R.color.c9));
        optTv1.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
        optTv2.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
        optTv3.setBackgroundResource(R.drawable.smart_scene_btn_while_selector);
    }


    /**
     * Recomputes the confirm button from the mode, opt and text. It only checks that text is
     * present and leaves the format and range checks to onClick.
     */
    private void setButtonStatus() {
        if (mIsConditionOrAction) {
            if ((opt == 3 || opt == 4 || opt == 5)
                    && !TextUtils.isEmpty(valueEdit.getText().toString())) {
                confirmTv.setEnabled(true);
                confirmTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                confirmTv.setEnabled(false);
                confirmTv.setTextColor(getResources().getColor(R.color.white_dim));
            }
        } else {
            if (!TextUtils.isEmpty(valueEdit.getText().toString())) {
                confirmTv.setEnabled(true);
                confirmTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                confirmTv.setEnabled(false);
                confirmTv.setTextColor(getResources().getColor(R.color.white_dim));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_fun_text) {// 确定
            String input = valueEdit.getText().toString();
            // Accepts a whole number without leading zeros (or a lone 0), with at most two decimal
            // places and no sign: "12.34" and "0.5" match, while "012", "1.234" and "-3" do not.
            Pattern pattern = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
            Matcher matcher = pattern.matcher(input);
            // The pattern lets "5." through because it allows zero digits after the point, so the
            // endsWith check rejects it separately.
            if (!matcher.matches() || input.endsWith(".")) {
                Util.showToast(Util.getString(R.string.smart_scene_number_hint,
                        min, max));
                return;
            }
            double valueDouble = Double.valueOf(input);
            // Compares as doubles, so with min 0 and max 1000, "1000" passes and "1000.01" is
            // rejected with the same hint toast.
            if (valueDouble < (double) min ||
                    valueDouble > (double) max) {
                Util.showToast(Util.getString(R.string.smart_scene_number_hint,
                        min, max));
                return;
            }
            // The validated text, not the parsed double, is stored and returned, so "7.50" goes
            // back as "7.50".
            value = input;

            Intent intent = new Intent();
            intent.putExtra("aid", aid);// 当前属性ID
            intent.putExtra("value", value); // 当前属性值
            intent.putExtra("opt", opt);// 当前操作符
            intent.putExtra("valueName", aidName);// 当前文本
            // The result is set before finish so the calling screen receives these extras with
            // RESULT_OK.
            this.setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.opt_tv1) {
            // Each option button clears the others, highlights itself, stores its code in opt and
            // re-evaluates confirm; opt_tv1 maps to 4 and opt_tv2 to 3.
            clearSettingLayout();
            optTv1.setTextColor(getResources().getColor(R.color.white));
            optTv1.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
            opt = 4;
            setButtonStatus();
        } else if (id == R.id.opt_tv2) {
            clearSettingLayout();
            optTv2.setTextColor(getResources().getColor(R.color.white));
            optTv2.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
            opt = 3;
            setButtonStatus();
        } else if (id == R.id.opt_tv3) {
            clearSettingLayout();
            optTv3.setTextColor(getResources().getColor(R.color.white));
            optTv3.setBackgroundResource(R.drawable.smart_scene_btn_blue_selector);
            opt = 5;
            setButtonStatus();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Runs on every text change, so confirm is enabled as soon as the field is non-empty (and
        // an option is set in condition mode) and dims again when the field is cleared.
        setButtonStatus();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
