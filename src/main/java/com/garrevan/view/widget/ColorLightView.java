/*
 * Links a ColorLightCircle picker to a brightness value. show registers this object as the
 * picker's listener and pushes the optional radius, ring width and thumb radius onto it. After
 * that, each hue change (colorChanged) and each brightness percentage (setValue) goes through
 * sendColor, which combines the two into colorValue.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.garrevan.base.util.Log;
import com.garrevan.view.custom.ColorLightCircle;

public class ColorLightView extends BaseView implements ColorLightCircle.OnColorChangedListener{
    private int progress = 100;
    private int colorValue = 0x00FFFFFF;
    private int color = 0xFFFFFFFF;
    private String circleWidth;
    private String radius;
    private String pointerRadius;

    public ColorLightView(Context context) {
        super(context);
        view = new ColorLightCircle(context);
        view.setId(viewIdCounter);
    }

    /**
     * Empty strings and numbers outside 0 to 100 are ignored. A non-numeric string makes parseInt
     * throw after super.setValue has already run.
     */
    public void setValue(String val, boolean tmp) {

        super.setValue(val, tmp);
        if(!TextUtils.isEmpty(val) && (Integer.parseInt(val)>=0 && Integer.parseInt(val)<=100 )){
            progress = Integer.parseInt(val);
            sendColor();
        }
    }

    @Override
    public void show() {
        super.show();
        ColorLightCircle colorLight = (ColorLightCircle) view;
        colorLight.setmListener(this);
        if(!TextUtils.isEmpty(radius)) colorLight.setmRadius(Float.parseFloat(radius));
        if(!TextUtils.isEmpty(circleWidth)) colorLight.setmCircleWidth(Integer.parseInt(circleWidth));
        if(!TextUtils.isEmpty(pointerRadius)) colorLight.setmThumbRadius(Float.parseFloat(pointerRadius));
        colorLight.refreshView();
    }

    @Override
    public void colorChanged(int color) {
        this.color = color;
        sendColor();
    }

    @Override
    public void colorDone(int color) {
    }

    /**
     * Alpha is stripped, hue and saturation are kept, and brightness is replaced by progress. For
     * example, picked white with progress 40 gives HSV (0, 0, 0.4), which is 0x666666.
     */
    private void sendColor() {
        int realColor = color & 0x00FFFFFF;
        float[] colorHsv = new float[]{0, 0, 1};
        Color.colorToHSV(realColor, colorHsv);
        colorHsv[2] = (float) progress / 100;
        colorValue = Color.HSVToColor(colorHsv);
        Log.i("ccj", "----colorValue & 0x00FFFFFF----:" + (colorValue & 0x00FFFFFF));
    }

}
