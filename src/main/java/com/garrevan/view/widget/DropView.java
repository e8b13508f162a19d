/*
 * Shows a drop-down menu: a ListView of child ItemViews inside a LinearLayout, hosted in a
 * PopupWindow anchored below another widget. showDrop() lays out the widget and builds the popup
 * only on the first call through initDrop(), which sets the divider, adapter, item selector,
 * margins and background. It then drops the popup down at the parsed offsets. Item clicks dispatch
 * on the item's type: "define" runs the item's listener actions or shows its warning. The built-in
 * types start an activity or post a message through BaseHandler, and they are refused for virtual
 * devices.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.service.ConfigManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.view.view.DropListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class DropView extends BaseView implements AdapterView.OnItemClickListener {
	
	/**
	 * This is created by initDrop() on the first showDrop() and stays non-null afterwards, so
	 * later calls reuse the same popup and adapter.
	 */
	private PopupWindow popupWindow = null;

	/**
	 * Pixel offsets are kept as strings and parsed with Integer.parseInt in showDrop(); a
	 * non-integer value throws there.
	 */
	private String offX = "0";
	private String offY = "0";

	private LinearLayout layout = null;

	/**
	 * Holds either one colour or image, or two comma-separated values "up,down" for the normal
	 * state and the focused or pressed state.
	 */
	private String itemBkImg = null;

	private String dividerColor = null;
	private String dividerHeight = null;
	private static final String TAG=DropView.class.getSimpleName();
	
	//item type
	//自定义
	public static final String DEFINE = "define";
	//帮助
	public static final String HELP = "help";
	//历史纪录
	public static final String HISTORY="history";
	//意见反馈
	public static final String FEEDBACK="feedback";
	//设备详情
	public static final String DEVICEMESSAGE = "deviceMessage";
	//共享好友
	public static final String SHAREFRIEND = "shareFriend";
	//共享设备
	public static final String SHAREDEVICE = "shareDevice";
	//共享用户
	public static final String DEVICEUSERS = "deviceUsers";
	//修改名称
	public static final String UPDATENAME = "updateName";
	//删除设备
	public static final String DELETEDEVICE = "deleteDevice";
	//修改Wi-Fi
	public static final String UPDATEWIFI = "updateWifi";
	//升级
	public static final String UPGRADE = "upgrade";
	//关于
	public static final String ABOUT = "about";
	//设备类型匹配
	public static final String MATCHDEVICETYPE = "matchDeviceType";
	
	public DropView(Context context) {
		super(context);

		// The list sits inside this wrapper, which is what the popup hosts. Being a LinearLayout
		// child gives the list margin-capable layout params, which initDrop() casts and fills.
		layout = new LinearLayout(context);
		view = new ListView(context);
		layout.addView(view);
		view.setId(viewIdCounter);
	}
	
	private void initDrop() {
		ListView dublin = (ListView) view;
		dublin.setOnItemClickListener(this);
		// Without a divider colour the divider is removed entirely. With one, the height defaults
		// to 1 pixel unless dividerHeight gives another integer.
		if (dividerColor != null) {
			dublin.setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
			if (dividerHeight != null) {
				dublin.setDividerHeight(Integer.parseInt(dividerHeight));
			} else {
				dublin.setDividerHeight(1);
			}
		} else {
			dublin.setDivider(null);
		}
		// The adapter renders children as rows, so a row position doubles as the index into
		// children that onItemClick uses.
		DropListAdapter adapter = new DropListAdapter(context, children, xmlContainer);
		dublin.setAdapter(adapter);
		
		if (itemBkImg != null) {
			// indexOf(",") > 0 needs at least one character before the comma; a leading comma
			// falls through to the single-value branch. For "#FFFFFF,#CCCCCC" the first colour is
			// up and the second is down, and any third value is ignored.
			if (itemBkImg.indexOf(",") > 0) {
				String[] imgs = itemBkImg.split(",");
				String up = imgs[0];
				String down = imgs[1];
				
				StateListDrawable drawable = new StateListDrawable();  	
				Drawable dUp;
				if (up.startsWith("#")) {
					dUp = new ColorDrawable(Color.parseColor(up));
				} else {
					dUp = loadImg(up);
				}
				Drawable dDowm;
				if (down.startsWith("#")) {
					dDowm = new ColorDrawable(Color.parseColor(down));
				} else {
					dDowm = loadImg(down);
				}							
				
				// Unfocused, unpressed items use the up drawable whether selected or not, while
				// focused or pressed items use the down drawable. StateListDrawable picks the
				// first matching set, so the order of these entries matters.
				drawable.addState(
						new int[]{-android.R.attr.state_focused,-android.R.attr.state_selected,-android.R.attr.state_pressed}, 
						dUp);

				drawable.addState(
						new int[]{-android.R.attr.state_focused,android.R.attr.state_selected,-android.R.attr.state_pressed}, 
						dUp);

				drawable.addState(
						new int[]{android.R.attr.state_focused,-android.R.attr.state_selected,-android.R.attr.state_pressed}, 
						dDowm);

				drawable.addState(
						new int[]{android.R.attr.state_focused,android.R.attr.state_selected,-android.R.attr.state_pressed}, 
						dDowm);
				
				drawable.addState(new int[]{android.R.attr.state_selected,android.R.attr.state_pressed}, 
						dDowm);
				drawable.addState(new int[]{android.R.attr.state_pressed}, 
						dDowm);
				
				dublin.setSelector(drawable); 
				
			} else {
				Drawable d;
				
				if (itemBkImg.startsWith("#")) {
					d = new ColorDrawable(Color.parseColor(itemBkImg));
				} else {
					d = loadImg(itemBkImg);
				}
				dublin.setSelector(d);
			}
		}
		
		// These params are margin params because the list was added to a LinearLayout in the
		// constructor; the width fills the wrapper.
		ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        
        ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) params; 
        // The top and left margins come from the container value keyed "7" and the bottom margin
        // from "13", each rounded by Util.getRound. The right margin is not set here.
        int margin = Util.getRound(xmlContainer.getValue("7"));
        mParams.topMargin = margin;
        mParams.leftMargin = margin;
        margin = Util.getRound(xmlContainer.getValue("13"));
        mParams.bottomMargin = margin;
        
		// The popup width is the widget's w rounded, and its height wraps the list. It is
		// focusable so it takes key input, and outside-touchable so a tap outside can close it.
		popupWindow = new PopupWindow(layout, Util.getRound(w), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
		if (bkImg != null) {
			if (bkImg.startsWith("#")) {
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bkImg)));
			} else {
				popupWindow.setBackgroundDrawable(loadImg(bkImg));
			}
		} else {
			// Falls back to the library's dialog_drawable when no bkImg is given.
			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_drawable));
		}
	}
	
	public void showDrop(XmlContainer xmlContainer, String viewId) {
		// layout() runs on every call, but the settings read by initDrop() take effect only on the
		// first call.
		layout();
		if (popupWindow == null) {
			initDrop();
		}
		
        int px = Integer.parseInt(offX);
        int py = Integer.parseInt(offY);
        // viewId names the anchor widget in the given container, which is the parameter rather
        // than the field. The popup appears below that widget, shifted by the offsets.
        popupWindow.showAsDropDown(xmlContainer.getView(viewId).getView(), px, py);
	}
	
	@Override
	public void close() {
		if (children != null) {
			for (BaseView view : children) {
				view.close();
			}
		}
		super.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast expects every child to be an ItemView, and position indexes straight into
		// children.
		ItemView itemView = (ItemView) children.get(position);
		if (itemView != null) {
			String type = itemView.getType();
			// "define" items are handled even for virtual devices. The popup closes first. Every
			// listener runs only when the item's enable string parses as true, so null or "yes"
			// count as false. Otherwise the warning, if any, has its variables expanded and is
			// toasted.
			if (type.equals(DEFINE)) {
				popupWindow.dismiss();
				if(itemView.listeners != null && Boolean.parseBoolean(itemView.enable) ) {
					for(Listener listener:itemView.listeners){
						ActionUtil.performAction(xmlContainer, listener.getCondition());
					}
				} else{
					String warn=itemView.getWarn();
					if (warn != null) {
						warn=ParserUtil.explainVariable(xmlContainer, warn);
						ViewUtil.showToast(warn);
					}
				}
			} else if (xmlContainer.getDevice().isVirtual()) {
				ViewUtil.showToast(R.string.virtual_device_no_opera);
			} else {
				if (type.equals(HELP)) {
						// Help opens only when a config exists for the device model; otherwise the
						// popup stays open and nothing happens.
						if(ConfigManager.getConfigById(xmlContainer.getDevice().getModelId())!= null){
							popupWindow.dismiss();
							Intent intent = new Intent(context, HelpView.class);
							intent.putExtra("deviceId", xmlContainer.getDevice().getId());
							context.startActivity(intent);
						}
				} else if (type.equals(HISTORY)) {
					popupWindow.dismiss();
					Intent intent = new Intent(context, HistoryView.class);
					context.startActivity(intent);					
				} else if (type.equals(FEEDBACK)) {
					// 反馈在此不做处理
				} else if (type.equals(DEVICEMESSAGE)) {
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.DEVICE_TO_MESSAGE, xmlContainer.getDevice().getId());
				} else if(type.equals(SHAREFRIEND)){
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.SOCIAL_TO_SHARE, xmlContainer.getDevice().getId());
				} 
				// This starts a separate if-chain, as does the MATCHDEVICETYPE check below. Each
				// type string is different, so at most one branch across the three chains acts for
				// a given type.
				if(type.equals(SHAREDEVICE)){
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.DEVICE_TO_SHARE, xmlContainer.getDevice().getId());
				} else if(type.equals(UPDATENAME)){
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.DEVICE_EDIT_NAME);
				} else if(type.equals(DELETEDEVICE)){
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.DEVICE_DELETE);
				} else if(type.equals(UPDATEWIFI)){
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.DEVICE_CHANGE_WIFI);
				} else if(type.equals(DEVICEUSERS)){
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.DEVICE_USERS);
				} else if(type.equals(UPGRADE)){
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.DEVICE_UPGRADE);
				} else if(type.equals(ABOUT)){
					// Only the non-null item attributes are copied into the JSON. A JSONException
					// is only printed, and the object built so far is still sent.
					String helpUrl=itemView.getHelpUrl();
					String questionUrl=itemView.getQuestionUrl();
					String showReset=itemView.getShowReset();
					String showUpgrade=itemView.getShowUpgrade();
					JSONObject attr = null;
					try {
						attr = new JSONObject();
						if(helpUrl!=null){
							attr.put("helpUrl", helpUrl);
						}
						if(questionUrl != null){
							attr.put("questionUrl", questionUrl);
						}
						if(showReset != null){
							attr.put("showReset", showReset);
						}
						if(showUpgrade != null){
							attr.put("showUpgrade", showUpgrade);
						}
						Log.i(TAG, "attr ="+attr.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.DEVICE_TO_ABOUT, attr);
				}
				if(type.equals(MATCHDEVICETYPE)){
					popupWindow.dismiss();
					BaseHandler.sendMsg(ID.MATCH_DEVICE_TYPE);
				}
			}
		}
	}
	
	
}
