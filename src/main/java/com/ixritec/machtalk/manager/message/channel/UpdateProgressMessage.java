/*
 * Progress report for a device upgrade. handle reads type, status and percent and stores them on
 * the known device as a three-element array. It then passes this object to MsgHandler with code
 * 9009, whether or not the device is known.
 */
package com.ixritec.machtalk.manager.message.channel;

import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.manager.DeviceManagerImpl;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.service.MsgHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProgressMessage extends BusinessMessage {

    private int type;
    private int status;
    private int percent;

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        // Missing keys yield "" for from and 0 for the numbers.
        from = json.optString("from");
        status = json.optInt("status");
        percent = json.optInt("percent");
        type = json.optInt("type");
        Device d = DeviceManagerImpl.instance().getDevice(from);
        if (d != null) {
            StringBuilder builder = new StringBuilder();
            // The array is built as text and then parsed; for example type 1, status 2 and percent
            // 40 give [1,2,40]. UpdateMessage reads index 1 of it as the status.
            builder.append("[").append(type).append(",").append(status).append(",").append(percent).append("]");
            JSONArray array = new JSONArray(builder.toString());
            d.setOtaStatus(array);
        }
        MsgHandler.sendMsg(9009, this);
        return true;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    @Override
    public String getFrom() {
        return from;
    }
}
