/*
 * Applies a set of optional string attributes to one target of an XmlContainer each time perform
 * runs. A target starting with a digit is tried first as a dvid: the resolved value attribute goes
 * to the device status and the dvid record, and the call ends there. Otherwise the target view is
 * looked up, each non-null common attribute goes to the matching BaseView setter, and further
 * options go to widget-specific setters chosen by instanceof. Most text attributes are resolved
 * through getRealValue with decimal and round. ChartChangeAction extends perform and reads
 * targetView once this method has succeeded.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.CircleBarView;
import com.garrevan.view.widget.CircleWaveView;
import com.garrevan.view.widget.CommonDialogView;
import com.garrevan.view.widget.GradientView;
import com.garrevan.view.widget.ImageView;
import com.garrevan.view.widget.ListView;
import com.garrevan.view.widget.NumberScrollerView;
import com.garrevan.view.widget.NumberView;
import com.garrevan.view.widget.SeekbarView;
import com.garrevan.view.widget.TimeTextView;
import com.garrevan.view.widget.WaterWaveView;

import java.util.Arrays;

/**
 * 这里的action 表示上下文需要调用 widget方法 <br>
 */
public class ChangeAction extends BaseAction {
	
	/** 用于LOG显示 */
	private static final String TAG = ChangeAction.class.getSimpleName();
	
    /** 目标控件或dvid */
    private String target = null;
    
    /** 目标控件 */
    protected BaseView targetView= null;
    
    /** 启用不启用 */
    private String enable = null;
    
    /** 显示隐藏 */
    private String visiable = null;
    
    /** 显示文字 */
    private String text = null;
    
    /** 需要赋值的小数位 */
    protected String decimal = "0";
    
    /** 数值的进位或舍数 */
    protected String round = "down";

    
    /** 组件默认显示图片 */
    private String img = null;
    
    /** 组件的背景图或父容器的背景图 */
    private String bkImg = null;
    
    /** 组件的背景颜色 */
    protected String bkRGB = null;
    
    /** 组件的文字颜色 */
    private String color = null;
    
    /** 组件的文字大小 */
    private String size = null;
    
    /** 可以重复使用动画效果：wheel、wave、turn */
    private String style = null;
    
    /** 组件的最小数值 */
    private String min = null;
    
    /** 组件最大数值 */
    private String max = null;
    
    /** 数值组件的步值 */
    private String step = null;
    
    /** 组件的中心点X位置 */
    private String x = null;
    
    /** 组件的中心点Y位置 */
    private String y = null;

    /** 上翻图片 */
    private String upImg = null;
    
    /** 下翻图片 */
    private String downImg = null;
    
    /** 是否显示标识 */
    private String showTag = null;
    
    /** 是否显示指示器 */
    private String pointer = null;
    
    /** 显示到图形下面的文字描述 */
    private String tag = null;
    
    /** 移动最大值 */
    private String moveMax = null;
    
    /** 移动最小值 */
    private String moveMin = null;
    
    /** 图形程扇面中是否显示当前百分比的文字 */
    private String showProgress = null;
    
    /** 图形色块颜色切换 */
    private String onColor = null;
    
    /** 前缀文字 */
    private String prefix = null;
    
    /** 后缀文字 */
    private String suffix = null;
    
    /** 是否显示标识 */
    private String mark = null;
    
    /** 渐变颜色显示 */
    private String colors = null;
    
    /** 初始化颜色 */
    private String reset = null;
    
    /** 放大倍数 */
    private String isEnlarge = null;
    
    /** 指示器是否可见 */
    private String isPointerVisible = null;
    
    /** 焦点颜色 */
    private String focusColor = null;
    
    /** 数据项 */
    protected String data = null;
    
    /** 水波放大动画数量 */
    private String puppleNum= null;
    
    /** 水波放大动画时长*/
    private String pupple= null;
    
    /** 水波扩散速率 */
    private String speed= null;

    /** 色圈边框颜色 */
    private String borderColor;

    /** 网络图片路径 */
    protected String url;
    
    /**
     * Read only for a CommonDialogView target, through Boolean.parseBoolean: "true" in any letter
     * case enables confirmation, and any other text, such as "1" or "yes", disables it.
     */
    private String enableConfirm;
    
    /**
     * 执行动作
     * 
     * @param container
     *            视图容器
     * @param context
     *            上下文环境
     * @param args
     *            参数
     * @return 是否执行成功，成功则为true，失败则为false
     */
    @Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
    	boolean performed;
		// A null or empty target, or a null container, makes perform return false without touching
		// any view or device.
		if (!TextUtils.isEmpty(target) && container!=null) {
			// target 首字为数字，应该为dvid
			if(Character.isDigit(target.charAt(0))){
				DvidInfo dInf = container.getDvid(target);
				// A digit-led target with no dvid record falls through to the view lookup, so
				// views whose names start with a digit still work.
				if(dInf != null){
					Device dev = container.getDevice();
					// Once the dvid record exists the call returns true, even when the container
					// has no device and nothing is written; with a device, the device status is
					// updated before the record's value.
					if(dev!=null){
						String tmpValue = getRealValue(container, value,decimal,round,args);
						dev.updateStatus(target, tmpValue);
						dInf.setValue(tmpValue);
					}
					return true;
				}
			}

			// The view found here is kept in the field, so later performs on this action reuse it
			// without a lookup; a failed lookup leaves it null and is retried on the next call.
			if (targetView == null)
				targetView = container.getView(target);
			if (targetView == null){
				performed = false;
			} else {
			
			boolean isTmp ;
			String tmp = "false";
			if (tmp.equals("true")) {
				isTmp = true;
			} else {
				isTmp = false;
			}						
			// 指定是否临时生效
			if (enable != null) {// 启用不启用
				targetView.setEnable(enable, isTmp);				
			}
			if (visiable != null) {// 显示隐藏
				String tmpText = getRealValue(container, visiable,decimal,round, args);
				targetView.setVisiable(tmpText, isTmp);
			}
			// Setters already called before a null resolution stay applied when perform returns
			// false, so a failure here can leave enable and visiable already changed.
			if (min != null) {// 最小值
				String tmpText = getRealValue(container, min,decimal,round, args);
				if (tmpText == null) {
					return false; // getRealValue 返回null则表示指定的变量不存在
				}
				targetView.setMin(tmpText, isTmp);
			}
			if (max != null) {// 最大值
				String tmpText = getRealValue(container, max,decimal,round, args);
				if (tmpText == null) {
					return false; // getRealValue 返回null则表示指定的变量不存在
				}
                targetView.setMax(tmpText, isTmp);
			}
			if (step != null) {// 步值
				String tmpText = getRealValue(container, step,decimal,round, args);
				if (tmpText == null) {
					return false; // getRealValue 返回null则表示指定的变量不存在
				}
				targetView.setStep(tmpText, isTmp);
			}
			
			if (targetView instanceof NumberView) {
				NumberView numberView = (NumberView) targetView;
				// The number view is refreshed once, after any of min, max or step was set and
				// before value below is applied.
				if(max !=null || min !=null || step !=null){
					numberView.refresh();
				}
			}
			
			if (value != null) {// 值
				String tmpText = getRealValue(container, value,decimal,round, args);
				if (tmpText == null) {
					return false; // getRealValue 返回null则表示指定的变量不存在
				}
				targetView.setValue(tmpText, isTmp);
			}
			if (text != null) {// 显示文字
				String tmpText = getRealValue(container, text,decimal,round, args);
				if (tmpText == null) {
					return false; // getRealValue 返回null则表示指定的变量不存在
				}
				if(targetView instanceof TimeTextView){
					// prefix and suffix reach a TimeTextView only together with text, and they are
					// set before setText.
					if(prefix!=null){
						((TimeTextView) targetView).setPrefix(prefix);
					}
					if(suffix!=null){
						((TimeTextView) targetView).setSuffix(suffix);
					}
				}
				targetView.setText(tmpText, isTmp);
			}
			if(targetView instanceof SeekbarView){
				SeekbarView seekbarView =((SeekbarView) targetView);
				if(showTag!=null){
					seekbarView.setShowTag(showTag,isTmp);
				}
				if(pointer!=null){
					seekbarView.setPointer(pointer,isTmp);
				}
				if(tag!=null){
					String tmpText = getRealValue(container, tag,decimal,round, args);
					if (tmpText == null) {
						return false;// getRealValue 返回null则表示指定的变量不存在
					}
					seekbarView.setTag(tmpText);
				}
				if(moveMax!=null){
					String tmpText = getRealValue(container, moveMax,decimal,round, args);
					seekbarView.setMoveMax(tmpText);
				}
				if(moveMin!=null){
					String tmpText = getRealValue(container, moveMin,decimal,round, args);
					seekbarView.setMoveMin(tmpText);
				}
				// The seekbar is refreshed when a mark or tag attribute is configured, after tag
				// and the move limits have been set.
				if (mark !=null || tag !=null ) {
					seekbarView.refresh();
				}
			}
			// From here to the image url, the widget-specific options other than the GradientView
			// value are passed as the raw attribute strings, not resolved through getRealValue,
			// and each group applies only when the target is of that type.
			if(targetView instanceof CircleBarView){
				CircleBarView circleView =((CircleBarView) targetView);
				if(showProgress!=null){
					circleView.setShowProgress(showProgress,isTmp);
				}
				if(onColor!=null){
					circleView.setOnColor(onColor,isTmp);
				}
				
			}
			if (targetView instanceof GradientView) {
				GradientView grdientView = (GradientView) targetView;
				if (colors != null) {
					// GradientView gets the raw colors string and the resolved value with true
					// rather than isTmp. The resolved value has already gone through setValue above.
					grdientView.setColors(colors, true);
				}
				if (value != null) {
					grdientView.setValue(getRealValue(container, value,decimal,round, args), true);
				}
				if (reset != null) {
					grdientView.setReset(reset);
				}
			}
			if(targetView instanceof NumberScrollerView){
				NumberScrollerView numberScroller =((NumberScrollerView) targetView);
				if(isPointerVisible!=null){
					numberScroller.setPointerVisible(isPointerVisible, isTmp);
				}
				if(isEnlarge!=null){
					numberScroller.setEnlarge(isEnlarge, isTmp);
				}
				if(focusColor!=null){
					numberScroller.setFocusColor(focusColor, isTmp);
				}
			}
			if(targetView instanceof ListView){
				ListView listview = (ListView) targetView;
				if(data!=null){
					listview.setData(data,isTmp);
				}
			}
			if(targetView instanceof WaterWaveView ){
             WaterWaveView waterWaveView = (WaterWaveView) targetView;
             if(puppleNum!=null) {
            	 waterWaveView.setPuppleNum(puppleNum,isTmp);
            }
            if(pupple!=null){
            	waterWaveView.setPupple(pupple,isTmp);
            }
				
			}
			if(targetView instanceof CircleWaveView){
	            CircleWaveView circleWaveView = (CircleWaveView) targetView;
				if(speed!=null){
					circleWaveView.setSpeed(speed,isTmp);
				}

				if(borderColor!=null){
					circleWaveView.setBorderColor(borderColor,isTmp);
				}
			}
			if(targetView instanceof CommonDialogView){
				CommonDialogView dialogView = (CommonDialogView) targetView;
				if(enableConfirm != null){
					dialogView.enableConfirm(Boolean.parseBoolean(enableConfirm));
				}
			}
			if (targetView instanceof ImageView){
				ImageView imageView = (ImageView) targetView;
				if(url!=null){
					imageView.setUrl(url);
				}
			}
			if (color != null) {// 组件的文字颜色
				// 只有以#开头的颜色时才接受
				if(color.startsWith("#")){		
					// A view in a group takes the color through setGroupColor rather than its own
					// setColor.
					if (targetView.inGroup()) {
						targetView.setGroupColor(color, isTmp);
					} else {
						targetView.setColor(color, isTmp);
					}
				}
			}
			// size and style are passed unresolved, as written in the attribute.
			if (size != null) {// 组件的文字大小
				targetView.setSize(size, isTmp);
			}
			if (style != null) {// 可以重复使用动画效果：wheel、wave、turn
				targetView.setStyle(style, isTmp);
			}
			if (img != null) { // 组件默认显示图片
				String tmpImg = getRealValue(container, img,decimal,round, args);
				if (tmpImg == null) {
					return false; // getRealValue 返回null则表示指定的变量不存在
				}
				targetView.setImg(tmpImg, isTmp);
			}
			if (bkImg != null) { // 组件的背景图或父容器的背景图
				String tmpBkImg = getRealValue(container,bkImg,decimal,round,args);
				if (tmpBkImg == null) {
					return false; // getRealValue 返回null则表示指定的变量不存在
				}
				// A comma after the first character makes a pressed/normal pair, e.g.
				// "up.png,down.png" gives upImg "up.png" and downImg "down.png". Parts after the
				// second are ignored. A single image clears any earlier pair.
				if (tmpBkImg.indexOf(",") > 0) {
					String[] imgs = tmpBkImg.split(",");
					upImg = imgs[0];
					downImg = imgs.length > 1 ? imgs[1] : null;
				} else{
					upImg = null;
					downImg = null;
					// Same group rule as for color: a grouped view gets the single background
					// through setGroupBkImg.
					if (targetView.inGroup()) {
						targetView.setGroupBkImg(tmpBkImg, isTmp);
					} else {
						targetView.setBkImg(tmpBkImg, isTmp);
					}
				}
			}
			// upImg and downImg are fields, so a pair set by an earlier perform keeps being
			// re-applied on later calls until a single-image bkImg clears it.
			if (upImg != null&& downImg != null) {
				StateListDrawable createFromPath = null;// 创建点击样式
				Drawable normal;
				// A part starting with # is parsed as a color, for example "#FF0000" gives a red
				// ColorDrawable, and Color.parseColor throws IllegalArgumentException on an
				// unknown color; any other part is loaded as an image through the device's cache.
				if (upImg.startsWith("#")) {
					normal = new ColorDrawable(Color.parseColor(upImg));
				} else {
					normal = FileUtil.loadImgFromCache(container.getDevice(), upImg);
				}
				Drawable press;
				if (downImg.startsWith("#")) {
					press = new ColorDrawable(Color.parseColor(downImg));
				} else {
					press = FileUtil.loadImgFromCache(container.getDevice(), downImg);
				}
				
				createFromPath = new StateListDrawable();
				// The pressed state must be added before the empty state set, because a
				// StateListDrawable uses the first matching entry and the empty set matches every
				// state.
				createFromPath.addState(new int[] { android.R.attr.state_pressed }, press);
				createFromPath.addState(new int[] {}, normal);
				Util.setBackgroundCompatible(targetView.getView(), createFromPath);
			
			}
			if (bkRGB != null) { // 组件的背景颜色
				// bkRGB holds three parts separated by single spaces, such as "255 128 0"; each
				// part may be a variable and is resolved below without args.
				String[] rgbArray = bkRGB.split(" ");
				// A malformed triple is logged and ends perform with true, so the x and y
				// attributes below are not applied.
				if (rgbArray.length != 3) {
					Log.e(TAG, "wrong rgb color set");
					return true;
				}
				String rStr = getRealValue(container, rgbArray[0],decimal,round);
				String gStr = getRealValue(container, rgbArray[1],decimal,round);
				String bStr = getRealValue(container, rgbArray[2],decimal,round);
				if (!Util.isNumeric(rStr) || !Util.isNumeric(gStr) || !Util.isNumeric(bStr)) {
					Log.e(TAG, "wrong rgb color set:" + Arrays.toString(rgbArray));
					return true;
				}
				// Parts are parsed as doubles and truncated toward zero, so "12.9" gives 12; the
				// ints go to setBkRGBColor as they are.
				int r = (int) Double.parseDouble(rStr);
				int g = (int) Double.parseDouble(gStr);
				int b = (int) Double.parseDouble(bStr);
				targetView.setBkRGBColor(r, g, b);
			}
			// x and y are handed over as written, without resolution.
			if (x != null) { // 组件的中心点X位置
				targetView.setX(x);
			}
			if (y != null) { // 组件的中心点Y位置
				targetView.setY(y);
			}
			// Reached only when no attribute resolved to null and the bkRGB checks passed.
			performed = true;
		}
		}else{
			performed = false;
		}
    	return performed;
    }


	

}
