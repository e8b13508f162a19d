/*
 * Shows today's step count and a daily step target. The target is kept in CacheManager under
 * SP_KEY_STEP_TARGET with a default of "7000". Devices without a step detector get a not-supported
 * panel and no target editor. On resume the screen rereads both values, and a confirmed edit saves
 * the new target and broadcasts STEP_TARGET_CHANGED when it differs.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.ID;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Pedometer;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;

public class MeHealthActivity extends BaseActivity {
    public static final String SP_KEY_STEP_TARGET = "_targetSteps_";
	private TextView stepProgress;
    private TextView targetSteps;
    private RelativeLayout stepContainer;
    private LinearLayout notSupportSensor;
    private View targetContainer;
    /**
     * Refreshed from the database on resume and after each target save.
     */
    private int  nowStep;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_health);
    }

    @Override
    protected void findViewById() {
        stepProgress = findViewById(R.id.today_steps);
        targetSteps = findViewById(R.id.target_steps);
        stepContainer = findViewById(R.id.step_container);
        notSupportSensor = findViewById(R.id.not_support_ll);

        targetContainer = findViewById(R.id.set_target_step);
    }

    @Override
    protected void processLogic() throws Exception {
		// With no step detector the target row is hidden too, so no target can be set.
		Pedometer pedometer = new Pedometer(this);
        if (!pedometer.hasStepDetector()) {
            stepContainer.setVisibility(View.GONE);
            notSupportSensor.setVisibility(View.VISIBLE);    

            targetContainer.setVisibility(View.GONE);        
        } else {
            stepContainer.setVisibility(View.VISIBLE);
            notSupportSensor.setVisibility(View.GONE);

        }
    }

	/**
	 * Opens a numeric dialog prefilled with the stored target. Six digits allow up to 999999, so
	 * the range check in perform is still needed.
	 */
	public void processClick(View v) {
		if (v.getId() == R.id.set_target_step) {
            final String targetStep = CacheManager.getString(SP_KEY_STEP_TARGET, "7000");
            final CloudDialog.NormalDialog editStepDialog = new CloudDialog.NormalDialog(this, true);
            editStepDialog.setTitle(R.string.dialog_title);
            final EditText edit = editStepDialog.getEdit();
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit.setText(targetStep);
            editStepDialog.setEditMaxLength(6);
            editStepDialog.setPositiveButton(R.string.confirm, new CloudDialog.DialogCallback() {
                @Override
                @SuppressLint({ "StringFormatInvalid", "StringFormatMatches" })
                public void perform() {
                    String steps = edit.getText().toString();
                    int step;
                    try {
                        // Empty or unparsable text becomes 0, which the range check below rejects.
                        step = Integer.valueOf(steps);
                    } catch (NumberFormatException e) {
                        step = 0;
                    }
                    // Only targets from 1 to 500000 are saved.
                    if (step > 500000 || step <= 0) {
                        //目标步数必须在0至500000步之间!
                         Util.showToast(MeHealthActivity.this,R.string.step_range);
                    } else {
                        CacheManager.addCache(new String[]{SP_KEY_STEP_TARGET}, new String[]{String.valueOf(step)});
                    	targetSteps.setText(getString(R.string.step, step));
                        nowStep = DBUtil.instance().getTodayStep();
                        // The new raw text is compared with the old stored string. With "7000"
                        // stored, entering "8000" sends the message and re-entering "7000" does
                        // not.
                        if (!steps.equals(targetStep)) {
                             BaseHandler.sendMsg(ID.STEP_TARGET_CHANGED);
                        }
                    }
                }
            });
            editStepDialog.show();
		}
	}

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onResume() {
        super.onResume();

        String targetStep = CacheManager.getString(SP_KEY_STEP_TARGET, "7000");
        nowStep = DBUtil.instance().getTodayStep();
        stepProgress.setText(String.valueOf(nowStep));
        targetSteps.setText(getString(R.string.step, targetStep));
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }
}
