/*
 * Lists two fixed virtual devices as tappable cards. Each card shows an icon, a title and an
 * optional preview, and tapping it opens the web or XML device page for that id. processLogic
 * builds each Device with a fixed JSON status and passes it to showVirtualDevice. That method
 * inflates the card, tints it with the color read from the device's asset config.xml, registers
 * the device with DeviceManager and pushes its status to XmlViewAdapter. The registered virtual
 * devices are cleared again in onDestroy.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.XmlViewAdapter;
import com.garrevan.garrevan.service.DeviceManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class VirtualActivity extends BaseActivity{

    /**
     * The container the cards are appended to; it is null until findViewById runs, so
     * showVirtualDevice depends on that lookup having happened first.
     */
    protected LinearLayout virtualLayout;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.virtual_device_list);
    }

    @Override
    protected void findViewById() {
        // The base lookup runs first; titleView, which processLogic uses, is not assigned in this
        // class.
        super.findViewById();
        virtualLayout = (LinearLayout) findViewById(R.id.visual_layout);
    }

    /**
     * Builds one card for the device and appends it. The device's pin must hold a drawable
     * resource id as decimal text, because Integer.valueOf throws NumberFormatException on
     * anything else.
     */
    protected void showVirtualDevice(final Device device){
        FrameLayout itemLayout = (FrameLayout) View.inflate(VirtualActivity.this, R.layout.device_list_item, null);
        RelativeLayout previewLayout = (RelativeLayout) itemLayout.findViewById(R.id.preview_layout);
        TextView titleTxt = (TextView) itemLayout.findViewById(R.id.title_txt);
        titleTxt.setText(device.getName());
        Bitmap image = BitmapFactory.decodeResource(getResources(), Integer.valueOf(device.getPin()));
        // The icon is recolored white and given explicit 20dp square bounds, since
        // setCompoundDrawables draws only drawables whose bounds are set.
        Bitmap changeImg = Util.changeImgColor(image, Color.WHITE);
        Drawable drawable = new BitmapDrawable(context.getResources(), changeImg);
        int iconSize = Util.dp2px(VirtualActivity.this, 20);
        if (drawable != null) {
            drawable.setBounds(0, 0, iconSize, iconSize);
        }
        titleTxt.setCompoundDrawables(drawable, null, null, null);
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // H5 devices open the web page and all others the XML page; both receive the id
                // under the extra "deviceId".
                if(device.isH5())intent = Actions.getIntent("app_web_device");
                else intent = Actions.getIntent("app_xml_device");
                intent.putExtra("deviceId",device.getId());
                startActivity(intent);
            }
        });
        // The tint comes from the config's bgColor; when that lookup returns 0 the tint is the
        // fully transparent ARGB value 0.
        ViewUtil.setBackgroundByTint(previewLayout, ColorStateList.valueOf(getConfigBgColor(device.getId())));
        virtualLayout.addView(itemLayout);
        // The params exist only after addView, because the item was inflated with a null parent;
        // read before that, they would be null.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        mParams.topMargin = Util.dp2px(VirtualActivity.this, 5);
        // The preview is optional; when loadPreview returns null or a view without a preview, the
        // card shows only its title.
        DeviceView deviceView = ViewManager.loadPreview(device);
        if (deviceView != null && deviceView.hasPreview()) {
            previewLayout.addView(deviceView.getPreview());
            deviceView.showPreview();
        }
        // Marked online and registered so pages opened from the card can resolve the device by id,
        // as WebViewActivity does through DeviceManager.getDevice.
        device.setOnline(true);
        DeviceManager.instance().addVirtualDevice(device);
        try {
            // The status is pushed as its JSON text; a JSONException here is only printed and the
            // card stays shown.
            XmlViewAdapter.setStatus(device.getId(), device.getStatus().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the current page in the shared ViewGlobal.
        ViewGlobal.currentPage = this;
    }

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        // Each device gets the virtual flag, model fields, an id, a localized name, its logo
        // resource id stored as text in pin, and a fixed status.
        Device device = new Device();
        device.setIsVirtual(true);
        device.setModelId("virm02");
        device.setFirm("SCT");
        device.setProduct("007");
        device.setModel("P06");
        device.setId("SCT_007_P06");
        device.setName(Util.getString(R.string.virtual_name_kt_socket));
        device.setPin(String.valueOf(R.drawable.logo_kt_socket));
        String status = "{\"as\":{\"0\":3,\"1\":0,\"10\":0,\"11\":24083,\"12\":3422,\"13\":3050,\"14\":0,\"15\":0,\"16\":0,\"17\":\"101\",\"18\":31," +
                "\"19\":47642576,\"2\":1,\"20\":47642576,\"22\":47642576,\"23\":47642576,\"24\":\"0\",\"25\":\"\",\"254\":-43,\"3\":24,\"4\":0,\"5\":2812,\"6\":0,\"7\":1,\"8\":1,\"9\":0}}";
        // A malformed string makes the JSONObject constructor throw JSONException, which
        // propagates out of processLogic.
        JSONObject statusJson = new JSONObject(status);
        device.setStatus(statusJson);
        showVirtualDevice(device);

        // The variable is reused for a fresh Device; the first one stays referenced by
        // DeviceManager and by its card's click listener.
        device = new Device();
        device.setIsVirtual(true);
        device.setModelId("virm03");
        device.setFirm("SCT");
        device.setProduct("007");
        device.setModel("P02");
        device.setId("SCT_007_P02");
        device.setName(Util.getString(R.string.virtual_name_wbl));
        device.setPin(String.valueOf(R.drawable.wbl_logo));
        status = "{\"as\":{\"0\":3,\"1\":1,\"2\":0,\"3\":1,\"4\":0,\"5\":0,\"6\":59,\"7\":0,\"8\":0,\"9\":0,\"10\":0,\"11\":800,\"12\":4,\"13\":0,\"14\":0,\"15\":0,\"16\":0,\"17\":0,\"18\":0,\"19\":4,\"20\":0,\"21\":0,\"22\":59}}";
        statusJson = new JSONObject(status);
        device.setStatus(statusJson);
        showVirtualDevice(device);
        // The header uses the launching intent's "title" extra and falls back to the default
        // string when it is absent.
        String title = getIntent().getStringExtra("title");
        if(title == null)titleView.setText(R.string.experience_device);
        else titleView.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the virtual devices that showVirtualDevice registered, so they do not outlive
        // this screen.
        DeviceManager.instance().clearVirtual();
    }
    /**
     * Reads the bgColor attribute of the device's config.xml in assets; 0 if it is missing or invalid.
     */
    protected int getConfigBgColor(String cpDeviceId) {
        InputStream configStream = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        int result = 0;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The device id names the asset folder, for example "SCT_007_P06/config.xml"; a
            // missing asset throws IOException, which is caught so 0 is returned.
            configStream = Global.context.getResources().getAssets().open(cpDeviceId + "/config.xml");
            if (configStream == null) {
                Log.e(TAG, "Device config xml load fail.");
                return result;
            }
            Document doc = builder.parse(configStream);
            Node docroot = doc.getDocumentElement();
            // Only a root element named config is read; any other root yields 0.
            if (docroot.getNodeName().equals("config")) {
                Node bgColorNode = docroot.getAttributes().getNamedItem("bgColor");
                if (bgColorNode != null) {
                    String bgColorStr = bgColorNode.getNodeValue();
                    // parseColor accepts #RRGGBB or #AARRGGBB, for example "#FF0000" gives
                    // 0xFFFF0000. An unknown value throws IllegalArgumentException, which is
                    // caught below and leaves 0.
                    if (bgColorStr != null && bgColorStr.startsWith("#")) {
                        result = Color.parseColor(bgColorStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The stream is closed whether or not parsing succeeded.
            if(configStream != null){
                try {
                    configStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
