/*
 * Builds one fixed virtual web device in memory, with no live status updates, and shows it through
 * showVirtualDevice. The title comes from the "title" extra or a default string.
 */
package com.ixsara.zhihuiyun;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Util;

import org.json.JSONObject;

/**
 * 虚拟设备
 */
public class VirtualActivity extends com.garrevan.garrevan.view.VirtualActivity {
    @Override
    protected void processLogic() throws Exception {
        Device device = new Device();
        device.setH5(true);// 表示当前设备是一个Web设备
        device.setIsVirtual(true);// 表示当前设备是虚拟设备
        device.setModelId("virm01");// 设备的虚拟型号，由app定义，app可以根据这个型号来做虚拟设备的页面工作
        device.setFirm("LNR");// 虚拟设备的product、fim、model必须固定
        device.setProduct("033");
        device.setModel("KBP");
        device.setId("LNR_033_KBP");// 虚拟设备的ID必须是firm_product_model组合的样式
        device.setName(Util.getString(R.string.virtual_name_smart_heater));
        // The pin field holds the drawable resource id written as a decimal string.
        device.setPin(String.valueOf(R.drawable.logo_smart_heater));// 设备图片，web设备图片直接写死在APP
        //虚拟设备的状态，虚拟设备是没有状态更新的，在app一开始就需要定义好状态json，状态会传给h5页面，一般里面应该包含会影响
        //王页面显示的状态
        String status = "{\"as\":{\"101\":1,\"102\":55,\"103\":7,\"104\":0,\"105\":40,\"106\":0,\"107\":0,\"108\":0,\"109\":0,\"110\":0,\"111\":0,\"112\":0}}";
        // A malformed status string makes JSONObject throw JSONException, which leaves
        // processLogic through its throws clause.
        JSONObject json = new JSONObject(status);
        device.setStatus(json);

        // The status is set before this call, so the page receives it together with the device.
        showVirtualDevice(device);

        String titles = getIntent().getStringExtra("title");
        // Only a missing extra gives null here, so an empty string is still used as the title.
        if (titles == null) {
            titleView.setText(R.string.experience_device);
        } else {
            titleView.setText(titles);
        }
    }

}
