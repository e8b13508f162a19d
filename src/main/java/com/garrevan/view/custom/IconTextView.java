package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab indicator: an icon above its text. The icon alpha (0..1) blends icon and text from the
 * normal grey to the selected colour, so tabs can fade into each other while the pager scrolls.
 */
public class IconTextView extends TextView {
    private static final int NORMAL_COLOR = 0xFF999999;
    private static final int SELECTED_COLOR = 0xFF3A8EE6;
    private Drawable icon;
    private float iconAlpha = 0;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(NORMAL_COLOR);
    }

    public void setIcon(int resId) {
        icon = getResources().getDrawable(resId).mutate();
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        setIconAlpha(iconAlpha);
    }

    public void setIconAlpha(float alpha) {
        iconAlpha = alpha;
        int r = (int) (Color.red(NORMAL_COLOR) + (Color.red(SELECTED_COLOR) - Color.red(NORMAL_COLOR)) * alpha);
        int g = (int) (Color.green(NORMAL_COLOR) + (Color.green(SELECTED_COLOR) - Color.green(NORMAL_COLOR)) * alpha);
        int b = (int) (Color.blue(NORMAL_COLOR) + (Color.blue(SELECTED_COLOR) - Color.blue(NORMAL_COLOR)) * alpha);
        int color = Color.rgb(r, g, b);
        setTextColor(color);
        if (icon != null) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }
}
