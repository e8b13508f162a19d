/*
 * Binds a list of SmartScene objects to list rows, showing each scene's title, a condition icon,
 * up to three action icons, a switch state and an execute button. getView fills a recycled
 * ViewHolder and hands the icons to setConditionImage and setActionImage, which send device
 * pictures through imageLoader. The isRecommend flag is fixed at construction and chooses which
 * scene lists are read (the VOS getters or Froms/Tos), the color scheme, and the parameters sent
 * to HttpRequestAdapter. Switch and execute taps first check the network and the server
 * connection, then call switchSmartScene or applySmartScene. Downloaded row backgrounds are
 * guarded by a view tag so that recycled rows don't get the wrong image.
 */
package com.garrevan.garrevan.view.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.DeviceUtil;
import com.garrevan.garrevan.util.UIHelper;
import com.garrevan.garrevan.util.Utils;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.util.Server;
import com.ixritec.scene.bean.ExtraDevice;
import com.ixritec.scene.bean.SmartScene;
import com.ixritec.scene.bean.SmartSceneAction;
import com.ixritec.scene.bean.SmartSceneCondition;

import java.util.ArrayList;
import java.util.List;

public class SmartSceneListAdapter extends BaseAdapter {
	private static String TAG = SmartSceneListAdapter.class.getSimpleName();
	private Context context;
	private List<SmartScene> list;
	private boolean isRecommend;
	/**
	 * Padding in raw pixels, applied only to image views that show a device or product picture;
	 * resource icons get zero padding.
	 */
	private int padding = 16;

	public SmartSceneListAdapter(Context context, List<SmartScene> list,
			boolean isRecommend) {
		this.context = context;
		// The list is held by reference, so changes to the caller's list show up here after
		// notifyDataSetChanged.
		this.list = list;
		this.isRecommend = isRecommend;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and findViewById run only when there is no recycled view; recycled rows get
		// their holder back from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_smart_scene_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_scene_list_layout);
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.item_scene_list_title_tv);
			viewHolder.executeTv = (TextView) convertView
					.findViewById(R.id.item_scene_list_execute_tv);
			viewHolder.conditionIv = (ImageView) convertView
					.findViewById(R.id.item_scene_list_condition_iv);
			viewHolder.pinIv = (ImageView) convertView
					.findViewById(R.id.item_scene_list_pin_iv);
			viewHolder.resultIv1 = (ImageView) convertView
					.findViewById(R.id.item_scene_list_result1_iv);
			viewHolder.resultIv2 = (ImageView) convertView
					.findViewById(R.id.item_scene_list_result2_iv);
			viewHolder.resultIv3 = (ImageView) convertView
					.findViewById(R.id.item_scene_list_result3_iv);
			viewHolder.moreIv = (ImageView) convertView
					.findViewById(R.id.item_scene_list_more_iv);
			viewHolder.switchIv = (ImageView) convertView
					.findViewById(R.id.item_scene_list_switch_iv);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final SmartScene item = list.get(position);
		viewHolder.titleTv.setText(item.getName());
		// Recommended scenes read conditions from getSceneFromVOS, user scenes from getSceneFroms;
		// the same split applies to actions just below.
		setConditionImage(
				viewHolder.conditionIv,
				isRecommend ? item.getSceneFromVOS() : item.getSceneFroms());
		if (isRecommend) {
			setActionImage(viewHolder.resultIv1, viewHolder.resultIv2,
					viewHolder.resultIv3, viewHolder.moreIv,
					item.getSceneToVOS());
		} else {
			setActionImage(viewHolder.resultIv1, viewHolder.resultIv2,
					viewHolder.resultIv3, viewHolder.moreIv,
					item.getSceneTos());
		}
		// Switch icon: enable 1 with status 0 shows off, enable 1 with any other status shows on,
		// and any other enable value shows the scene_switch_enable image.
		if (item.getEnable() == 1) {
			if (item.getStatus() == 0) {
				viewHolder.switchIv.setImageResource(R.drawable.scene_switch_off);
			} else {
				viewHolder.switchIv.setImageResource(R.drawable.scene_switch_on);
			}
		} else {
			viewHolder.switchIv.setImageResource(R.drawable.scene_switch_enable);
		}
		// Listeners are set again on every bind, so a recycled view's listener always acts on the
		// position and item it currently shows.
		viewHolder.switchIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(context)) {
					Util.showToast(R.string.tip_network_unavailable);
					return;
				}

				if (!MachtalkSDK.getMessageManager().isServerConnected()) {
					Util.showToast(R.string.tip_server_unconnect);
					return;
				}
				switchSmartScene(position);
			}
		});

		viewHolder.executeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(context)) {
					Util.showToast(R.string.tip_network_unavailable);
					return;
				}

				if (!MachtalkSDK.getMessageManager().isServerConnected()) {
					Util.showToast(R.string.tip_server_unconnect);
					return;
				}

				// Runs only under the same condition that shows the switch as on. Recommended
				// scenes send type 0 with the numeric id as a string; user scenes send type 1 with
				// the rid.
				if(item.getEnable() == 1&&item.getStatus()!=0){
					HttpRequestAdapter.applySmartScene(isRecommend ? 0 : 1,
							isRecommend ? (item.getId()+"") : item.getRid(),
							((SmartScene) list.get(position)).getName());
				}else{
					Util.showToast(R.string.smart_scene_execute_scene_hint);
				}
			}
		});

		if (isRecommend == true) {
			viewHolder.titleTv.setTextColor(context.getResources().getColor(
					R.color.white));
			viewHolder.executeTv.setTextColor(context.getResources().getColor(
					R.color.white));
			viewHolder.pinIv.setImageResource(R.drawable.scene_pin_white);
			viewHolder.moreIv.setImageResource(R.drawable.scene_more_white);
			// The row background comes from the scene's file id, downloaded if not cached; see the
			// tag check in imageLoader.
			imageLoader(viewHolder.itemLayout, item.getFileId());
			// Only status exactly 1 gets the lighter background, so enable 1 with status 2 shows
			// the switch on and allows execution, yet uses the white30 background.
			if (item.getEnable() == 1 && item.getStatus() == 1)
				viewHolder.executeTv
						.setBackgroundResource(R.drawable.bg_scene_list_bottom_white15);
			else
				viewHolder.executeTv
						.setBackgroundResource(R.drawable.bg_scene_list_bottom_white30);

		} else {
			viewHolder.titleTv.setTextColor(context.getResources().getColor(
					R.color.c3));
			viewHolder.executeTv.setTextColor(context.getResources().getColor(
					R.color.c3));
			viewHolder.pinIv.setImageResource(R.drawable.scene_pin_gray);
			viewHolder.moreIv.setImageResource(R.drawable.scene_more_gray);
			// A fixed background is set here, so user-scene rows never depend on a download.
			viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_scene_list);
			if (item.getEnable() == 1 && item.getStatus() == 1)
				viewHolder.executeTv
						.setBackgroundResource(R.drawable.bg_scene_list_bottom_black15);
			else
				viewHolder.executeTv
						.setBackgroundResource(R.drawable.bg_scene_list_bottom_black30);
		}

		return convertView;
	}

	private class ViewHolder {
		private LinearLayout itemLayout;// 布局
		private TextView titleTv;// 场景标题
		private TextView executeTv;// 执行
		private ImageView conditionIv;// 如果图
		private ImageView pinIv;
		private ImageView resultIv1;// 成功结果图
		private ImageView resultIv2;// 成功结果图
		private ImageView resultIv3;// 成功结果图
		private ImageView moreIv;
		private ImageView switchIv;
	}

	/**
	 * 设置 条件图片
	 */
	private void setConditionImage(ImageView imageView,
			List<SmartSceneCondition> itemcondition) {
		// Padding is cleared first because a recycled view may still carry the padding set for a
		// device picture.
		imageView.setPadding(0, 0, 0, 0);
		// Only the first condition picks the icon: types 0 to 3 map to fixed drawables, type 4 to
		// a device picture, and anything else or an empty list falls back to scene_device_bg with
		// a log entry.
		if (itemcondition != null && itemcondition.size() != 0) {
			// 手动
			if (itemcondition.get(0).getType() == 0) {
				imageView.setImageResource(R.drawable.scene_manual);
			} else if (itemcondition.get(0).getType() == 1) {
				imageView.setImageResource(R.drawable.scene_timing);
			} else if (itemcondition.get(0).getType() == 2) {
				imageView.setImageResource(R.drawable.scene_pm);
			} else if (itemcondition.get(0).getType() == 3) {
				imageView.setImageResource(R.drawable.scene_weather);
			} else if (itemcondition.get(0).getType() == 4) {
				if (isRecommend) {
					// Recommended conditions pass only the product file id, so a null id goes
					// straight to UIHelper with its placeholder.
					imageLoader(imageView, itemcondition.get(0).getProductFileId(),null,null);
				} else {
					imageLoader(imageView, itemcondition.get(0).getFileId(),
							itemcondition.get(0).getGid(),
							itemcondition.get(0).getDeviceId());
				}
				imageView.setPadding(padding, padding, padding, padding);
			} else {
				imageView.setImageResource(R.drawable.scene_device_bg);
				Log.e(TAG, "======判断得到的如果条件要展示的图片有误2");
			}
		} else {
			imageView.setImageResource(R.drawable.scene_device_bg);
			Log.e(TAG, "======判断得到的如果条件要展示的图片有误1");
		}
	}

	/**
	 * 设置结果图片
	 */
	private void setActionImage(ImageView imageView1, ImageView imageView2,
			ImageView imageView3, ImageView moreImg,
			List<SmartSceneAction> itemaction) {

		// Every slot is reset and hidden, along with the more icon, before any slot is shown, so
		// stale icons from a recycled row don't remain.
		final ImageView[] items = { imageView1, imageView2, imageView3 };
		for (int i = 0; i < items.length; i++) {
			items[i].setPadding(0, 0, 0, 0);
		}
		for (int i = 0; i < items.length; i++) {
			items[i].setVisibility(View.GONE);
		}
		moreImg.setVisibility(View.GONE);
		if (itemaction != null && itemaction.size() != 0) {

			int count = itemaction.size();
			// Caps the shown actions at three; for example, five actions show slots 1 to 3 and
			// make the more icon visible.
			if (count > 3) {
				count = 3;
				moreImg.setVisibility(View.VISIBLE);// 展示更多标志
			}
			for (int i = 0; i < count; i++) {
				items[i].setVisibility(View.VISIBLE);

				// Recommended actions always show the product picture whatever their type; user
				// actions map types 1 to 3 to fixed icons and type 4 to a device picture.
				if (isRecommend) {
					// 推荐
					imageLoader(items[i], itemaction.get(i).getProductFileId(),null,null);
					items[i].setPadding(padding, padding, padding, padding);
				} else {
					if (itemaction.get(i).getType() == 1) {
						items[i].setImageResource(R.drawable.scene_switch_linkage);
					} else if (itemaction.get(i).getType() == 2) {
						items[i].setImageResource(R.drawable.scene_execute_linkage);
					} else if (itemaction.get(i).getType() == 3) {
						items[i].setImageResource(R.drawable.scene_phone);
					} else if (itemaction.get(i).getType() == 4) {
						imageLoader(items[i], itemaction.get(i).getFileId(),
								itemaction.get(i).getGid(), itemaction.get(i)
										.getDeviceId());
						items[i].setPadding(padding, padding, padding, padding);
					} else {
						items[i].setImageResource(R.drawable.scene_device_bg);
						Log.e(TAG, "======判断得到的那么结果要展示的图片有误");
					}
				}
			}
		}
	}

	/**
	 * 下载图片
	 */
	private void imageLoader(ImageView imageView, String imageUrl,
			String pid, String did) {
		// Local model bitmaps are tried only when no URL is given. pid is checked before did, and
		// because of the else-if a non-null pid with no bitmap never falls through to the device
		// lookup.
		if (imageUrl == null) {
			if (pid != null) {
				// pid is passed to DeviceUtil.getModelBitmap as the model id, while the did path
				// first resolves the Device to get its model id.
				Bitmap bit = DeviceUtil.getModelBitmap(pid, true);
				if (bit != null) {
					imageView.setImageBitmap(bit);
					return;
				}
			} else if (did != null) {
				Device dev = DeviceManager.instance().getDevice(did);
				if (dev != null) {
					Bitmap bit = DeviceUtil.getModelBitmap(dev.getModelId(),
							true);
					if (bit != null) {
						imageView.setImageBitmap(bit);
						return;
					}
				}
			}
		}
		// Reached when a URL is given or no local bitmap was found; UIHelper then loads the URL
		// with scene_device_bg as the placeholder.
		UIHelper.imageLoader(imageView, imageUrl, R.drawable.scene_device_bg);
	}

	/**
	 * 下载图片
	 */
	private void imageLoader(final LinearLayout view, String imageUrl) {
		final String requestedUrl = imageUrl;
		// The tag stores the id as requested, before any base URL is added, and the download
		// callback compares against this same value.
		view.setTag(R.id.item_scene_list_layout, requestedUrl);
		if (imageUrl == null) {
			view.setBackgroundResource(R.color.white);
		} else {
			// A bare file id is turned into a download URL, for example "abc" becomes
			// Server.baseUrl + "/file/download/abc". The segment after the last slash, passed
			// through Util.getSimpleNameOfPic, becomes the cache file name in the "information"
			// folder.
			if (!imageUrl.contains("http://") && !imageUrl.contains("https://")) {
				imageUrl = Server.baseUrl + "/file/download/" + imageUrl;
			}
			String s = Util.getSimpleNameOfPic(imageUrl.substring(imageUrl
					.lastIndexOf("/") + 1));
			if (FileUtil.sdcardFileExist("information", s)) {// 判断文件是否存在
				view.setBackground(getRoundedCornerBitmap(s));
			} else {
				// 文件不存在，直接下载,下载后，显示图片
				view.setBackgroundResource(R.color.white);
				// The Handler is created on the thread running getView, so its callback runs there
				// and can touch the view. Message what 1 carries the saved file name in obj.
				Handler handler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {

						switch (msg.what) {
						case 1:
							String fileName = (String) msg.obj;// 获取文件名
							// If the row was recycled for another scene before the download
							// finished, the tag no longer matches and the image is dropped.
							if (requestedUrl.equals(view.getTag(R.id.item_scene_list_layout))) {
								view.setBackground(getRoundedCornerBitmap(fileName));
							}
							break;
						default:
							break;
						}
						return true;
					}
				});

				HttpRequestAdapter.downloadFile(imageUrl, "information",
						handler);
			}
		}
	}

	/**
	 * 将bitmap 转换为圆角
	 */
	private Drawable getRoundedCornerBitmap(String fileName) {
		// Loads the cached file from the "information" folder and rounds its corners with radius
		// 10 before wrapping it as a Drawable.
		return FileUtil
				.BitmapToDrawable(Utils.getRoundedCornerBitmap(
						FileUtil.loadImgBitmap("information", fileName), 10));
	}

	/**
	 * 切换情景
	 */
	private void switchSmartScene(final int position) {
		// For recommended scenes, enable -1 blocks the toggle. Status 0 means turning on, which
		// first picks one device for each device condition and action.
		if (isRecommend == true) {
			if (list.get(position).getEnable() == -1) {// 判断情景是否有效
				Util.showToast(R.string.smart_scene_switch_scene_hint);
				return;
			}
			if (list.get(position).getStatus() == 0) {// 如果情景是“关闭”状态，那么改成“开启”
				boolean isEnable = true;
				// The four lists are parallel: index k of an orderNo list pairs with index k of
				// the matching deviceId list.
				ArrayList<Integer> conditionActualList = new ArrayList<Integer>(); //list orderNo
				ArrayList<String> conditionActualDeviceIdList = new ArrayList<String>(); //list deviceId
				ArrayList<Integer> actionActualList = new ArrayList<Integer>(); //list  orderNo
				ArrayList<String> actionActualDeviceIdList = new ArrayList<String>(); //list  deviceId
				//取出来actual的condition 并放入conditionActualList
				List<SmartSceneCondition> itemconditionList = list.get(position).getSceneFromVOS();
				if (itemconditionList == null) {
					itemconditionList = new ArrayList<SmartSceneCondition>();
				}
				// Only type 4 conditions are checked. No extras fails; several extras take the
				// first with actual 1, for example actual values [0,1,1] pick index 1; a single
				// extra is taken whatever its actual value.
				for(SmartSceneCondition condition : itemconditionList){
					if(condition.getType() == 4){ //如果是选择设备，判断actual
						if(condition.getExtra() == null || condition.getExtra().size() == 0){
							isEnable = false;
							Log.e(TAG, "switchSmartScene======判断有误1");
							break;
						}else if(condition.getExtra().size() > 1){ 
							// hasActualOne stays true when no extra has actual 1, and that case
							// fails the toggle.
							boolean hasActualOne = true;
							int actualPosition = 0;
							int length = condition.getExtra().size();
							for(int i = 0; i < length; i++){
								if(((ExtraDevice) condition.getExtra().get(i)).getActual() == 1){
									actualPosition = i;
									hasActualOne = false;//有置为1的设备
									break;
								}
							}
							if(hasActualOne){ //没有actual对应的orderNo
								isEnable = false;
								break;
							}
							conditionActualList.add(condition.getOrderNo());
							conditionActualDeviceIdList.add(((ExtraDevice) condition.getExtra().get(actualPosition)).getDeviceId());
						}else{ //  如果extra的size等于1，这个设备的actual值是多少？ 不管是1还是0，都执行它
							conditionActualList.add(condition.getOrderNo());
							conditionActualDeviceIdList.add(((ExtraDevice) condition.getExtra().get(0)).getDeviceId());
						}
					}
				}
				
				if(isEnable){
					//取出来actual的action 并放入actionActualList
					List<SmartSceneAction> itemactionList = list.get(position).getSceneToVOS();
					if (itemactionList == null) {
						itemactionList = new ArrayList<SmartSceneAction>();
					}
					for(SmartSceneAction action : itemactionList){
						
						// For actions the device type is 0, not 4 as for conditions; otherwise the
						// selection rules are the same as above.
						if(action.getType() == 0){ //如果是选择设备，判断actual
							if(action.getExtra() == null || action.getExtra().size() == 0 ){
								Log.e(TAG, "switchSmartScene======判断有误2");
								isEnable = false;
								break;
							}else if(action.getExtra().size() > 1){
								boolean hasActualOne = true;//默认没有actual为1
								int actualPosition = 0;
								int length = action.getExtra().size();
								for(int i = 0; i < length; i++){
									if(((ExtraDevice) action.getExtra().get(i)).getActual() == 1){
										actualPosition = i;
										hasActualOne = false;//有置为1的设备
										break;
									}
								}
								if(hasActualOne){ //没有actual对应的orderNo
									isEnable = false;
									break;
								}
								actionActualList.add(action.getOrderNo());
								actionActualDeviceIdList.add(((ExtraDevice) action.getExtra().get(actualPosition)).getDeviceId());
							}else{
								actionActualList.add(action.getOrderNo());
								actionActualDeviceIdList.add(((ExtraDevice) action.getExtra().get(0)).getDeviceId());
							}
						}//end if
					}//end for					
				}//end if
				// Any failure stops at a toast and sends no request.
				if(!isEnable){
					Util.showToast(R.string.smart_scene_switch_scene_hint);
					return;
				}else{
					// Arguments are 0 for recommended, 1 to turn on, the id as a string, the four
					// lists, and the row position.
					HttpRequestAdapter.switchSmartScene(0, 1, (list
							.get(position).getId()+""),conditionActualList,conditionActualDeviceIdList,actionActualList,actionActualDeviceIdList,
							position);
				}
			} else {//情景是“开启”状态，那么改成“关闭”
				// Turning off goes ahead even when enable is not 1; that case is only logged.
				if (list.get(position).getEnable() != 1) {
					Log.e(TAG, "switchSmartScene======判断有误3");
				}
				HttpRequestAdapter.switchSmartScene(0, 0,
						((list.get(position).getId()+"")),null,null,null,null,
						position);
			}
		} else {
			// User scenes are blocked only by enable 0. Otherwise status 0 sends 1 and any other
			// status sends 0, keyed by rid with no device lists.
			if (list.get(position).getEnable() == 0) {// 是否可用
				Util.showToast(R.string.smart_scene_switch_scene_hint);
				return;
			}
			HttpRequestAdapter.switchSmartScene(1, (list.get(position)
					.getStatus() == 0 ? 1 : 0), list.get(position).getRid(),null,null,null,null,
					position);
		}

	}

}
