/*
 * Turns a NumberPicker into a wheel of display strings whose picker positions run from 0 to n-1.
 * calcDispValues builds the strings, either from the comma-separated dispArray with "@" keys
 * looked up through I18nManager, or from min to max in steps of step. setValue() and show() map a
 * number to a position with (value - min) / step, clamped to the list. show() also resolves
 * variable values and restyles the wheel paint, center EditText and divider by writing private
 * picker fields through reflection. The change listener and onScrollStateChange hide the center
 * text while the wheel moves, update operaValue and run "change" and delayed "up" actions.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.custom.NumberPicker;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.font.TypefaceLoader;

import java.lang.reflect.Field;

/**
 *
 * 文件名：NumberView.java<br/>
 *
 * 数字选择器
 */
public class NumberView extends BaseView implements NumberPicker.OnScrollListener {
    private static final String TAG = NumberView.class.getSimpleName();

    /**
     * Picker position i shows dispValues[i]; null until calcDispValues succeeds and again after it
     * fails.
     */
    private String[] dispValues;
    /**
     * When non-empty, the list comes from here, min is forced to "0" and operaValue holds the
     * picked position rather than its text.
     */
    private String dispArray;

    private String textColor;

    /**
     * True from touch scroll or fling until idle; stops the change handler from showing the center
     * text while the wheel is still moving.
     */
    private boolean isScrolling;
    /**
     * Defaults are set in the constructor; centerSize is resolved through xmlContainer.getValue as
     * a pixel size and centerColor goes through Color.parseColor, which throws on a malformed
     * string.
     */
    private String centerSize;
    private String centerColor;
    private String fixZero;

    /**
     * A string starting with "#" is a color, anything else an image name for loadImg; null keeps
     * the picker's own divider.
     */
    private String dividerColor = null;

    private String fontFace;

    /**
     * With the defaults min 0, max 100, step 1 and fixZero "true", the wheel holds 101 entries:
     * "00" to "09", then "10" to "100".
     */
    public NumberView(Context context) {
        super(context);
        centerSize = "30";
        centerColor = "#E8374A";
        fixZero = "true";
        view = new NumberPicker(context);
        ((NumberPicker) view).setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        view.setId(viewIdCounter);
        min = "0";
        max = "100";
        step = "1";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View updateView(View target) {
        // A null target gets a fresh NumberPicker, so the base class always receives a picker.
        return super.updateView(target == null ? new NumberPicker(context) : target);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getValue() {
        // An empty value falls back to min and is stored, so later calls return min as well.
        if (TextUtils.isEmpty(operaValue)) {
            operaValue = min;
        }
        return operaValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(String v, boolean tmp) {
        if (TextUtils.isEmpty(v)) {
        	v = min;
        }
        super.setValue(v, tmp);

        if (!Util.isDigit(v)) {
            Log.e(TAG, "NumberView的值必须为数字" + v);
            return;
        }

        NumberPicker number = (NumberPicker) view;
        final int stepValue = Integer.parseInt(step);
        // Parsing through double truncates, so "12.7" is treated as 12.
        int val = (int) Double.parseDouble(v);
    	// A value off the step grid is only logged; integer division below rounds it toward zero,
    	// so with min 0 and step 5 the value 12 selects position 2, "10".
    	if (stepValue != 0 && val % stepValue != 0) {
    		Log.e(TAG, "无效的NumberView值" + v);
    	}

        int tmpValue = val;
        // The list is built on first use, and checked again when step is zero. Changes through
        // setMax, setMin or setStep need refresh() or show() to rebuild it.
        if (dispValues == null || stepValue == 0) {
            if (!calcDispValues(number)) {
                return;
            }
        }

        // Example: min 10, step 5 and value 27 give (27 - 10) / 5 = 3, the entry "25"; values
        // below min clamp to 0 and values past the end clamp to the last position. When step is
        // zero, calcDispValues has already failed and returned, so this division is not reached.
        tmpValue = Math.max((tmpValue - Integer.parseInt(min)) / stepValue, 0);
        tmpValue = Math.min(tmpValue, dispValues.length - 1);

        number.setValue(tmpValue);
    }

    @Override
    public void setMax(final String value, boolean tmp) {
        super.setMax(value, tmp);
    }

    @Override
    public void setMin(final String value, boolean tmp) {
        super.setMin(value, tmp);
    }

    @Override
    public void setStep(final String value, boolean tmp) {
        super.setStep(value, tmp);
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        // The boolean result is ignored; after a failed rebuild dispValues is null while the
        // picker keeps its earlier list.
        NumberPicker number = (NumberPicker) view;
        calcDispValues(number);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEventListener() {
        ((NumberPicker) view).setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The first EditText child is the picker's center text; it is shown again only
                // when the wheel is not scrolling and centerSize is set.
                for (int i = 0; i < picker.getChildCount(); i++) {
                    View child = picker.getChildAt(i);
                    if (child instanceof EditText) {
                        if (!isScrolling && centerSize != null) {
                            child.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

                if (!TextUtils.isEmpty(dispArray)) {
                    operaValue = String.valueOf(newVal);
                } else {
                    // Without dispArray, operaValue is the displayed text, leading zero included,
                    // so position 5 with min 0 and fixZero gives "05".
                    operaValue = String.valueOf(dispValues[newVal]);
                }

                if (listeners != null) {
                    for (Listener listener : listeners) {
                        if (listener.getType().equals("change")) {
                        	ActionUtil.performAction(xmlContainer, listener.getCondition());
                        }
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show() {
        super.show();

        final NumberPicker number = (NumberPicker) view;
        // This view receives scroll state changes, which drive the hiding of the center text and
        // the "up" actions.
        number.setOnScrollListener(this);

        Log.i(TAG, "Step=" + step + " min=" + min + " max=" + max);
        // An invalid range or step stops show() before the value and styling are applied.
        if (!calcDispValues(number)) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
        	value = min;
            number.setValue(0);
        }

        String tmpValue = value;
        // Strings containing "{" or "@" are resolved through ParserUtil; a null or unchanged
        // result falls back to min.
        if (value.contains("{") || value.contains("@")) {
            value = ParserUtil.explainVariable(xmlContainer, value);
            if (value == null || value.equals(tmpValue)) {
                value = min;
            }
        }

        // 如果是非数字，异常，则设置为min的值
        if (!Util.isNumeric(value)) {
        	Log.e(TAG, "value值错误：" + value);
        	value = min;
        }

        operaValue = value;

        // Same mapping as setValue(); with dispArray, min is "0", so the value divided by step is
        // taken as the position.
        int index = (Integer.parseInt(value) - Integer.parseInt(min)) / Integer.parseInt(step); // 除以步长
        index = Math.max(index, 0);
        index = Math.min(index, dispValues.length - 1);
        number.setValue(index);

        // centerSize defaults to "30", so this styling runs unless centerSize has been emptied.
        if (!TextUtils.isEmpty(textColor) || !TextUtils.isEmpty(centerSize) || !TextUtils.isEmpty(fontFace)) {
            // This new Paint replaces the wheel paint as a whole, so text size is left at the
            // Paint default when size holds -100000.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);

            if (size != -100000) {
                paint.setTextSize(size);
            }

            if (!TextUtils.isEmpty(textColor)) {
                paint.setColor(Color.parseColor(textColor));
            }

            if (!TextUtils.isEmpty(fontFace)) {
                Typeface tf = TypefaceLoader.getTypeface(context, fontFace);
                paint.setTypeface(tf);
            } else {
                Typeface tf = TypefaceLoader.getDefaultTypeface();
                if (tf != null) {
                    paint.setTypeface(tf);
                }
            }

            // The field is written by reflection because the picker offers no setter for its wheel
            // paint in the code used here.
            resetProperty(number, "mSelectorWheelPaint", paint);

            for (int i = 0; i < number.getChildCount(); i++) {
                View child = number.getChildAt(i);
                if (child instanceof EditText) {
                    EditText et = (EditText) child;
                    et.setFocusable(true);
                    et.setGravity(Gravity.CENTER);

                    // Only the first EditText is styled, with a size in pixels rather than scaled
                    // units.
                    et.setTextSize(TypedValue.COMPLEX_UNIT_PX, xmlContainer.getValue(centerSize));
                    et.setTextColor(Color.parseColor(centerColor));

                    Typeface tf = null;
                    if (!TextUtils.isEmpty(fontFace)) {
                        tf = TypefaceLoader.getTypeface(context, fontFace);
                    } else {
                        tf = TypefaceLoader.getDefaultTypeface();
                    }

                    if (tf != null) {
                    	et.setTypeface(tf);
                    }
                    break;
                }
            }
        }

        if (dividerColor != null) {
        	Drawable divider = null;
        	if (dividerColor.startsWith("#")) {
            	divider = new ColorDrawable(Color.parseColor(dividerColor));
            } else {
            	divider = loadImg(dividerColor);
            }
        	// Either a ColorDrawable for a "#" value or the loaded image becomes the picker's
        	// selection divider.
        	resetProperty(number, "mSelectionDivider", divider);
        }
    }

    private void resetProperty(Object o, String propertyName, Object t) {
    	// getDeclaredFields covers only the runtime class, not its superclasses; when no field
    	// matches, nothing changes, and reflection errors are printed and swallowed.
    	Field[] pickerFields = o.getClass().getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals(propertyName)) {
                pf.setAccessible(true);
                try {
                    pf.set(o, t);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     *
     * 功能描述:根据步长等值计算显示的数值列表 <br/>
     *
     * @param number
     * @return 计算成功返回true
     */
    private boolean calcDispValues(NumberPicker number) {
        // Cleared first so that any early false return leaves no stale list behind.
        dispValues = null;

        if (!TextUtils.isEmpty(dispArray)) {
            dispValues = dispArray.split(",");
            for (int i = 0; i < dispValues.length; i++) {
                if (dispValues[i].startsWith("@")) {
                    dispValues[i] = I18nManager.getString(xmlContainer.getDevice(), dispValues[i]);
                }
            }

            // Forcing min to "0" makes the (value - min) / step mapping treat values as positions.
            this.min = "0";
        } else {
            // Integer.valueOf throws NumberFormatException on non-numeric step, max or min.
            int stepValue = Integer.valueOf(step);
            int maxValue = Integer.valueOf(max);
            int minValue = Integer.valueOf(min);

            if (maxValue < minValue) {
            	Log.e(TAG, "NumberView:最大值不能小于最小值");
                return false;
            }

            if (stepValue <= 0) {
                Log.e(TAG, "NumberView步长不能小于或等于0" + step);
                return false;
            }

            // Example: min 0, max 10, step 3 gives 10 / 3 + 1 = 4, plus 1 for the remainder, so 5
            // entries: 0, 3, 6, 9, then 12 exceeds max and the last entry becomes max, "10".
            int dispCount = (maxValue - minValue) / stepValue + 1;
            if ((maxValue - minValue) % stepValue != 0) {
                dispCount += 1;
            }

            dispValues = new String[dispCount];
            for (int i = 0; i < dispCount; i++) {
                int val = minValue + stepValue * i;
                if (val <= maxValue) {
					// Values from 0 to 9 get a leading "0" when fixZero parses as true, so 5 becomes
					// "05".
					if (val >= 0 && val < 10 && Boolean.parseBoolean(fixZero)) {
                        dispValues[i] = "0" + String.valueOf(val);
                    } else {
                		dispValues[i] = String.valueOf(val);
                	}
                } else {
                    dispValues[i] = max;
                }
            }
        }

        // The displayed values are cleared, the range is set to 0..n-1, and then the new list is
        // installed, so picker positions index straight into dispValues.
        number.setDisplayedValues(null);
        number.setMinValue(0);
        number.setMaxValue(dispValues.length - 1);
        number.setDisplayedValues(dispValues);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof EditText) {
                EditText et = (EditText) child;
                // On idle, the center text returns and each "up" listener's action is posted 100
                // ms later on a Handler bound to the calling thread's looper.
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    if (centerSize != null) {
                        et.setVisibility(View.VISIBLE);
                    }

                    if (listeners != null) {
                        for (final Listener listener : listeners) {
                            if (listener.getType().equals("up")) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    	ActionUtil.performAction(xmlContainer, listener.getCondition());
                                    }
                                }, 100);
                            }
                        }
                    }
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Touch scrolling and flinging both hide the center text so only the wheel
                    // paint shows while it moves.
                    isScrolling = true;
                    et.setVisibility(View.GONE);
                } else if (scrollState == SCROLL_STATE_FLING) {
                    isScrolling = true;
                    et.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
}
