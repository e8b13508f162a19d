/*
 * Keeps a static cache of DeviceView objects keyed by device id, loads each device's design.xml
 * and config.xml into DOM roots, and wraps those roots in XmlContainer objects for the main
 * (design) side and the preview side. Later JSON status messages carry an "as" object of id/value
 * pairs, and these are written into the DvidInfo entries of both containers, either quietly or
 * with a UI refresh. loadMain or loadPreview must register a DeviceView before updateView,
 * initView and the status methods can find any containers; without one they return false or do
 * nothing. Screen and status-bar sizes sit in static fields filled by init from an Activity, with
 * 720x1280 and 46 as fallback values.
 */
package com.garrevan.view.service;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ViewManager
{
    public final static String TAG = ViewManager.class.getSimpleName();
    /**
     * Keyed by device id; entries are only added here, and clearAll, clearView and releaseView
     * null out a view's fields but keep its map entry.
     */
    private static Map<String, DeviceView> views = new HashMap<String, DeviceView>();

    /**
     * Fallback width, height and status height, used when the context is not an Activity or when
     * the display reports a width of zero.
     */
    public final static int WIDTH = 720;
    public final static int HEIGHT = 1280;
    public final static int STATUS_HEIGHT = 46;

    /**
     * The first registration for an id wins; a later call with the same id keeps the existing view
     * and drops the new one.
     */
    public static void addDeviceView(String did, DeviceView view)
    {
        if (!views.containsKey(did))
        {
            views.put(did, view);
        }
    }

    /**
     * Returns null for an id that was never registered, so callers must check before touching
     * containers.
     */
    public static DeviceView getDeviceView(String did)
    {
        if (views.containsKey(did))
        {

            return views.get(did);
        }

        return null;
    }

    /**
     * isDesign true selects the container built from design.xml, false the one built from
     * config.xml; null when the id is unknown or that side has not been loaded.
     */
    public static XmlContainer getContainer(String did, boolean isDesign)
    {
        DeviceView view = getDeviceView(did);

        if (view != null)
        {
            return isDesign ? view.getMainContainer() : view.getPreviewContainer();
        }

        return null;
    }

    /**
     * Returns null for a null device; otherwise always returns a registered DeviceView, whose main
     * container stays unset when reading or parsing design.xml throws, because those exceptions
     * are only printed.
     */
    public static DeviceView loadMain(Device device)
    {
        DeviceView deviceView = null;

        if (device != null)
        {
            deviceView = ViewManager.getDeviceView(device.getId());

            if (deviceView != null)
            {
                // A cached DOM root means the file was parsed before, so only a fresh XmlContainer
                // is built and the read and parse are skipped; any earlier main container is
                // replaced.
                if (deviceView.getMainRoot() != null)
                {
                    long start = System.currentTimeMillis();
                    deviceView.setMainContainer(new XmlContainer(device, deviceView.getMainRoot(),
                            true));
                    Log.i(TAG, "解析xml用时：" + (System.currentTimeMillis() - start));
                    return deviceView;
                }
            }
            else
            {
                // Registered before the file is read so later lookups find the view even if
                // loading fails below.
                deviceView = new DeviceView();
                addDeviceView(device.getId(), deviceView);
            }

            long start = System.currentTimeMillis();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db;
            InputStream inputStream = null;

            try
            {
                db = dbf.newDocumentBuilder();

                // Virtual devices read from the APK assets under a folder named by the device id,
                // e.g. id "abc" opens "abc/design.xml"; other devices read from their sd card
                // folder.
                if (device.isVirtual())
                {
                    inputStream = Global.context.getResources().getAssets()
                            .open(device.getId() + "/design.xml");
                }
                else
                {
                    inputStream = FileUtil.readSdcardFile(device.getFolderName(), "design.xml");
                }

                // Only the sd card path is checked for null here; opening a missing asset throws
                // IOException instead and ends in the catch below.
                if (inputStream == null)
                {
                    Log.e(TAG, "Device design xml load fail." + device);
                    // Clears the main container explicitly so callers see null rather than a
                    // container left from an earlier load.
                    deviceView.setMainContainer(null);
                    return deviceView;
                }

                Document doc = db.parse(inputStream);
                Node root = doc.getDocumentElement();
                // The root is stored before the container is built so a later loadMain call can
                // take the cached path above.
                deviceView.setMainRoot(root);
                deviceView.setMainContainer(new XmlContainer(device, deviceView.getMainRoot(), true));
            }
            catch (ParserConfigurationException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (SAXException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on every path, including the early return for a null stream, so an opened
                // stream is always closed.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            Log.i(TAG, "读取并解析xml文件用时：" + (System.currentTimeMillis() - start));
        }

        return deviceView;
    }

    /**
     * Works like loadMain but for config.xml, whose document element must be <config> with a child
     * element <root>; the first such child becomes the preview root. Returns null only for a null
     * device.
     */
    public static DeviceView loadPreview(Device device)
    {
        DeviceView view = null;

        if (device == null)
        {
            return view;
        }

        view = ViewManager.getDeviceView(device.getId());

        if (view != null)
        {
            // The cached path rebuilds the container only; the HTML5 flag set below is not
            // re-evaluated here.
            if (view.getPreviewRoot() != null)
            {
                view.setPreviewContainer(new XmlContainer(device, view.getPreviewRoot(), false));
                return view;
            }
        }
        else
        {
            view = new DeviceView();
            addDeviceView(device.getId(), view);
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        InputStream inputStream = null;

        try
        {
            db = dbf.newDocumentBuilder();

            if (device.isVirtual())
            {
                inputStream = Global.context.getResources().getAssets()
                        .open(device.getId() + "/config.xml");
            }
            else
            {
                inputStream = FileUtil.readSdcardFile(device.getFolderName(), "config.xml");
            }

            // As in loadMain, the preview container is cleared so callers see null after a missing
            // file.
            if (inputStream == null)
            {
                Log.e(TAG, "Device config xml load fail." + device);
                view.setPreviewContainer(null);
                return view;
            }

            // The HTML5 flag is set before parsing, so it is set even when the XML turns out to be
            // malformed; virtual devices take it from the device, others use HTML5 exactly when no
            // design.xml exists on the sd card.
            if (device.isVirtual())
            {
                view.setIsHTML5(device.isH5());
            }
            else
            {
                // 没有 design.xml 的设备使用 HTML5 界面
                boolean existDesign = FileUtil.sdcardFileExist(device.getFolderName(),
                        "design.xml");

                if (existDesign)
                {
                    view.setIsHTML5(false);
                }
                else
                {
                    view.setIsHTML5(true);
                }
            }

            Document doc = db.parse(inputStream);
            Node node = doc.getDocumentElement();

            // When the document element is not <config>, nothing is set and the view is returned
            // without a preview container.
            if (node.getNodeName().equals("config"))
            {
                NodeList childNodes = node.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++)
                {
                    Node root = childNodes.item(i);
                    // Skips text and comment nodes such as the whitespace between tags, which also
                    // appear in getChildNodes.
                    if (root.getNodeType() != Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    if (root.getNodeName().equals("root"))
                    {
                        view.setPreviewRoot(root);
                        view.setPreviewContainer(new XmlContainer(device, root, false));
                        return view;
                    }
                }

                // Reached when <config> has no <root> element child; the view is returned without
                // a preview container.
                Log.e(TAG, "config 没有找到视图根标签");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return view;

    }

    /**
     * 状态栏高度
     */
    private static int statusHeight;


    /**
     * 获取状态栏高度
     */
    public static int getStatusHeight()
    {
        // Returns 0 until init has run, either called directly or through getScreenWidth or
        // getScreenHeight with an Activity context.
        return statusHeight;
    }

    /**
     * 状态栏高度
     */
    private static int initStatusHeight()
    {
        // Reads the status_bar_height resource id by reflection from the platform's internal dimen
        // class and converts it to pixels; any exception leaves the result at 0.
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int sbar = 0;
        try
        {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds an int resource id; toString and parseInt turn the boxed value back
            // into an int for getDimensionPixelSize.
            x = Integer.parseInt(field.get(obj).toString());
            sbar = Global.context.getResources().getDimensionPixelSize(x);

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        return sbar;
    }

    /**
     * Zero means not yet measured; the getters below use it as the trigger for lazy
     * initialisation.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static int getScreenWidth()
    {
        // With an Activity context init fills both dimensions and the status height; otherwise
        // only the width gets its fallback and the height stays 0 until getScreenHeight is called.
        if (screenWidth == 0)
        {
            if (Global.context instanceof Activity)
            {
                init((Activity) Global.context);
            }
            else
            {
                screenWidth = WIDTH;
            }
        }

        return screenWidth;
    }

    public static int getScreenHeight()
    {
        // Mirrors getScreenWidth: an Activity context triggers the full init, any other context
        // sets only the fallback height.
        if (screenHeight == 0)
        {
            if (Global.context instanceof Activity)
            {
                init((Activity) Global.context);
            }
            else
            {
                screenHeight = HEIGHT;
            }
        }

        return screenHeight;
    }

    /**
     * 初始化
     */
    public static void init(Activity activity)
    {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Computed before the zero check below, so the fallback there overwrites a status height
        // read by reflection.
        statusHeight = initStatusHeight();

        Log.i(TAG, "init screen params");

        // Only the width is checked; when it is 0 all three values are replaced together with the
        // fallback constants, keeping them consistent.
        if (screenWidth == 0)
        {
            screenWidth = WIDTH;
            screenHeight = HEIGHT;
            statusHeight = STATUS_HEIGHT;
        }
    }

    /**
     * Drops containers and DOM roots for every device but keeps the map entries, so the next
     * loadMain or loadPreview re-reads and re-parses the files.
     */
    public static void clearAll()
    {
        Set<String> keys = views.keySet();
        for (String key : keys)
        {
            DeviceView view = views.get(key);
            if (view != null)
            {
                view.setMainContainer(null);
                view.setPreviewContainer(null);
                view.setMainRoot(null);
                view.setPreviewRoot(null);
            }
        }
    }


    /**
     * Asks the platform through a reflective, static call to Build.hasSmartBar; when that throws,
     * the result is true only for Build.DEVICE "mx2" and false for every other device. The initial
     * true is overwritten on both paths.
     */
    public static boolean hasSmartBar()
    {
        boolean has = true;
        try
        {
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            Log.i(TAG, "Build.hasSmartBar() 反射成功");
            has = ((Boolean) method.invoke(null)).booleanValue();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            if ("mx2".equals(Build.DEVICE))
            {
                has = true;
            }
            else if ("mx".equals(Build.DEVICE) || "m9".equals(Build.DEVICE))
            {
                has = false;
            }
            else
            {
                has = false;
            }
        }
        return has;
    }

    /**
     * Does nothing unless hasSmartBar returns true; then looks up setSystemUiVisibility and
     * SYSTEM_UI_FLAG_HIDE_NAVIGATION by reflection and applies the flag to v. Any reflective
     * exception is printed and the view is left as it was.
     */
    public static void hide(View v)
    {
        if (hasSmartBar())
        {
            try
            {
                Method method = View.class.getMethod("setSystemUiVisibility", int.class);
                Field field = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                Object value = null;
                try
                {
                    // The field is static, so the argument to get is ignored.
                    value = field.get(0);
                }
                catch (Exception e)
                {
                }
                method.invoke(v, value);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a null device or an unregistered view, true otherwise; throws
     * JSONException when extra has no "as" object. matchDeviceType runs before the view lookup, so
     * match messages are sent even when no view exists.
     */
    public static boolean updateView(Device device, JSONObject extra) throws JSONException
    {
        if (device == null)
        {
            return false;
        }

        // Works on a copy made by a toString round trip, so the caller's object is not read during
        // the loops below.
        JSONObject newObject = new JSONObject(extra.toString());
        JSONObject as = newObject.getJSONObject("as");

        matchDeviceType(device, as);

        DeviceView deviceView = getDeviceView(device.getId());
        if (deviceView != null)
        {
            // All values are stored in both containers before any UI update runs, so each refresh
            // below sees the complete new state.
            updateValue(deviceView, as);

            boolean actionEffect = false;

            int i = 0;
            for (Iterator<String> it = as.keys(); it.hasNext(); i++)
            {
                // The flag is false for the first key only and true from the second on; keys a, b,
                // c give false, true, true.
                if (i > 0)
                {
                    actionEffect = true;
                }

                String dvid = it.next();
                String value = as.getString(dvid);

                updateUI(deviceView.getMainContainer(), dvid, value, actionEffect);
                updateUI(deviceView.getPreviewContainer(), dvid, value, actionEffect);
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Passes the message to the Device held by each container, which may be a different object
     * from the argument. Each container has its own try, so a JSONException on the main side is
     * logged and the preview side is still updated.
     */
    public static void updateContainerDeviceStatus(Device device, JSONObject jsonDeviceMessage)
    {
        if (device == null)
        {
            return;
        }

        DeviceView deviceView = getDeviceView(device.getId());
        if (deviceView != null)
        {
            XmlContainer designXmlContainer = deviceView.getMainContainer();
            XmlContainer configXmlContainer = deviceView.getPreviewContainer();

            if (designXmlContainer != null)
            {
                Device mdevice = designXmlContainer.getDevice();

                if (mdevice != null)
                {
                    try
                    {
                        mdevice.updateStatus(jsonDeviceMessage);
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "updateContainerDeviceStatus main error:" + e.getMessage());
                    }
                }
            }

            if (configXmlContainer != null)
            {
                Device cdevice = configXmlContainer.getDevice();

                if (cdevice != null)
                {
                    try
                    {
                        cdevice.updateStatus(jsonDeviceMessage);
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "updateContainerDeviceStatus preview error:" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Same flow as updateContainerDeviceStatus but calls setStatus on each container's Device;
     * errors are logged per side.
     */
    public static void setContainerDeviceStatus(Device device, JSONObject jsonDeviceMessage)
    {
        if (device == null)
        {
            return;
        }

        DeviceView deviceView = getDeviceView(device.getId());
        if (deviceView != null)
        {
            XmlContainer designXmlContainer = deviceView.getMainContainer();
            XmlContainer configXmlContainer = deviceView.getPreviewContainer();

            if (designXmlContainer != null)
            {
                Device mdevice = designXmlContainer.getDevice();

                if (mdevice != null)
                {
                    try
                    {
                        mdevice.setStatus(jsonDeviceMessage);
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "setContainerDeviceStatus main error:" + e.getMessage());
                    }
                }
            }

            if (configXmlContainer != null)
            {
                Device cdevice = configXmlContainer.getDevice();

                if (cdevice != null)
                {
                    try
                    {
                        cdevice.setStatus(jsonDeviceMessage);
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "setContainerDeviceStatus preview error:" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 操作失败后，将界面上对应的状态值还原
     */
    public static void recovery(String did, String[] aids)
    {
        // An unknown id, a null aids array or an id with no DvidInfo in a container is skipped
        // without error.
        DeviceView deviceView = getDeviceView(did);
        if (deviceView == null)
        {
            return;
        }

        XmlContainer xmlContatiner = deviceView.getMainContainer();
        XmlContainer configContatiner = deviceView.getPreviewContainer();

        if (xmlContatiner != null && aids != null)
        {
            for (String dvid : aids)
            {
                // refresh is called on each matching entry, first in the main container and then
                // in the preview container.
                DvidInfo dvidInfo = ViewUtil.getDvid(xmlContatiner, dvid);

                if (dvidInfo != null)
                {
                    Log.e(TAG, "由于操作失败，设备的状态值还原.");
                    dvidInfo.refresh();
                }
            }
        }

        if (configContatiner != null && aids != null)
        {
            for (String dvid : aids)
            {
                DvidInfo dvidInfo = ViewUtil.getDvid(configContatiner, dvid);

                if (dvidInfo != null)
                {
                    Log.e(TAG, "由于操作失败，设备的状态值还原.");
                    dvidInfo.refresh();
                }
            }
        }
    }

    /**
     * Stores each "as" value without a UI update, preview container first, then main; ids missing
     * from a container are skipped.
     */
    private static void updateValue(DeviceView deviceView, JSONObject as) throws JSONException
    {
        for (Iterator<String> it = as.keys(); it.hasNext();)
        {
            String dvid = it.next();
            String value = as.getString(dvid);

            DvidInfo dvidInfo = ViewUtil.getDvid(deviceView.getPreviewContainer(), dvid);
            if (dvidInfo != null)
            {
                dvidInfo.setValue(value);
            }

            dvidInfo = ViewUtil.getDvid(deviceView.getMainContainer(), dvid);
            if (dvidInfo != null)
            {
                dvidInfo.setValue(value);
            }
        }
    }

    /**
     * For each matching entry the level is reset to "0", the value is applied with a UI update and
     * ActionUtil.closeDialog is called; null inputs or an unknown id do nothing.
     */
    private static void updateUI(XmlContainer container, String aid, String value,
            boolean actionEffect) throws JSONException
    {
        if (container == null || aid == null || value == null)
        {
            return;
        }

        DvidInfo dvidInfo = ViewUtil.getDvid(container, aid);
        if (dvidInfo != null)
        {
            dvidInfo.setLevel("0");
            dvidInfo.updateValue(value);

            ActionUtil.closeDialog();
        }
    }

    /**
     * Applies only when ViewUtil reports a 16A socket device; each key equal to one of the five
     * IR_KTB_AID aids is forwarded. E.g. "as" {"k":"1"}, where k is the MATCH_STATUS aid, sends
     * {"aid":"k","value":"1"} with ID.MATCH_DEVICE_STATUS.
     */
    private static void matchDeviceType(Device device, JSONObject as) throws JSONException
    {
        if (device == null || as == null)
        {
            return;
        }

        if (ViewUtil.is16ASocketType(device))
        {
            for (Iterator<String> i = as.keys(); i.hasNext();)
            {
                String aid = i.next();
                String value = as.optString(aid);

                if (aid == null || value == null)
                {
                    continue;
                }

                if (Constant.IR_KTB_AID.MATCH_STATUS.getAid().equals(aid)
                        || Constant.IR_KTB_AID.CODE_LIST.getAid().equals(aid)
                        || Constant.IR_KTB_AID.CODEID_REPORT.getAid().equals(aid)
                        || Constant.IR_KTB_AID.SEND_THIRD_MATCH_CODE.getAid().equals(aid)
                        || Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid().equals(aid))
                {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("aid", aid);
                    jsonObj.put("value", value);

                    BaseHandler.sendMsg(ID.MATCH_DEVICE_STATUS, jsonObj);
                }
            }
        }
    }

    /**
     * Resets the entry's level to "0" in both modes; ui true applies the value with updateValue,
     * false only stores it with setValue.
     */
    private static void updateData(XmlContainer container, String aid, String value, boolean ui)
            throws JSONException
    {
        if (container == null || aid == null || value == null)
        {
            return;
        }

        DvidInfo dvidInfo = ViewUtil.getDvid(container, aid);

        if (dvidInfo != null)
        {
            dvidInfo.setLevel("0");

            if (ui)
            {
                dvidInfo.updateValue(value);
            }
            else
            {
                dvidInfo.setValue(value);
            }
        }
    }

    /**
     * Sets the device status from message, then reads its "as" object back; a missing "as" throws
     * JSONException. Returns true whenever a view is registered, even if the loops stop early with
     * a ConcurrentModificationException.
     */
    public static boolean initView(Device device, JSONObject message) throws JSONException
    {
        boolean result = false;

        if (device != null)
        {
            DeviceView deviceView = getDeviceView(device.getId());

            if (deviceView != null)
            {
                device.setStatus(message);

                try
                {
                    JSONObject as = device.getStatus().getJSONObject("as");

                    // The first pass only stores values in both containers, so when the second
                    // pass refreshes the UI every entry already holds its new value.
                    for (Iterator<String> it = as.keys(); it.hasNext();)
                    {
                        String dvid = it.next();
                        String value = as.getString(dvid);

                        updateData(deviceView.getMainContainer(), dvid, value, false);
                        updateData(deviceView.getPreviewContainer(), dvid, value, false);
                    }

                    for (Iterator<String> it = as.keys(); it.hasNext();)
                    {
                        String dvid = it.next();
                        String value = as.getString(dvid);

                        updateData(deviceView.getMainContainer(), dvid, value, true);
                        updateData(deviceView.getPreviewContainer(), dvid, value, true);
                    }
                }
                catch (ConcurrentModificationException e)
                {
                    Log.e(TAG, e.getMessage());
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Delegates to clearAction on each container that is loaded; a null device or unknown id does
     * nothing.
     */
    public static void clearAction(Device device)
    {
        if (device != null)
        {
            DeviceView deviceView = getDeviceView(device.getId());

            if (deviceView != null)
            {
                if (deviceView.getPreviewContainer() != null)
                {
                    deviceView.getPreviewContainer().clearAction();
                }

                if (deviceView.getMainContainer() != null)
                {
                    deviceView.getMainContainer().clearAction();
                }
            }
        }
    }

    /**
     * Drops both containers but keeps the DOM roots, so the next loadMain or loadPreview rebuilds
     * containers from the cached roots without reading files.
     */
    public static void clearView(Device device)
    {
        if (device != null)
        {
            DeviceView deviceView = getDeviceView(device.getId());

            if (deviceView != null)
            {
                deviceView.setPreviewContainer(null);
                deviceView.setMainContainer(null);
            }
        }
    }

    /**
     * Also drops the DOM roots, so the next load reads and parses the XML files again; the map
     * entry itself stays.
     */
    public static void releaseView(Device device)
    {
        if (device != null)
        {
            DeviceView deviceView = getDeviceView(device.getId());

            if (deviceView != null)
            {
                deviceView.setPreviewContainer(null);
                deviceView.setMainContainer(null);
                deviceView.setPreviewRoot(null);
                deviceView.setMainRoot(null);
            }
        }
    }

}
