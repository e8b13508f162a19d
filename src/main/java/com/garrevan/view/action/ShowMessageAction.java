/*
 * Posts a DEVICE_TO_MESSAGE handler message with the container's device id through BaseHandler and
 * returns true only then. A missing device is logged and a virtual device gets a toast, and both
 * cases return false.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.service.XmlContainer;

/**
 * 界面消息操作类
 * 通知本地消息
 **/
public class ShowMessageAction extends BaseAction {

    private static final String TAG = ShowMessageAction.class.getSimpleName();


    @Override
    public boolean perform(XmlContainer container, Context context, Object... args) {
        boolean result = false;
        Device device = container.getDevice();
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else if (device.isVirtual()) {
            Util.showToast(R.string.virtual_device_no_opera);
        } else {
            BaseHandler.sendMsg(ID.DEVICE_TO_MESSAGE, container.getDevice().getId());
            result = true;
        }
        return result;
    }
}
