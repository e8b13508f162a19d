/*
 * Guide screen that loops background music and cycles three guide slides until the enter button
 * opens the main screen. startAnimation zooms and fades the front image and fades the current text
 * in and out; when the image animation ends, onAnimationEnd swaps the images and the visible text,
 * then starts again, so the slides loop without end. The music starts in onStart, pauses in onStop
 * and is released in onDestroy. Back stops the SDK message service and kills the app process.
 */
package com.garrevan.garrevan.view;

import android.app.ActivityManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.ixritec.machtalk.MachtalkSDK;

/**
 * 新手引导页面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener,Animation.AnimationListener {

	private Button enterBtn;
	private TextView guideTxt,guideTxt1,guideTxt2,guideTxt3;
	private ImageView guideFront,guideBack;
	/**
	 * Counts finished slides; index%3 picks the next one: 0 gives slide 2, 1 gives slide 3, 2
	 * gives slide 1.
	 */
	private int index=0;
	private MediaPlayer mp;

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
			// All three login outcomes are handled alike: close the dialog and finish.
			case ID.LOGIN_SUCCESS:
		    case ID.LOGIN_FAIL:
			case ID.LOGIN_TIMEOUT:
					{
						closeDialog();
						finish();
					    break;
				     } 
				default:
			}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void findViewById() {
		enterBtn = (Button)findViewById(R.id.btn_enter);
		guideFront=(ImageView)findViewById(R.id.img_guide_front);
		guideBack=(ImageView)findViewById(R.id.img_guide_back);
		guideTxt1=(TextView)findViewById(R.id.txt_guide1);
		guideTxt2=(TextView)findViewById(R.id.txt_guide2);
		guideTxt3=(TextView)findViewById(R.id.txt_guide3);
		// Text 1 is the first one animated.
		guideTxt=guideTxt1;
	}

	@Override
	protected void setListener() {
		enterBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		//添加背景音乐，并循环播放
		mp = MediaPlayer.create(this, R.raw.guide);
		// Looping keeps the music playing until toMain or onDestroy stops it.
		mp.setLooping(true);
		
		//动画播放
		startAnimation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mp is still null if processLogic has not yet created it.
		if(mp != null) {
			mp.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mp != null) {
			mp.pause();
		}
	}

	private void startAnimation() {
		// new 一个动画集合
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(3000);// 设置时间
		scale.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(2000);
		alpha.setStartOffset(2000);
		alpha.setFillAfter(true);
		AnimationSet set = new AnimationSet(true); // true:使用相同的插补器
		set.setInterpolator(new LinearInterpolator());// 设置插补器
		set.addAnimation(scale);// 加入动画
		set.addAnimation(alpha);
		// Only the image set has a listener, so its 4000 ms timing drives the cycle.
		set.setAnimationListener(this);
		guideFront.startAnimation(set);
		
		AnimationSet txtSet = new AnimationSet(true); // true:使用相同的插补器
		// Text fades in over 0–1000 ms and fades out over 2000–3000 ms, so it is gone before the
		// image set ends.
		AlphaAnimation alpha1 = new AlphaAnimation(0.0f, 1.0f);
		alpha1.setDuration(1000);
		AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0.0f);
		alpha2.setDuration(1000);
		alpha2.setStartOffset(2000);
		txtSet.addAnimation(alpha1);
		txtSet.addAnimation(alpha2);
		txtSet.setFillAfter(true);
		guideTxt.startAnimation(txtSet);
	}

	@Override
	public void onClick(View v) {
		toMain();
	}
	
	private void toMain(){
		Intent mainIntent = Actions.getIntent("app_main");
		startActivity(mainIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		mp.stop();
		finish();
	}
	
	@Override
	public void onBackPressed() {
			MachtalkSDK.getMessageManager().stopService();
			stopApplication();
			finish();
	}
	/**
	 * 停止程序
	 */
	public void stopApplication() {
		String packName = getPackageName();
		ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(packName);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each branch puts the next slide's image behind the front one, so the fading front
		// reveals it.
		if(index%3==0){
			guideFront.setBackgroundResource(R.drawable.ic_guide_2);
			guideBack.setBackgroundResource(R.drawable.ic_guide_3);
			guideTxt1.setVisibility(View.GONE);
			guideTxt3.setVisibility(View.GONE);
			guideTxt2.setVisibility(View.VISIBLE);
			guideTxt=guideTxt2;
			startAnimation();
			index++;
		}else if(index%3==1){
			guideFront.setBackgroundResource(R.drawable.ic_guide_3);
			guideBack.setBackgroundResource(R.drawable.ic_guide_1);
			guideTxt1.setVisibility(View.GONE);
			guideTxt3.setVisibility(View.VISIBLE);
			guideTxt2.setVisibility(View.GONE);
			guideTxt=guideTxt3;
			startAnimation();
			index++;
		}else if(index%3==2){
			guideFront.setBackgroundResource(R.drawable.ic_guide_1);
			guideBack.setBackgroundResource(R.drawable.ic_guide_2);
			guideTxt1.setVisibility(View.VISIBLE);
			guideTxt3.setVisibility(View.GONE);
			guideTxt2.setVisibility(View.GONE);
			guideTxt=guideTxt1;
			startAnimation();
			index++;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing frees the player once the screen is gone.
		if(mp != null) {
			mp.stop();
			mp.release();
		}
	}

	@Override
	protected boolean isSupportImmersion() {
		return false;
	}
}
