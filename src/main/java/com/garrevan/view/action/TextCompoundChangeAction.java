/*
 * Runs the parent change, then sets up to four compound images on the target TextView, loading
 * each from the device's image cache.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.TextView;

/**
 * 图片文字切换触发器
 * 继承changeaction
 **/
public class TextCompoundChangeAction extends ChangeAction {
    private String leftImg, rightImg, topImg, bottomImg;

    public boolean perform(XmlContainer container, Context context) {
        boolean result = false;
        // Images are applied only when the parent succeeded and at least one name is set. A side
        // whose name is null or empty gets a null drawable, which clears that side. The method
        // still returns true when this block is skipped.
        if (super.perform(container, context) && (leftImg != null || rightImg != null || topImg != null || bottomImg != null)) {
            Drawable leftDrawable = loadImg(container.getDevice(), leftImg);
            Drawable rightDrawable = loadImg(container.getDevice(), rightImg);
            Drawable topDrawable = loadImg(container.getDevice(), topImg);
            Drawable bottomDrawable = loadImg(container.getDevice(), bottomImg);
            // All four images are loaded before this check, so a missing target still costs the
            // cache lookups.
            if (targetView == null) {
                Log.e("TextCompoundChangeAction", "target have not seted");
                return false;
            }
            ((TextView) targetView).setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        }
        result = true;
        return result;
    }

    private Drawable loadImg(Device device, String imgName) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(imgName))
            drawable = FileUtil.loadImgFromCache(device, imgName);
        return drawable;
    }
}
