/*
 * Runs the parent change and, when it succeeds and position is set, switches the target TabsView
 * to that tab index. perform returns true whatever the parent returned.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.service.XmlContainer;
import com.garrevan.view.widget.TabsView;

/**
 * 标签切换触发器
 * 继承changeaction
 **/
public class TabChangeAction extends ChangeAction {
    private String position;

    @Override
    public boolean perform(XmlContainer container, Context context, Object... args) {
        boolean result;
        if (super.perform(container, context, args)) {
            Log.i("TabChangeAction", "position=" + position);
            // position must be integer text and targetView must be a TabsView, or the cast or
            // parse on the next line throws.
            if (position != null)
                ((TabsView) targetView).changTab(Integer.valueOf(position));
        }
        result = true;
        return result;
    }
}
