/*
 * Adapts a NumberScroller widget to the BaseView attribute model, holding most attributes as
 * strings that show() parses and pushes into the widget in one pass before a single refreshView().
 * The value, min, max and enable setters call the base setter and also apply a usable string to
 * the widget at once. The focus color, pointer visibility and enlarge setters record the string
 * unless tmp is set, apply it, and redraw. setEventListener relays drag progress to "move"
 * listeners and release progress to "up" listeners through operaValue, which getValue() returns,
 * so show() must run after the attribute fields are filled.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.NumberScroller;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;

/**
 * 计量器
 *
 */
public class NumberScrollerView extends BaseView {

    /**
     * Color string applied by setFocusColor() at once and again by show(); an empty string leaves
     * the widget's color alone.
     */
    private String focusColor;

    private String pointer;
    private String pointerWidth;
    private String pointerHeight;

    private String lineColor;
    private String lineWidth;
    private String lineHeight;

    /**
     * These three flags act only when they equal exactly "true" or "false"; any other text is
     * ignored.
     */
    private String isPointerVisible;
    private String isEnlarge;
    private String touchable;

    private String focusSize;

    /**
     * Speed steps and length are parsed with Integer.parseInt in show(), so a non-numeric string
     * throws there.
     */
    private String step1;
    private String step2;
    private String step3;
    private String length;

    public NumberScrollerView(Context context) {
        super(context);
        view = new NumberScroller(context);
        view.setId(viewIdCounter);
    }

    @Override
    public void setValue(final String value, boolean tmp) {
        super.setValue(value, tmp);
        // A value that fails Util.isDigit still reaches the base setter but leaves the widget's
        // progress unchanged.
        if (Util.isDigit(value)) {
            ((NumberScroller) view).setProgress(Integer.parseInt(value));
        }
    }

    @Override
    public void setMin(final String min, boolean tmp) {
        super.setMin(min, tmp);
        if (Util.isDigit(min)) {
            ((NumberScroller) view).setMin(Integer.parseInt(min));
        }
    }

    @Override
    public void setMax(final String max, boolean tmp) {
        super.setMax(max, tmp);
        if (Util.isDigit(max)) {
            ((NumberScroller) view).setMax(Integer.parseInt(max));
        }
    }

    @Override
    public void setEnable(final String enable, boolean tmp) {
        super.setEnable(enable, tmp);
        // Only the exact strings "true" and "false" change touchability; any other non-empty text
        // leaves it as it was.
        if (!TextUtils.isEmpty(enable)) {
            if ("true".equals(enable)) {
                ((NumberScroller) view).setTouchable(true);
            } else if ("false".equals(enable)) {
                ((NumberScroller) view).setTouchable(false);
            }
        }
    }

    public void setFocusColor(String focusColor, boolean tmp) {
        // With tmp set, the color reaches the widget without being recorded, so the next show()
        // puts back the recorded color.
        if (!tmp) {
            this.focusColor = focusColor;
        }
        if (!TextUtils.isEmpty(focusColor)) {
            ((NumberScroller) view).setFocusColor(focusColor);
            ((NumberScroller) view).refreshView();
        }
    }

    public void setPointerVisible(String isPointerVisible, boolean tmp) {
        if (!tmp) {
            this.isPointerVisible = isPointerVisible;
        }
        if (!TextUtils.isEmpty(isPointerVisible)) {
            if ("true".equals(isPointerVisible)) {
                ((NumberScroller) view).setPointerVisible(true);
            } else if ("false".equals(isPointerVisible)) {
                ((NumberScroller) view).setPointerVisible(false);
            }
            ((NumberScroller) view).refreshView();
        }
    }

    public void setEnlarge(String isEnlarge, boolean tmp) {
        if (!tmp) {
            this.isEnlarge = isEnlarge;
        }
        if (!TextUtils.isEmpty(isEnlarge)) {
            if ("true".equals(isEnlarge)) {
                ((NumberScroller) view).setEnlarge(true);
            } else if ("false".equals(isEnlarge)) {
                ((NumberScroller) view).setEnlarge(false);
            }
            ((NumberScroller) view).refreshView();
        }
    }

    @Override
    public String getValue() {
        // Holds the raw value set in show() until a drag or release replaces it with the widget's
        // progress.
        return operaValue;
    }

    @Override
    public void setEventListener() {
        ((NumberScroller) view).setOnViewChangedListener(new NumberScroller.OnViewChangedListener() {
            @Override
            public void onProgressTrackingTouch(int progress) {
                if (listeners != null) {
                    for (Listener listener : listeners) {
                        // operaValue is updated before each matching listener's action runs, so
                        // getValue() gives the progress at that moment.
                        if (listener.getType().equals("move")) {
                            operaValue = String.valueOf(progress);
                            ActionUtil.performAction(xmlContainer, listener.getCondition());
                        }
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                if (listeners != null) {
                    for (Listener listener : listeners) {
                        // The same relay as for "move", but only on release, so "up" actions see
                        // the final position.
                        if (listener.getType().equals("up")) {
                            operaValue = String.valueOf(progress);
                            ActionUtil.performAction(xmlContainer, listener.getCondition());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        NumberScroller numberScroller = (NumberScroller) view;
        // Sizing uses the rounded w and h before any other attribute is applied; the numeric
        // attributes below are parsed without a digit check, so a non-numeric string throws
        // NumberFormatException.
        numberScroller.init(Util.getRound(w), Util.getRound(h));

        if (!TextUtils.isEmpty(max)) {
            numberScroller.setMax(Integer.parseInt(max));
        }

        if (!TextUtils.isEmpty(min)) {
            numberScroller.setMin(Integer.parseInt(min));
        }

        if (!TextUtils.isEmpty(step1)) {
            numberScroller.setVelocityStep1(Integer.parseInt(step1));
        }

        if (!TextUtils.isEmpty(step2)) {
            numberScroller.setVelocityStep2(Integer.parseInt(step2));
        }

        if (!TextUtils.isEmpty(step3)) {
            numberScroller.setVelocityStep3(Integer.parseInt(step3));
        }

        if (!TextUtils.isEmpty(length)) {
            numberScroller.setLength(Integer.parseInt(length));
        }

        if (size != -100000) {
            // The float size is truncated, so 14.7 becomes 14.
            numberScroller.setTextSize((int) size);
        }

        if (!TextUtils.isEmpty(focusSize)) {
            // Unlike size, focusSize is resolved through xmlContainer.getValue before the cast to
            // int.
            numberScroller.setTextFocusSize((int) xmlContainer.getValue(focusSize));
        }

        if (!TextUtils.isEmpty(colorValue)) {
            numberScroller.setColor(colorValue);
        }

        if (!TextUtils.isEmpty(focusColor)) {
            numberScroller.setFocusColor(focusColor);
        }

        if (!TextUtils.isEmpty(lineColor)) {
            numberScroller.setLineColor(lineColor);
        }

        if (!TextUtils.isEmpty(lineWidth)) {
            numberScroller.setLineWidth(Integer.parseInt(lineWidth));
        }

        if (!TextUtils.isEmpty(lineHeight)) {
            numberScroller.setLineHeight(Integer.parseInt(lineHeight));
        }

        if (!TextUtils.isEmpty(pointerWidth)) {
            numberScroller.setPointerWidth(Float.parseFloat(pointerWidth));
        }

        if (!TextUtils.isEmpty(pointerHeight)) {
        }

        if (!TextUtils.isEmpty(pointer)) {
            numberScroller.setPointerImg(loadImg(pointer));
        }

        if (!TextUtils.isEmpty(enable)) {
            if ("true".equals(enable)) {
                numberScroller.setTouchable(true);
            } else if ("false".equals(enable)) {
                numberScroller.setTouchable(false);
            }
        }

        // touchable is applied after enable, so when both are set touchable decides; enable
        // "false" with touchable "true" leaves the widget touchable.
        if (!TextUtils.isEmpty(touchable)) {
            if ("true".equals(touchable)) {
                numberScroller.setTouchable(true);
            } else if ("false".equals(touchable)) {
                numberScroller.setTouchable(false);
            }
        }

        if (!TextUtils.isEmpty(isPointerVisible)) {
            if ("true".equals(isPointerVisible)) {
                numberScroller.setPointerVisible(true);
            } else if ("false".equals(isPointerVisible)) {
                numberScroller.setPointerVisible(false);
            }
        }

        if (!TextUtils.isEmpty(isEnlarge)) {
            if ("true".equals(isEnlarge)) {
                numberScroller.setEnlarge(true);
            } else if ("false".equals(isEnlarge)) {
                numberScroller.setEnlarge(false);
            }
        }

        // Progress is set only after min and max are applied, so it is placed against the
        // configured range.
        if (!TextUtils.isEmpty(value) && Util.isDigit(value)) {
            numberScroller.setProgress(Integer.parseInt(value));
        }

        // operaValue takes value even when it is not a digit string, so getValue() returns that
        // raw text until the first drag.
        operaValue = value;
        numberScroller.refreshView();
    }
}
