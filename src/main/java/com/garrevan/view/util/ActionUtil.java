/*
 * Connects device events and layout actions to the views built from layout containers. Helpers
 * that touch widgets post their work to the UI thread of Global.context when it is an Activity,
 * and otherwise do nothing. Condition trees are walked recursively with if/elseIf/else chaining.
 * In that walk, VarActions run at once on the calling thread, while the other actions are queued
 * to the UI thread. Device status changes are written as dvid values into both the main and the
 * preview container of the device's DeviceView. A missing view, container or dvid turns an update
 * into a no-op.
 */
package com.garrevan.view.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.RootActivity;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.action.AlarmAction;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.VarAction;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.service.MenuManager;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.BlockView;
import com.garrevan.view.widget.ButtonView;
import com.garrevan.view.widget.DropView;
import com.garrevan.view.widget.ImageView;
import com.garrevan.view.widget.PageView;
import com.garrevan.view.widget.SpinnerView;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.Menu;
import com.ixritec.machtalk.util.TYPE;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtil {
	
/**
 * Log tag for entries written by these helpers.
 */
protected static String TAG = ActionUtil.class.getSimpleName();

/**
 * The dialog check runs on the calling thread, but the close itself is posted to the UI thread.
 */
public static void closeDialog() {
	if (ViewGlobal.instance().getDialog()!=null && Global.context instanceof Activity) {
		Activity activty = (Activity) Global.context;
		activty.runOnUiThread(new Runnable() {
       	    @Override
       	    public void run() {
       	    	ViewGlobal.instance().closeDialog();
       	    }
       	});
	}
}

/**
 * Shows or hides the shared cover view and first clears views copied onto its parent. When masked
 * with start > 0, the cover moves to y=start and its height becomes end-start, rounded, where a
 * negative end means the container's real height. Example: start 100, end -1 and real height 900
 * give y 100 and height 800. A start of zero or less keeps the earlier position and size.
 * disableAllView passes -1 twice, so only visibility changes.
 */
public static void addMask(XmlContainer container,boolean masked,float start,float end) {
	View coverView = ViewGlobal.instance().getCoverView();
	if (coverView != null) {
		ViewGroup layout = (ViewGroup) coverView.getParent();
		if (layout != null) {
			// Children at index 0 and 1 are kept, and removal runs from the end so each remaining
			// index stays valid.
			int count = layout.getChildCount();
			// drop the views previously copied onto the cover layout
			for (int i = count - 1; i > 1; i--) {
				layout.removeViewAt(i);
			}
			if (masked) {
				if (start > 0) {
					coverView.setY(start);
					if (end < 0)
						end = container.getRealHeight();
					ViewGroup.LayoutParams params = coverView.getLayoutParams();
					if (params != null)
						params.height = Util.getRound(end-start);
				}
				coverView.setVisibility(View.VISIBLE);
			} else {
				coverView.setVisibility(View.GONE);
			}
			Log.e("zsf", "Enable "+masked +"start "+start +"end "+end);
		}
	}
}

/**
 * Copies a ButtonView or ImageView as a plain non-clickable widget onto the cover's parent layout
 * at the same on-screen spot, so it shows above the mask. BlockView and any other type are
 * skipped.
 */
private static void dumpView(Device device,BaseView baseView) {
	if (baseView==null || baseView instanceof BlockView)
		return;
	// Requires a cover view inside a RelativeLayout; the cast and the getParent call fail
	// otherwise. disableAllView calls addMask first, so stale copies are cleared before new ones
	// are added.
	RelativeLayout layout = (RelativeLayout) ViewGlobal.instance().getCoverView().getParent();
	if (layout != null) {
		int[] array = new int[2];
		baseView.getView().getLocationOnScreen(array);
		String text = baseView.getText();
		View view = null;
		if (baseView instanceof ButtonView) {
			view = new Button(Global.context);
			view.setClickable(false);
			if (text != null) {
				((Button)view).setText(text);
				if (baseView.getColor() != null)
					((Button)view).setTextColor(Color.parseColor(baseView.getColor()));
				// The text size is applied in raw pixels.
				if (baseView.getSize()!=-100000) {
					((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, baseView.getSize());
				}
			}
		} else if (baseView instanceof ImageView) {
			view = new android.widget.ImageView(Global.context);
			String img = baseView.getImg();
			if (img != null) {
				((android.widget.ImageView)view).setImageDrawable(FileUtil.loadImgFromCache(device,img));
			}
		}
		if (view != null) {
			view.setX(array[0]);
			// Turns screen coordinates into layout coordinates by subtracting the status bar
			// height. Example: screen y 300 with a status height of 75 gives 225.
			view.setY(array[1]-ViewManager.getStatusHeight());
			// The view is added before reading its layout params, because addView is what gives a
			// new view its default params.
			layout.addView(view);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = baseView.getH();
			params.width = baseView.getW();
			view.setLayoutParams(params);
			String bkImg = baseView.getBkImg();
			if (bkImg != null) {
				// A value starting with "#" is parsed as a color, and an invalid color is only
				// logged. Any other value is loaded from the device's image cache.
				if (bkImg.startsWith("#")) {
					try {
						view.setBackgroundColor(Color.parseColor(bkImg));
					} catch (IllegalArgumentException e) {
						Log.e(TAG, "无效的颜色值"+bkImg);
					}
				}else
					Util.setBackgroundCompatible(view, FileUtil.loadImgFromCache(device,bkImg));
			}
		}
	}
}

// back buttons and excluded views are left untouched when disabling
public static void disableView(Device device,BaseView view,boolean enable,String[] extra,boolean needDump) {
	// When disabling, children flagged "back" or named in extra stay enabled, are copied over the
	// mask if needDump is set, and their subtrees are not visited. When enabling, extra and the
	// flag are ignored. A child whose own getEnable is false is skipped along with its whole
	// subtree.
	if (view != null) {
		List<BaseView> children = view.getChildren();
		if (children != null) {
			for (BaseView baseView : children) {
				if (baseView.getFlag()!=null && baseView.getFlag().equals("back") && !enable) {
					if (needDump)
						dumpView(device,baseView);
				} else {
					boolean flag = false;
					if (extra!=null && !enable) {
						for (String name:extra) {
							if (name.equals(baseView.getName())) {
								flag = true;
								if (needDump)
									dumpView(device,baseView);
								break;
							}
						}
					}
					if (!flag && baseView.getEnable()) { // 满足条件：父页面合子页面均为可用
						baseView.getView().setEnabled(enable);
						disableView(device,baseView,enable,extra,needDump);
					}
				}
			}
		}
	}
}

/**
 * Delegates to showToast, so a null text shows nothing.
 */
public static void showResponse(final String toast) {
	showToast(toast);
}

/**
 * A null text is ignored; the toast is shown on the UI thread.
 */
public static void showToast(final String toast) {
	if (toast!=null && Global.context instanceof Activity) {
		Activity activty = (Activity) Global.context;
		activty.runOnUiThread(new Runnable() {
        	    @Override
        	    public void run() {
        	    	Util.showToast(Global.context,toast);
        	    }
        });
	}
}

/**
 * Runs every non-VarAction in list order on the UI thread, with the same args. VarActions are left
 * out because perform runs them on the calling thread before this is posted. A null or empty list
 * posts nothing.
 */
public static void doActions(final XmlContainer container,final List<BaseAction> actions,final Object... args) {
	if (actions!=null && actions.size()>0 && (Global.context instanceof Activity)) {
		Activity activty = (Activity) Global.context;
		activty.runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		for (BaseAction action:actions) {
        			if (!(action instanceof VarAction))
        				action.perform(container, Global.context,args);
        		}
        	}
		});
	}
}

/**
 * Fills a screen-sized int array with the color and builds an ARGB_8888 bitmap from it on the UI
 * thread. Example: a 1080×1920 screen gives 2,073,600 entries.
 */
public static void showCover(final int color) {
	if (Global.context instanceof Activity) {
		final Activity activty = (Activity) Global.context;
		activty.runOnUiThread(new Runnable() {
        	    @Override
        	    public void run() {
        	    	DisplayMetrics dm = activty.getResources().getDisplayMetrics();
        	    	int width = dm.widthPixels;
        	    	int height = dm.heightPixels;
        	    	
        	    	int[] colors = new int[width * height];
        	    	for (int i = 0; i < colors.length; i++) {
        	    		colors[i] = color;
        	    	}
         
        	    	Bitmap bitmap = Bitmap.createBitmap(colors, width, height,
        	    			Bitmap.Config.ARGB_8888);
        	    	
        	    	Canvas c = new Canvas();
        	    	c.drawBitmap(bitmap, 0,  0, null);
        	    }
		});
	}
}

/**
 * Starts a PageView activity only when the container has a view with that name. The name and the
 * device id travel as the extras "pageName" and "deviceId".
 */
public static void showPage(final XmlContainer container,final String name) {
	if (Global.context instanceof Activity) {
		final Activity activty = (Activity) Global.context;
		activty.runOnUiThread(new Runnable() {
       	    @Override
       	    public void run() {
       	    	BaseView baseView = container.getView(name);
       	    	if (baseView != null) {
       	    		Intent intent = new Intent(activty,PageView.class);
       	    		intent.putExtra("pageName", name);
       	    		intent.putExtra("deviceId", container.getDevice().getId());
       	    		activty.startActivity(intent);
       	    	}
       	    }
		});
	}
}

/**
 * Requires Global.context to be a RootActivity. It exits ViewGlobal.currentPage, which is cast to
 * RootActivity.
 */
public static void closePage() {
	if (Global.context instanceof RootActivity) {
		final RootActivity activty = (RootActivity) Global.context;
		activty.runOnUiThread(new Runnable() {
       	    @Override
       	    public void run() {
       	    	if (ViewGlobal.currentPage != null) {
       	    		((RootActivity)ViewGlobal.currentPage).exit();
       	    	}
       	    }
		});
	}
}

/**
 * Dispatches to showDrop of a DropView or SpinnerView, passing on where the request came from. A
 * missing name or any other view type is ignored.
 */
public static void showDrop(final XmlContainer container,final String name,final String from) {
	if (Global.context instanceof Activity) {
		final Activity activty = (Activity) Global.context;
		activty.runOnUiThread(new Runnable() {
       	    	@Override
       	    	public void run() {
       	    		BaseView view = container.getView(name);
       	    		if (view != null) {
       	    			if (view instanceof DropView) {
       	    				((DropView) view).showDrop(container,from);
       	    			}else if (view instanceof SpinnerView) {
       	    				((SpinnerView) view).showDrop(container,from);
       	    			}
       	    		}
       	    	}
		});
	}		
}

/**
 * The top-level condition must be met before its actions or any of its branches run; a null
 * condition does nothing.
 */
public static void performAction(XmlContainer container,Condition condition,Object... args ) {
	if (condition != null) {
		if (ParserUtil.meetCondition(container,condition,args)) {
			perform(container,condition,args);
		}
	}
}

/**
 * Assumes the caller has already checked this condition. VarActions run synchronously first, so
 * the actions posted afterwards by doActions run on the UI thread after these variable updates.
 * The child conditions are then walked as a chain.
 */
private static void perform(XmlContainer container,Condition condition,Object... args) {
	if (condition != null) {
		if (condition.getActions()!=null) {
			for (BaseAction action:condition.getActions()) {
				if (action instanceof VarAction)
					action.perform(container,Global.context,args);
			}
			doActions(container,condition.getActions(),args);
		}
		// -1: no open branch; 0/1: the preceding if/elseIf was not met
		int current = -1;
		if (condition.getConditions()!=null) {
			// Example with children [if unmet, elseIf met, else]: the if sets 0, the elseIf runs
			// and resets to -1, and the else is skipped. Every child "if" starts a new chain. An
			// elseIf or else with no unmet branch before it is ignored. An else is still tested
			// with meetCondition. Children of any other type are neither run nor change the state,
			// and each child needs a non-null type.
			for (Condition tmp:condition.getConditions()) {
				if (tmp.getType().equals("if")) {
					if (ParserUtil.meetCondition(container,tmp,args)) {
						perform(container,tmp,args);
						current = -1;
					} else {
						current = 0;
					}
				}
				if (tmp.getType().equals("elseIf") && (current == 0||current == 1)) {
					if (ParserUtil.meetCondition(container,tmp,args)) {
						perform(container,tmp,args);
						current = -1;
					} else {
						current = 1;
					}
				}
				if (tmp.getType().equals("else") && (current == 0||current == 1)) {
					if (ParserUtil.meetCondition(container,tmp,args)) {
						perform(container,tmp,args);
					}
					current = -1;
				}
			}
		}
	}
}

/**
 * Builds a temporary Condition that holds only the expression, with dvid references resolved
 * against dvidInfo's own container. That expression is then evaluated in the given container
 * without args.
 */
public static void performNotifyAction(XmlContainer container,DvidInfo dvidInfo,Condition condition) {
	if (condition != null) {
		Condition tmpCondition = new Condition();
		if(condition.getCondition()!=null)
			tmpCondition.setCondition(ParserUtil.explainDvids(dvidInfo.getXmlContainer(),condition.getCondition()));
		if (ParserUtil.meetCondition(container,tmpCondition)) {
			performNotify(container,dvidInfo,condition);
		}
	}
}

/**
 * Only AlarmActions run here, synchronously, each receiving dvidInfo; every other action type is
 * ignored. Child branches chain the same way as in perform, and each child's expression has its
 * dvids resolved before it is tested.
 */
public static void performNotify(XmlContainer container,DvidInfo dvidInfo,Condition condition) {
	if (condition != null) {
		if (condition.getActions()!=null && condition.getActions().size()!=0) {
			for (BaseAction action:condition.getActions()) {
				if (action instanceof AlarmAction)
					((AlarmAction)action).perform(dvidInfo);
			}
		}
		// -1: no open branch; 0/1: the preceding if/elseIf was not met
		int current = -1;
		if (condition.getConditions()!=null) {
			for (Condition tmp:condition.getConditions()) {
				Condition tmpCondition = new Condition();
				if(tmp.getCondition()!=null)
					tmpCondition.setCondition(ParserUtil.explainDvids(dvidInfo.getXmlContainer(),tmp.getCondition()));
				if (tmp.getType().equals("if")) {
					if (ParserUtil.meetCondition(container,tmpCondition)) {
						performNotify(container,dvidInfo,tmp);
						current = -1;
					} else {
						current = 0;
					}
				}
				if (tmp.getType().equals("elseIf") && (current == 0||current == 1)) {
					if (ParserUtil.meetCondition(container,tmpCondition)) {
						performNotify(container,dvidInfo,tmp);
						current = -1;
					} else {
						current = 1;
					}
				}
				if (tmp.getType().equals("else") && (current == 0||current == 1)) {
					if (ParserUtil.meetCondition(container,tmpCondition)) {
						performNotify(container,dvidInfo,tmp);
					}
					current = -1;
				}
			}
		}
	}		
}

/**
 * Enabling only hides the mask and does not re-enable widgets. Disabling shows the mask first and
 * then disables the whole tree with copying on, so "back" views appear above the mask. A null root
 * view does nothing.
 */
public static void disableAllView(XmlContainer container,boolean enable) {
	BaseView view = container.getRootView();
	if (view != null) {
		if (enable)
			addMask(container,false,-1,-1);
		else  {
			addMask(container,true,-1,-1);
			disableView(container.getDevice(),view, false, null,true);
		}
	}
}

//更新留言条数
public static void deviceMsgChange(String deviceId) {
	// Counts unread messages of type "typeDevice" for the current user, which needs Global.user to
	// be set. The count is written as a decimal string to both containers.
	DeviceView view = ViewManager.getDeviceView(deviceId);
	if (view != null) {
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		int count = DBUtil.instance().getUnReadMsgCount(deviceId,"typeDevice",Global.user.getUid());
		if (mainContainer != null) {
			DvidInfo resultInfo = mainContainer.getDvid(String.valueOf(TYPE.DVID_NOTIFY_CHANGE));
			if (resultInfo != null) {
				resultInfo.updateValue(String.valueOf(count));
			}
		}
		if (previewContainer != null) {
			DvidInfo resultInfo = previewContainer.getDvid(String.valueOf(TYPE.DVID_NOTIFY_CHANGE));
			if (resultInfo != null) {
				resultInfo.updateValue(String.valueOf(count));
			}
		}
	}
}

//更新局域网连接状态
public static void deviceLanChange(String deviceId,boolean isLanOnline) {
	// Writes "1" for LAN online and "0" otherwise.
	DeviceView view = ViewManager.getDeviceView(deviceId);
	if (view != null) {
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		if (mainContainer != null) {
			DvidInfo resultInfo = mainContainer.getDvid(String.valueOf(TYPE.DVID_LAN_CHANGE));
			if (resultInfo != null) {
				if(isLanOnline)
					resultInfo.updateValue("1");
				else
					resultInfo.updateValue("0");
			}
		}
		if (previewContainer != null) {
			DvidInfo resultInfo = previewContainer.getDvid(String.valueOf(TYPE.DVID_LAN_CHANGE));
			if (resultInfo != null) {
				if(isLanOnline)
					resultInfo.updateValue("1");
				else
					resultInfo.updateValue("0");
			}
		}
	}
}

//更新设备在线情况
public static void deviceOnlineChange(Device device) {
	// Counts as online when the device is online by either route; "0" only when both flags are
	// false.
	DeviceView view = ViewManager.getDeviceView(device.getId());
	if (view != null) {
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		if (mainContainer != null) {
			DvidInfo resultInfo = mainContainer.getDvid(String.valueOf(TYPE.DVID_ONLINE_CHANGE));
			if (resultInfo != null) {
				if (device.isOnline() || device.isLanOnline())
					resultInfo.updateValue("1");
				else
					resultInfo.updateValue("0");				
			}
		}
		
		if (previewContainer != null) {
			DvidInfo resultInfo = previewContainer.getDvid(String.valueOf(TYPE.DVID_ONLINE_CHANGE));
			if (resultInfo != null) {
				if (device.isOnline() || device.isLanOnline())
					resultInfo.updateValue("1");
				else
					resultInfo.updateValue("0");
			}
		}
	}
}

//仅在局域网中在线
public static void changeOnlyLanOnline(Device device) {
	// Example: online false and LAN true give "1", while both true give "0".
	DeviceView view = ViewManager.getDeviceView(device.getId());
	if (view != null) {
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		if (mainContainer != null) {
			DvidInfo resultInfo = mainContainer.getDvid(String.valueOf(TYPE.DVID_ONLY_LAN_ONLINE));
			if (resultInfo != null) {
				if(!device.isOnline()&&device.isLanOnline())
					resultInfo.updateValue("1");
				else
					resultInfo.updateValue("0");				
			}
		}
		if (previewContainer != null) {
			DvidInfo resultInfo = previewContainer.getDvid(String.valueOf(TYPE.DVID_ONLY_LAN_ONLINE));
			if (resultInfo != null) {
				if(!device.isOnline()&&device.isLanOnline())
					resultInfo.updateValue("1");
				else
					resultInfo.updateValue("0");
			}
		}
	}
}

// 更新模块信息
public static void changeModuleVersionFlag(String did, String flag) {
	// Only the main container is updated; the preview container keeps its value.
	DeviceView view = ViewManager.getDeviceView(did);
	if (view != null) {
		XmlContainer container = view.getMainContainer();
		if (container != null) {
			DvidInfo info = container.getDvid(String.valueOf(TYPE.DEVICE_NEW_MODULE));
			if (info != null) {
				info.updateValue(flag);
			}
		}
	}
}

//改变故障数
public static void changeFaultInfo(Device device,String dvidValue,String faultContent){
	// The fault content is written only when dvidValue is non-empty and not "0", while the fault
	// id is always written. dvidValue must be non-null, because equals is called on it first.
	DeviceView view = ViewManager.getDeviceView(device.getId());
	if (view != null) {
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		if (mainContainer != null) {
			if(!dvidValue.equals("0") && !TextUtils.isEmpty(dvidValue)){
				updateDvidValue(mainContainer, TYPE.DEVICE_FAULT_CONTENT, faultContent);
			}
			updateDvidValue(mainContainer, TYPE.DEVICE_FAULT_ID, dvidValue);
		}
		if (previewContainer != null) {
			if(!dvidValue.equals("0") && !TextUtils.isEmpty(dvidValue)){
				updateDvidValue(previewContainer, TYPE.DEVICE_FAULT_CONTENT, faultContent);
			}
			updateDvidValue(previewContainer, TYPE.DEVICE_FAULT_ID, dvidValue);
		}
	}
}

//改变天气信息
public static void changeWeatherInfo(Device device,JSONObject weatherJson) throws JSONException{
	// Every required key is read before any update, so a missing "now", "f1" or field throws
	// JSONException and leaves the dvids unchanged. aqiDetail is optional, and an absent pm2_5 is
	// written as an empty string.
	Log.i(TAG, "天气数据接收，更新界面显示dvid");
	DeviceView view = ViewManager.getDeviceView(device.getId());
	if(view != null) {
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		
		JSONObject now = weatherJson.getJSONObject("now");
		JSONObject f1 = weatherJson.getJSONObject("f1");
		String realWeatherTemp = now.getString("temperature");
		String realWeatherCode = now.getString("weather_code");
		String realWeatherDesc = now.getString("weather");
		String highTemp = f1.getString("day_air_temperature");
		String lowTemp = f1.getString("night_air_temperature");
		JSONObject aqiDetail = now.optJSONObject("aqiDetail");
		
		if(mainContainer != null) {
			updateDvidValue(mainContainer, TYPE.DVID_REAL_TIME_WEATHER_TEMP, realWeatherTemp);
			updateDvidValue(mainContainer, TYPE.DVID_REAL_TIME_WEATHER_CODE, realWeatherCode);
			updateDvidValue(mainContainer, TYPE.DVID_REAL_TIME_WEATHER_DESC, realWeatherDesc);
			if( aqiDetail != null )
				updateDvidValue(mainContainer, 20004, aqiDetail.optString("pm2_5"));
			// These dvid numbers are looked up by name through reflection on every call; a lookup
			// failure gives -1.
			updateDvidValue(mainContainer, getFieldValue("DVID_FUTURE1_WEATHER_TEMP_LOW"), lowTemp);
			updateDvidValue(mainContainer, getFieldValue("DVID_FUTURE1_WEATHER_TEMP_HIGH"), highTemp);
		}
		
		if(previewContainer != null) {
			updateDvidValue(previewContainer, TYPE.DVID_REAL_TIME_WEATHER_TEMP, realWeatherTemp);
			updateDvidValue(previewContainer, TYPE.DVID_REAL_TIME_WEATHER_CODE, realWeatherCode);
			updateDvidValue(previewContainer, TYPE.DVID_REAL_TIME_WEATHER_DESC, realWeatherDesc);
			if( aqiDetail != null )
				updateDvidValue(previewContainer, 20004, aqiDetail.optString("pm2_5"));
			updateDvidValue(previewContainer, getFieldValue("DVID_FUTURE1_WEATHER_TEMP_LOW"), lowTemp);
			updateDvidValue(previewContainer, getFieldValue("DVID_FUTURE1_WEATHER_TEMP_HIGH"), highTemp);
		}
	}
}

/**
 * Reads a static int by name from com.ixritec.machtalk.util.TYPE. The class needs a no-arg
 * constructor. Any failure returns -1; updateDvidValue then finds no dvid "-1" unless one is
 * defined, so the update has no effect.
 */
private static int getFieldValue(String field) {
	try {
		Class<?> clazz = Class.forName("com.ixritec.machtalk.util.TYPE");
		Object ins = clazz.newInstance();
		Field filed = clazz.getDeclaredField(field);
		filed.setAccessible(true);
		return filed.getInt(ins);
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	} catch (InstantiationException e) {
		e.printStackTrace();
	} catch (IllegalAccessException e) {
		e.printStackTrace();
	} catch (NoSuchFieldException e) {
		e.printStackTrace();
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	}
	return -1;
}

/**
 * Writes menu fields into the device status object "as" and adds keys to menuJson in place, then
 * broadcasts a copy. The status must contain "as", or getJSONObject throws. An unknown menu writes
 * the placeholders "null", "" and -1. In adds, index 0 is the notice, 1 the picture and 2 the
 * intro.
 */
public static void processMenuInfo(Device device,JSONObject menuJson) throws JSONException {
	if (device!=null&&device.getStatus()!=null && menuJson!=null) {
		JSONObject as = device.getStatus().getJSONObject("as");
		String id = menuJson.optString("id");
		Menu m = MenuManager.instance().getMenu(id);
		String step = MenuManager.instance().getRealStep(m,menuJson);
		if (m != null) {
			// Integer.valueOf(id) throws NumberFormatException for a non-numeric id, but it is
			// reached only when a menu was found. The model check compares whole model ids.
			String []adds = m.getStepInfo(step,menuJson.optString("status"),Integer.valueOf(id)>1077 && !Arrays.asList("dqrzuh","banfoo","gueqce").contains(device.getModelId()));
			as.put(String.valueOf(TYPE.DVID_MENU_NAME), m.getName());
			menuJson.put("name",m.getName());
			if (adds!=null) {
				as.put(String.valueOf(TYPE.DVID_MENU_STEP_NOTICE), adds[0]);
				as.put(String.valueOf(TYPE.DVID_MENU_STEP_PIC), adds[1]);
				as.put(String.valueOf(TYPE.DVID_MENU_STEP_INTRO), adds[2]);
				menuJson.put("stepInfo", adds[2]);
				menuJson.put("stepPic", adds[1]);
			}
			as.put(String.valueOf(TYPE.DVID_MENU_TOTAL_STEP), m.getTotalStep());
			// step must parse as an integer. Example: step "3" asks whether step 4 needs the
			// device, stored as 1 or 0.
			as.put(String.valueOf(TYPE.DVID_MENU_NEXT_NEED_DEVICE), (m.needDevice(Integer.valueOf(step)+1))?1:0);
		} else {
			as.put(String.valueOf(TYPE.DVID_MENU_NAME), "null");
			as.put(String.valueOf(TYPE.DVID_MENU_STEP_NOTICE), "");
			as.put(String.valueOf(TYPE.DVID_MENU_STEP_INTRO), "");
			as.put(String.valueOf(TYPE.DVID_MENU_STEP_PIC), "");
			as.put(String.valueOf(TYPE.DVID_MENU_TOTAL_STEP), "-1");
			as.put(String.valueOf(TYPE.DVID_MENU_NEXT_NEED_DEVICE), -1);
			menuJson.put("stepInfo", "");
			menuJson.put("stepPic","");
			menuJson.put("name","");
		}
		as.put(String.valueOf(TYPE.DVID_MENU_ID), id);
		as.put(String.valueOf(TYPE.DVID_MENU_STEP), step);
		as.put(String.valueOf(TYPE.DVID_MENU_LEFT_TIME), menuJson.optString("left"));
		as.put(String.valueOf(TYPE.DVID_MENU_STATUS), menuJson.optString("status"));
		// Copying through toString keeps the "from" key out of the caller's menuJson.
		JSONObject menuJsonObj = new JSONObject(menuJson.toString());
		menuJsonObj.put("from", device.getId());
		BaseHandler.sendMsg(ID.DEVICE_MENU_STATUS_CHANGE, menuJsonObj.toString());
	}
}

//菜谱变更
public static void changeMenuInfo(Device device,JSONObject menuJson) throws JSONException {
	// Only "actsPost" commands go through processMenuInfo before the containers are updated. The
	// menu is then looked up again by id for both containers.
	String cmd = menuJson.optString("cmd");
	if ("actsPost".equals(cmd)) {
		processMenuInfo(device,menuJson); //对menuJson增加key
	}
	
	DeviceView view = ViewManager.getDeviceView(device.getId());
	if (view != null) {
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		Menu m = MenuManager.instance().getMenu(menuJson.optString("id"));
		if (mainContainer != null) {
			updateMenuInfo(mainContainer,menuJson,m);
		}
		if (previewContainer != null) {
			updateMenuInfo(previewContainer,menuJson,m);
		}
	}
}

/**
 * Mirrors processMenuInfo but writes dvids, and takes the new-protocol flag from the SDK's menu
 * manager. A missing menu or device writes the placeholders instead. Callers pass a non-null
 * container, since the placeholder branch uses it directly.
 */
private static void updateMenuInfo(XmlContainer container,JSONObject menuJson, Menu m) {
	String step = MenuManager.instance().getRealStep(m,menuJson);
	String status = menuJson.optString("status");
	if (m != null && container != null && container.getDevice() != null) {
		String []adds = m.getStepInfo(step,status,MachtalkSDK.getMenuManager().isNewProtocol(Integer.valueOf(m.getId()))&&!Arrays.asList("dqrzuh","banfoo","gueqce").contains(container.getDevice().getModelId()));
		updateDvidValue(container,TYPE.DVID_MENU_TOTAL_STEP, ""+m.getTotalStep());
		updateDvidValue(container,TYPE.DVID_MENU_NAME, m.getName());
		if (adds != null) {
			updateDvidValue(container,TYPE.DVID_MENU_STEP_NOTICE, adds[0]);
			updateDvidValue(container, TYPE.DVID_MENU_STEP_PIC, adds[1]);
			updateDvidValue(container, TYPE.DVID_MENU_STEP_INTRO, adds[2]);
		}
		// Integer.valueOf(step) needs a numeric step, and the result is written as "1" or "0".
		updateDvidValue(container, TYPE.DVID_MENU_NEXT_NEED_DEVICE, (m.needDevice(Integer.valueOf(step)+1))?"1":"0");
	} else {
		updateDvidValue(container,TYPE.DVID_MENU_TOTAL_STEP, "-1");
		updateDvidValue(container,TYPE.DVID_MENU_NAME, "null");
		updateDvidValue(container, TYPE.DVID_MENU_STEP_NOTICE, "");
		updateDvidValue(container, TYPE.DVID_MENU_STEP_PIC, "");
		updateDvidValue(container, TYPE.DVID_MENU_STEP_INTRO, "");
		updateDvidValue(container, TYPE.DVID_MENU_NEXT_NEED_DEVICE, "-1");
	}
	updateDvidValue(container, TYPE.DVID_MENU_ID, menuJson.optString("id"));
	updateDvidValue(container, TYPE.DVID_MENU_STEP, step);
	updateDvidValue(container, TYPE.DVID_MENU_LEFT_TIME, menuJson.optString("left"));
	updateDvidValue(container, TYPE.DVID_MENU_STATUS, status);
}

/**
 * The dvid is looked up by its decimal string, so -1 becomes "-1". A missing entry makes the call
 * a no-op.
 */
public static void updateDvidValue(XmlContainer container,int dvid,String value) {
	DvidInfo resultInfo = container.getDvid(String.valueOf(dvid));
	if (resultInfo != null) {
		resultInfo.updateValue(value);
	}
}

//更新显示名称
public static void updateDeviceName(final String deviceId,final String newName) {
	if (Global.context instanceof Activity) {
		final Activity activty = (Activity) Global.context;
		activty.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The device view is looked up inside the posted runnable, so it uses whatever
				// view is registered when the runnable runs.
				DeviceView view = ViewManager.getDeviceView(deviceId);
				if (view != null) {
					if(view.getMainContainer() != null)
						view.getMainContainer().updateDeviceName(newName);
					if(view.getPreviewContainer() != null)
						view.getPreviewContainer().updateDeviceName(newName);
				}
			}
		});
	}
}

//我猜数据显示
public static void changeGuessInfo(Device device,String did,String key,String product,String result) {
	DeviceView view = ViewManager.getDeviceView(device.getId());
	if (view != null) {
		Log.i(TAG, "我猜数据接收，更新界面显示dvid");
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		if (mainContainer != null) {
			// The key is written only when did is non-null, while product and result are always
			// written.
			if (did != null) {
				updateDvidValue(mainContainer,TYPE.DVID_GUESS_KEY, key);
			}
			updateDvidValue(mainContainer,TYPE.DVID_GUESS_PRODUCT, product);
			updateDvidValue(mainContainer,TYPE.DVID_GUESS_REPORT_RESULT, result);
		}
		if (previewContainer != null) {
			if (did != null) {
				updateDvidValue(previewContainer,TYPE.DVID_GUESS_KEY, key);
			}
			updateDvidValue(previewContainer,TYPE.DVID_GUESS_PRODUCT, product);
			updateDvidValue(previewContainer,TYPE.DVID_GUESS_REPORT_RESULT, result);
		}
	}
}

//蓝牙可用性值改变
public static void updateBLEEnable(Device device, int value) {
	// The int value is written as its decimal string to both containers.
	DeviceView view = ViewManager.getDeviceView(device.getId());
	if (view != null) {
		XmlContainer mainContainer = view.getMainContainer();
		XmlContainer previewContainer = view.getPreviewContainer();
		if (mainContainer != null) {
			DvidInfo resultInfo = mainContainer.getDvid(String.valueOf(TYPE.DVID_BLE_OPEN));
			if (resultInfo != null)
				resultInfo.updateValue(String.valueOf(value));
		}
		if (previewContainer != null) {
			DvidInfo resultInfo = previewContainer.getDvid(String.valueOf(TYPE.DVID_BLE_OPEN));
			if (resultInfo != null)
				resultInfo.updateValue(String.valueOf(value));
		}
	}
}

}
