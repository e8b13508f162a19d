/*
 * Shows a paged, step-by-step device guide and then hands off to a bind flow. processLogic reads
 * the intent extras and resolves a display name, then loadDesc requests the guide; the answer
 * comes back as a message to handleMsg. handleMsg only accepts the result family that matches
 * deviceConfigType. On success, one page is inflated per guide step, and each picture comes from
 * the "AddPic" cache or is requested and filled in later by LOAD_IMG_OK or LOAD_IMG_FAIL. resetUI
 * switches between the loading, failure and pager layouts, and toBind starts the next screen.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WifiUtil;
import com.garrevan.baseapp.R;
import com.garrevan.bean.DeviceGuideInfo;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.AnimatorUtil;
import com.ixritec.machtalk.bean.export.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device guide
 *
 */
@SuppressLint("UseSparseArrays")
public class AddGuideActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private TextView titleView;
	private ViewPager viewPager;
	private Button nextStepBtn;
	/**
	 * Shown by resetUI on the failure layout, so the user can go on to binding without a guide.
	 */
	private Button nextStipBtn2;
	private LinearLayout linearLayout;
	
	private MyPagerAdapter vpAdapter;
	/**
	 * One inflated page per guide step, in step order; MyPagerAdapter holds this same list, so
	 * pages added here appear after notifyDataSetChanged.
	 */
	private ArrayList<View> views;
	/**
	 * Picture paths in page order, appended as pages are built.
	 */
	private ArrayList<String> urls;
	/**
	 * Maps a page position to its cached file name; a present key means loading has ended (an
	 * empty name after a failure), and instantiateItem uses containsKey to choose between the
	 * picture and the wait bar.
	 */
	private Map<Integer, String> imgMap;

	/**
	 * Scratch reference reused by handleMsg and instantiateItem; it holds whichever page picture
	 * was touched last.
	 */
	private ImageView image;
	/**
	 * Indicator dots, one per step, built only when there is more than one page.
	 */
	private ImageView[] points;
	private WifiUtil wifiUtil;
	
	/**
	 * Stays null until a successful guide result arrives; resetUI and onPageScrolled read null as
	 * "no guide yet".
	 */
	private List<DeviceGuideInfo> deviceGuideInfoList = null;
	/**
	 * From the oper_type extra, default 1: 1 shows the AP mode link, 2 requests guide type 2, and
	 * 3 and 4 pass deviceId to the bind step and let unbind or reset notices close this screen.
	 */
	private int operType;
	protected String model;
	/**
	 * From the configType extra, default 1: 1 accepts DEVICE_INTRO results and 2 accepts
	 * DEVICE_AP_INTRO results, and 2 also sends toBind to the app_ap_bind_device action.
	 */
	private int deviceConfigType;
	private String deviceTypeName;
	private String deviceId;
	/**
	 * True while a guide request is outstanding; resetUI uses it to pick the spinner over the
	 * failure layout.
	 */
	private boolean isLoading = false;
	/**
	 * Remembered from loadDesc so that only a user-triggered retry shows the failure text as a
	 * toast.
	 */
	private boolean needShowToast = false;
	private View loadingLayout;
	private View loadFailLayout;
	private View exceptionLayout;
	private View viewPagerLayout;
	private TextView updateWiFiTipView;
	private TextView updateWiFiTipView2;
	private TextView deviceTypeTitle;
	
	/**
	 * Position of the focused dot; setCurDot swaps drawables between this and the new position.
	 */
	private int currentIndex;
	
	
	private ImageView failImg;

	protected TextView apModeText;
	
	public static final String KEY_FROM_GUIDE = "from_guide";
	
	/**
	 * Receives messages passed on by BaseActivity.handleRootMsg and dispatches on msg.what.
	 */
	@Override
	@SuppressLint("InflateParams")
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.DEVICE_INTRO_SUCCESS:
			// Both guide flavours use this activity, so a result for the other config type is
			// dropped.
			if(1 == deviceConfigType){
				onGetDeviceIntroSuccess(msg);
	        }
			break;
		case ID.LOAD_IMG_OK:
			if(!views.isEmpty())
	        {
				// msg.obj carries "position" and "fileName"; the name is stored before the bounds
				// check, so a page built later still finds it through instantiateItem.
				JSONObject jn = (JSONObject)msg.obj;
	        	try {
	        		int position = jn.getInt("position");
					Log.i(TAG, "图片" + position + "加载完成.");
					imgMap.put(position, jn.getString("fileName"));
					if(position >= 0 && position < views.size()){
						View v = views.get(position);
						image = (ImageView) v.findViewById(R.id.desc_pic);
						image.setVisibility(View.VISIBLE);
						v.findViewById(R.id.wait_bar).setVisibility(View.GONE);
						image.setImageBitmap(FileUtil.loadImgBitmap("AddPic", imgMap.get(position)));
					}
	        	} catch (JSONException e) {
					Log.e(TAG, "服务器返回信息格式不正确，解析设备引导信息失败");
					e.printStackTrace();
				}
	        }
			break;
		case ID.LOAD_IMG_FAIL:
			Log.e(TAG, "请求图片无响应." + msg.obj);
			if(!views.isEmpty())
	        {
				JSONObject jn = (JSONObject)msg.obj;
	        	try {
	        		int position = jn.getInt("position");
					Log.i(TAG, "图片" + position + "加载完成.");
					// An empty name still marks the position as finished, so instantiateItem hides
					// the wait bar; the visible page shows a plain color.
					imgMap.put(position, "");
					if(position >= 0 && position < views.size()){
						View v = views.get(position);
						image = (ImageView) v.findViewById(R.id.desc_pic);
						image.setVisibility(View.VISIBLE);
						v.findViewById(R.id.wait_bar).setVisibility(View.GONE);
						image.setImageResource(R.color.cd);
					}
				} catch (JSONException e) {
					Log.e(TAG, "服务器返回信息格式不正确，解析设备引导信息失败");
					e.printStackTrace();
				}
	        }
			break;
		case ID.DEVICE_INTRO_FAIL:
			if(1 == deviceConfigType){
				onGetDeviceIntroFail(msg);
	        }
			break;
		// Each of these messages closes the guide.
		case ID.MSG_DEVICE_WIFI_UPDATE:
		{
			finish();
			break;
		}
		case ID.DEVICE_AP_INTRO_SUCCESS:
			if(2 == deviceConfigType){
				onGetDeviceIntroSuccess(msg);
	        }
			break;
		case ID.DEVICE_AP_INTRO_FAIL:
			if(2 == deviceConfigType){
				onGetDeviceIntroFail(msg);
	        }
			break;
		case ID.MSG_NOTIFY:
		{
			// Looks up the notice by id and closes only when this screen edits an existing device
			// (operType 3 or 4) and the notice is "unbind" or "reset" for that same deviceId.
			if(msg.obj instanceof String){
				String msgId = (String)msg.obj;
				Msg msgInfo = DataUtil.getMsgWithId(msgId);
			 	if (deviceId == null || msgInfo == null) {
					return;
				}
				if ((operType==4 || operType==3) && deviceId.equals(msgInfo.getDeviceId())) {
					if("unbind".equals(msgInfo.getOfficialId()) || "reset".equals(msgInfo.getOfficialId())){
						Log.i(TAG, "device has been deleted,finish");
		            	finish();
					}
				}
			}
			break;
		}
		case ID.MSG_DEVICE_BIND_SUCCESS:
		{
			finish();
			break;
		}
		case ID.MSG_CHECK_DEVICE_EXIST:{
			finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sorts in place by ascending getIndex, so pages follow step order whatever order the list
	 * arrived in; Collections.sort is stable, so equal indexes keep their order, and comparing
	 * instead of subtracting cannot overflow.
	 */
	private void sortJsonArrayByIndex(List<DeviceGuideInfo> guideInfoList2) {
		Collections.sort(guideInfoList2,new Comparator<DeviceGuideInfo>(){
			@Override
			public int compare(DeviceGuideInfo o1, DeviceGuideInfo o2) {
				int index1 = o1.getIndex();
				int index2 = o2.getIndex();

				if(index1 < index2){
					return -1;
				}else if(index1 > index2){
					return 1;
				}else {
					return 0;					
				}
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_guide);
		// Needed later by toBind to check whether Wi-Fi is on.
		wifiUtil = new WifiUtil(this);
	}

	@Override
	protected void findViewById() {
		// Sets the static log tag inherited from BaseActivity to this class name.
		TAG = AddGuideActivity.class.getSimpleName();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleView = (TextView) findViewById(R.id.title);
		deviceTypeTitle = (TextView) findViewById(R.id.title_device_type);
		nextStipBtn2 = (Button) findViewById(R.id.next_step_btn2);
		linearLayout = (LinearLayout) findViewById(R.id.ll);
		loadFailLayout = findViewById(R.id.loading_fail);
		loadingLayout = findViewById(R.id.loading_progress);
		exceptionLayout = findViewById(R.id.exception_layout);
		viewPagerLayout = findViewById(R.id.view_pager_layout);
		updateWiFiTipView = (TextView) findViewById(R.id.update_wifi_tip_tx);
		updateWiFiTipView2 = (TextView) findViewById(R.id.update_wifi_tip_tx2);
		failImg = (ImageView) findViewById(R.id.fail_img);
		apModeText = (TextView) findViewById(R.id.btn_fun_text);
	}

	@Override
	protected void setListener() {
		loadFailLayout.setOnClickListener(this);
		nextStipBtn2.setOnClickListener(this);
		apModeText.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.title_activity_addDevice);
		failImg.setImageResource(R.drawable.icon_face_data);
		// Created before loadDesc because the asynchronous result handler appends to these
		// collections.
		views = new ArrayList<View>();
		urls = new ArrayList<String>();
		imgMap = new HashMap<Integer, String>();
		model = getIntent().getStringExtra("device_model");
		operType = getIntent().getIntExtra("oper_type", 1);
		deviceConfigType = getIntent().getIntExtra("configType", 1);
		deviceTypeName = getIntent().getStringExtra("device_model_name");
		deviceId = getIntent().getStringExtra("deviceId");
		
		// A six-character model is looked up as a category code, and any other model as a model;
		// the name stays empty when no category is found.
		if(TextUtils.isEmpty(deviceTypeName) && model != null){
			Category cate;
			if(model.length() == 6){
				cate = ProductCatalog.instance().getCategoryByCode(model);
			}else{
				cate = ProductCatalog.instance().getCategoryByModel(model);
			}
			if(cate != null){
				deviceTypeName = cate.getName();
			}
		}
		// Left blank until onGetDeviceIntroSuccess fills in the device name.
		deviceTypeTitle.setText("");
		apModeText.setText(R.string.AP_mode);
		// INVISIBLE rather than GONE keeps the link's space in the layout.
		if(operType != 1){
			apModeText.setVisibility(View.INVISIBLE);
		}else{
			apModeText.setVisibility(View.VISIBLE);
		}

		if(operType == 2){
			titleView.setText(R.string.me_ap_add);
		}else if(operType == 3){
			titleView.setText(R.string.menu_update_wifi);
			updateWiFiTipView.setVisibility(View.VISIBLE);
			updateWiFiTipView2.setVisibility(View.VISIBLE);
		}else if (operType==4) {
			titleView.setText(R.string.start_reset);
		}
		
		// The first load shows no toast; the adapter is then built over the still-empty views
		// list, and resetUI shows the spinner, or the failure layout when there is no network.
		loadDesc(false);
		
		vpAdapter = new MyPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
		resetUI();
	}
	
	/**
	 * Without a network it posts DEVICE_INTRO_FAIL, so the normal failure path runs; otherwise it
	 * requests guide type 1, or type 2 when operType is 2, and sets isLoading.
	 */
	private void loadDesc(boolean needShowToast){
		this.needShowToast = needShowToast;
		if(!NetworkUtil.isNetworkAvailable(this)){
			if(needShowToast){
				Util.showToast(R.string.tip_network_unavailable);
			}
			BaseHandler.sendMsg(ID.DEVICE_INTRO_FAIL);
		}else {
			int type = 1;
			if(operType == 2){
				type = 2;
			}
			HttpRequestAdapter.getDeviceGuideInfo(model, type);
			isLoading = true;
		}
	}

	/**
	 * Each dot gets its index as a tag, which onClick uses to tell dots apart from the other
	 * clickable views; dots after the first get a 10px left margin, and dot 0 starts focused.
	 */
	private void initPoint() {
		points = new ImageView[deviceGuideInfoList.size()];

		for (int i = 0; i < deviceGuideInfoList.size(); i++) {
			points[i] = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i != 0)
				layoutParams.setMargins(10, 0, 0, 0);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			points[i].setLayoutParams(layoutParams);
			points[i].setImageResource(R.drawable.page_indicator);
			points[i].setOnClickListener(this);
			points[i].setTag(i);
			linearLayout.addView(points[i]);
		}
		currentIndex = 0;
		points[currentIndex].setImageResource(R.drawable.page_indicator_focused);
		linearLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Counts scroll callbacks while the pager sits on the last page; the fourth one is taken as a
	 * swipe past the end and calls toBind. jumpNext then blocks repeats until onResume clears it.
	 * With 3 pages, dragging on page 2 fires callbacks with position 2 until count reaches 4.
	 * count is not cleared on leaving the last page, so earlier visits add up.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(deviceGuideInfoList != null){
			if(!jumpNext){
				if(position == deviceGuideInfoList.size() - 1){
					count ++;
				}
				if(count >= 4){
					jumpNext = true;
					toBind();
					count = 0;
				}
			}
		}
	}
	int count = 0;
	boolean jumpNext = false;

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	/**
	 * A tag means a dot was tapped; otherwise the id decides: the failure layout retries with a
	 * toast and shows the spinner, next_step_btn2 binds, and the AP mode text opens the AP guide.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
		}else {
			int id = v.getId();
			if(id == R.id.loading_fail){
				loadDesc(true);
				resetUI();
			}else if (id == R.id.next_step_btn2) {
				toBind();
			} else if (id == R.id.btn_fun_text){
				toApConfig();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the swipe-past-end jump after returning from the bind screen.
		jumpNext = false;
	}

	/**
	 * 跳转到设备添加指引界面
	 */
	private void toApConfig() {
		// Opens a new instance of this activity with oper_type 2 and configType 2, so it requests
		// guide type 2 and accepts only DEVICE_AP_INTRO results; this instance stays on the stack.
		Intent i = new Intent(AddGuideActivity.this, AddGuideActivity.class);
		i.putExtra("oper_type", 2);
		i.putExtra("device_model_name",deviceTypeName);
		i.putExtra("device_model", model);
		i.putExtra("configType", 2);
		startActivity(i);
		if(mImmersionBar != null){
			mImmersionBar.destroy();
			mImmersionBar = null;
		}
	}

	/**
	 * 设置选中第几张图片
	 *
	 * @param position
	 */
	private void setCurView(int position) {
		// Out-of-range taps are ignored.
		if (position < 0 || position >= deviceGuideInfoList.size()) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * 设置选中第几个点
	 *
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Only two dots change per call; with a single page the only valid position equals
		// currentIndex (0), so it returns before touching points, which is never built in that
		// case.
		if (positon < 0 || positon > deviceGuideInfoList.size() - 1
				|| currentIndex == positon) {
			return;
		}

		points[positon].setImageResource(R.drawable.page_indicator_focused);
		points[currentIndex].setImageResource(R.drawable.page_indicator);

		currentIndex = positon;
	}

	/**
	 * 跳转到绑定设备
	 */
	private void toBind() {
		// Without Wi-Fi it only shows a toast. With Wi-Fi, config type 2 goes to
		// app_ap_bind_device with "bind"; otherwise it goes to app_bind_step with "rebind" plus
		// deviceId for operType 3, "reset" plus deviceId for 4, and "bind" for any other value.
		if(!wifiUtil.isWifiEnable()){
			Util.showToast(this, R.string.tip_wifi_not_open);
			
		}else{
			//转到绑定流程
			Intent i;
			// Forwarded only when the extra is present in this activity's own intent.
			String deviceCode = getIntent().getStringExtra("deviceCode");
			if(deviceConfigType == 2){
				i = Actions.getIntent("app_ap_bind_device");
				i.putExtra("oper_type", operType);
				i.putExtra("bindDevice", "bind");	
				i.putExtra("device_model", model);
				i.putExtra("device_model_name", deviceTypeName);
				if(deviceCode != null){
					i.putExtra("deviceCode", deviceCode);
				}
			}else{

				i = Actions.getIntent("app_bind_step");
				i.putExtra("oper_type", operType);
				i.putExtra("configType", deviceConfigType);
				if(operType == 3){
					i.putExtra("bindDevice", "rebind");
					i.putExtra("deviceId", deviceId);
				}else if (operType == 4) {
					i.putExtra("deviceId", deviceId);
					i.putExtra("bindDevice", "reset");
					i.putExtra("oper_type", 4);
				}else{
					i.putExtra("bindDevice", "bind");
				}
				i.putExtra("device_model", model);
				i.putExtra("device_model_name", deviceTypeName);
				if(deviceCode != null){
					i.putExtra("deviceCode", deviceCode);
				}
			}
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	}

	/**
	 * Pages are the pre-inflated views, so isViewFromObject compares identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<View> mList;

		public MyPagerAdapter(List<View> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page; it stays in mList for reuse.
			container.removeView(mList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mList.get(position);
			image = (ImageView) v.findViewById(R.id.desc_pic);
			View waitBar = v.findViewById(R.id.wait_bar);
			// Shows the cached picture if loading for this position has ended, otherwise the wait
			// bar until LOAD_IMG_OK or LOAD_IMG_FAIL updates the view.
			if(imgMap.containsKey(position)){
				waitBar.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageDrawable(FileUtil.loadImg("AddPic", imgMap.get(position)));
			}else {
				waitBar.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
			}
			// Removing the page first keeps addView from failing if the page is still a child of
			// this container.
			container.removeView(mList.get(position));
			container.addView(mList.get(position));
			return mList.get(position);
		}
	}

	private void resetUI(){

		// Stopping the animation first keeps it from running twice when the spinner is shown
		// again.
		AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
		if(deviceGuideInfoList == null){
			if(isLoading){
				AnimatorUtil.startGPlusLoadingAnimator(loadingLayout);
				loadingLayout.setVisibility(View.VISIBLE);
				loadFailLayout.setVisibility(View.GONE);
			}else {
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.VISIBLE);
				nextStipBtn2.setVisibility(View.VISIBLE);
			}
			exceptionLayout.setVisibility(View.VISIBLE);
			viewPagerLayout.setVisibility(View.GONE);
		}else {
			exceptionLayout.setVisibility(View.GONE);
			viewPagerLayout.setVisibility(View.VISIBLE);
		}
	
	}

	/**
	 * msg.obj is taken as the guide list, which is sorted when it has more than one entry. This
	 * fills views, pictures and dots, then calls resetUI to show the pager.
	 */
	private void onGetDeviceIntroSuccess(Message msg) {
		deviceTypeTitle.setText(deviceTypeName);
		isLoading = false;
		closeDialog();
		deviceGuideInfoList = (List<DeviceGuideInfo>) msg.obj;
		if(deviceGuideInfoList.size() > 1){
			sortJsonArrayByIndex(deviceGuideInfoList);
		}

		for(int i = 0;i < deviceGuideInfoList.size();i++){
			View view = inflater.inflate(R.layout.add_guide_item, null);
			TextView descTxt = (TextView) view.findViewById(R.id.desc_txt);
			descTxt.setText(Html.fromHtml( deviceGuideInfoList.get(i).getDesc()));
			descTxt.setMovementMethod(new ScrollingMovementMethod());//可滚动文本
			
			String picName = deviceGuideInfoList.get(i).getImage();
			urls.add(picName);
			// The cache name is the text after the last "/": "a/b/step1.png" becomes "step1.png";
			// a cached file goes straight into imgMap, and otherwise the request carries page
			// index i.
			String simeName = picName.substring(picName.lastIndexOf("/") + 1);
			if(FileUtil.sdcardFileExist("AddPic", simeName)){
				imgMap.put(i, simeName);
			}else {
				HttpRequestAdapter.getDeviceGuidePic(i, picName);
			}
			nextStepBtn = (Button) view.findViewById(R.id.next_step_btn);
			// With 3 steps, pages 0 and 1 hide the button and page 2 shows it.
			if(i < deviceGuideInfoList.size() - 1){
				nextStepBtn.setVisibility(View.GONE);
			}else {
				nextStepBtn.setVisibility(View.VISIBLE);
			}

			final int index = i;

			nextStepBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moves to the next page, or binds from the last one.
					if(index >= deviceGuideInfoList.size() - 1){
						toBind();
					}else {
						viewPager.setCurrentItem(index + 1);
					}
				}
			});


			views.add(view);
		}

		// views was appended in place, so the shared adapter only needs this notification.
		vpAdapter.notifyDataSetChanged();

		if(views.size() > 1){
			initPoint();
		}else {
			linearLayout.setVisibility(View.GONE);
		}
		
		resetUI();
	}

	/**
	 * The guide list keeps its previous value, so resetUI shows the failure layout when no guide
	 * had loaded; msg.obj is shown as text only after a user retry.
	 */
	private void onGetDeviceIntroFail(Message msg) {
		isLoading = false;
		closeDialog();
		Log.e(TAG, "请求添加引导信息无响应." + msg.obj);
		if(needShowToast){
			String res = (String)msg.obj;
			if(res != null){
				Util.showToast(res);
			}
		}
		resetUI();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Keeps the loading animation from running after the screen is gone.
		AnimatorUtil.stopGPlusLoadingAnimator(loadingLayout);
	}
}
