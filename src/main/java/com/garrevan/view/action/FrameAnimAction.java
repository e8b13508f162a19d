/*
 * Plays a frame animation on an ImageView target: the image names in animImgArray are loaded from
 * the device's image cache into Drawables in order and handed, with duration and loop, to
 * startFrameAnim.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.ImageView;

/**
 * 在目标图片控件上播放帧动画 <br>
 */
public class FrameAnimAction extends BaseAction {
	
	/** 用于LOG显示 */
	private static final String TAG = ChangeAction.class.getSimpleName();
	
    /** 目标控件 */
    private String target = null;
    
    /** 目标控件 */
    protected BaseView targetView= null;
    
    /** 是否循环动态 */
    private String loop="false";
    
    /** 帧动画时长 */
    private String duration = "100";
    
    /**
     * Frame image names separated by single spaces, for example "a.png b.png c.png" gives three
     * frames played in that order; perform logs and returns false when it is unset.
     */
    private String animImgArray;

    /**
     * 执行动作
     * 
     * @param context
     *            上下文环境
     * @param args
     *            参数，目前没有使用
     * @return 是否执行成功，成功则为true，失败则为false
     */
    @Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
    	boolean performed = false;
		if (target != null) {
			if (targetView == null){
				// The view found is kept in the field and reused by later performs.
				targetView = container.getView(target);
			}
			if(targetView == null){
				performed = false;
			} else {
				if (animImgArray == null) {// 未设置帧图片
					Log.e(TAG, "frame image not set...");
					return performed;
				}
				// 图片数组
				String[] imagArray = animImgArray.split(" ");

				Drawable[] drawArray = new Drawable[imagArray.length];

				for (int i = 0; i < imagArray.length; i++) {
					drawArray[i] = FileUtil.loadImgFromCache(container.getDevice(), imagArray[i]);
				}
				
				// duration goes through Integer.parseInt, so the default "100" gives 100 and a
				// non-integer text throws NumberFormatException; loop is true only for "true" in
				// any letter case.
				if(targetView instanceof ImageView){
					((ImageView) targetView).startFrameAnim(Integer.parseInt(duration), 
							Boolean.parseBoolean(loop), drawArray);
				}else{
					Log.e(TAG, "Wrong target type. must be an ImageView");
					return performed;
				}
				
				// Reached only when the target is an ImageView and the animation was started.
				performed = true;
			}
		} 

        return performed;
    }


	

}
