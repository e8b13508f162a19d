/*
 * Turns broadcast intents into stored messages, system notifications, in-app dialogs and
 * module-upgrade screens. onReceive picks one handler by the intent action. The alarm, fault,
 * official and notify handlers share the same path: read the "msgDetailInfo" JSON and the "userId"
 * extra, build a Msg, save it with DataUtil.addMsg, then use the returned id for the BaseHandler
 * broadcast and as both the notification id and the PendingIntent request code. Whether a system
 * notification appears depends on the "isOfflineMsg" extra, on CacheManager switches and, for
 * notify messages, on CloudWindowApp.isForeground. Upgrade messages open a module view and record
 * version data, and progress messages cancel the notification whose id equals the module id.
 */
package com.garrevan.garrevan.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.FaultInfo;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.FaultUtil;
import com.garrevan.garrevan.util.LogoutUtil;
import com.ixritec.machtalk.manager.message.channel.UpdateMessage;
import com.ixritec.machtalk.util.EnumData;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state besides TAG; each onReceive works from its context and intent plus
 * app-wide objects such as Global, CacheManager, DeviceManager and CloudWindowApp.isForeground.
 */
public class MachtalkMsgReceiver extends BroadcastReceiver {

    private static final String TAG = MachtalkMsgReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Exactly one handler runs per action; an action not listed here is ignored.
        String actionType = intent.getAction();

        if ("com.machtalk.sdk.msgAlarm".equals(actionType)) {
            dealAlarmMsg(context, intent);
        } else if ("com.machtalk.sdk.msgFault".equals(actionType)) {
            dealFaultMsg(context, intent);
        } else if ("com.machtalk.sdk.msgOfficial".equals(actionType)) {
            dealOfficialMsg(context, intent);
        } else if ("com.machtalk.sdk.msgNotify".equals(actionType)) {
            dealNotifyMsg(context, intent);
        } else if ("msgProgressModule".equals(actionType)) {
            // A progress broadcast only removes a notification; nothing is stored.
            dealModuleProgressMsg(context,intent);
        } else if ("msgModule".equals(actionType)) { // 升级
            dealModuleUpdateMsg(context, intent);
        } else if ("com.machtalk.sdk.msgKickout".equals(actionType)) {
            // The extra must hold an integer string: "2" becomes flag 2 for
            // EnumData.ClientType.valueOf, while a null or non-numeric value makes Integer.valueOf
            // throw NumberFormatException, which is logged and the kickout skipped.
            String kickoutFrom = intent.getStringExtra("msgKickoutFrom");
            int flag;
            try {
                flag = Integer.valueOf(kickoutFrom);
                LogoutUtil.kickout(EnumData.ClientType.valueOf(flag));
            } catch (NumberFormatException e) {
                Log.e(TAG, "kickoutFrom NumberFormatException");
            }
        }
    }

    /**
     * Builds a compat notification whose tap opens "app_module_update" with the UpdateMessage as
     * "moduleInfo"; the notification id is the module id parsed as an int, so
     * dealModuleProgressMsg can cancel it later using the same id.
     */
    private void sendNotify(Context context, String title, String content, UpdateMessage info) {

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        long when = System.currentTimeMillis();
        // If getTime throws NumberFormatException, the notification keeps the current time as its
        // timestamp.
        try {
            when = info.getTime();
        } catch (NumberFormatException e) {

        }

        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setAutoCancel(true)
                .setWhen(when);

        Intent it = Actions.getIntent("app_module_update");
        Bundle bundle = new Bundle();
        bundle.putSerializable("moduleInfo", info);
        it.putExtras(bundle);

        // Global.id() supplies the request code, so separate notifications keep separate
        // PendingIntents under FLAG_UPDATE_CURRENT.
        PendingIntent intent = PendingIntent.getActivity(context, Integer.valueOf(Global.id()), it, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        notifyManager.notify(Integer.parseInt(info.getMid()), builder.build());
    }

    /**
     * 推送消息
     */
    private void sendNotify(Context context, Msg msg) {

        // Posting is skipped when the system returns no NotificationManager; the message is
        // already saved by the caller at that point.
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notifyManager) {
            return;
        }
        // The description is preferred as body text; fault messages fill it from FaultInfo and
        // official messages from "intro", which optString turns into an empty string rather than
        // null, so only messages without a description fall back to content.
        String contentText = msg.getDescription();
        if (contentText == null) {
            contentText = msg.getContent();
        }
        long when = System.currentTimeMillis();
        try {
            // recvTime is expected as milliseconds in a string; an unparseable value leaves the
            // current time.
            when = Long.parseLong(msg.getRecvTime());
        } catch (NumberFormatException e) {

        }

        boolean needSound = false;
        boolean needVibrate = false;

        // 是否有声音推送设置
        needSound = CacheManager.getBoolean("isSoundOn", true);
        // 是否有震动推送设置
        needVibrate = CacheManager.getBoolean("isVibrateOn", false);
        String deviceId = msg.getDeviceId();
        // The per-device switch is keyed by the bare device id and defaults to true; when it is
        // false both sound and vibration are suppressed whatever the global switches say.
        boolean isDeviceMsgSoundVibrate = true;
        if (deviceId != null) {
            isDeviceMsgSoundVibrate = CacheManager.getBoolean(deviceId, true);
        }

        Intent it = Actions.getIntent("app_msg_detail");
        Bundle bundle = new Bundle();
        bundle.putSerializable("msgInfo", msg);
        it.putExtras(bundle);

        // Both the request code and the notification id come from the stored message id, so each
        // saved message gets its own entry; Integer.parseInt needs that id to be numeric, which
        // holds because callers set it from DataUtil.addMsg.
        PendingIntent intent = PendingIntent.getActivity(context, Integer.parseInt(msg.getId()), it, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android O a notification must name a channel, so one channel per message id is
        // created before the builder refers to it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(msg.getId(), msg.getId(), NotificationManager.IMPORTANCE_HIGH);
            // The channel loses its sound if either the device switch or the sound switch is off;
            // vibration is on only when both the device switch and the vibrate switch are on.
            if (!isDeviceMsgSoundVibrate || !needSound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(isDeviceMsgSoundVibrate && needVibrate);
            notifyManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, msg.getId());
            builder.setContentTitle(msg.getTitle())
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(msg.getTitle())
                    .setAutoCancel(true)
                    .setWhen(when);
            // Trace: device switch on, sound on, vibrate off gives DEFAULT_SOUND only; device
            // switch off sets no defaults at all, so the notification is silent.
            if (isDeviceMsgSoundVibrate) {
                if (needSound) {
                    if (needVibrate) {
                        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    } else {
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                } else {
                    if (needVibrate) {
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    }
                }
            }
            builder.setContentIntent(intent);
            notifyManager.notify(Integer.parseInt(msg.getId()), builder.build());
        } else {

            // Below Android O the same sound and vibration choices go onto a compat builder, with
            // no channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(msg.getTitle())
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(msg.getTitle())
                    .setAutoCancel(true)
                    .setWhen(when);
            if (isDeviceMsgSoundVibrate) {
                if (needSound) {
                    if (needVibrate) {
                        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                    } else {
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                } else {
                    if (needVibrate) {
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    }
                }
            }
            builder.setContentIntent(intent);
            notifyManager.notify(Integer.parseInt(msg.getId()), builder.build());
        }
    }

    /**
     * The dialog is built on Global.context, not the receiver's context, and its buttons post
     * notifyType with the message id only when the user acts, so the foreground path in
     * dealNotifyMsg defers that broadcast until then.
     */
    private void showDialog(final Msg msg, final int notifyType) {
        CloudDialog dialog = DialogUtil.createDialog(Global.context, 1);
        // For scene messages the confirm button triggers a scene data refresh, and the notifyType
        // broadcast is tied to dismissal, so it fires however the dialog is closed.
        if ("sceneApply".equals(msg.getOfficialId())) {
            dialog.setTitle(msg.getTitle());
            dialog.setPositiveButton(R.string.go_look, new CloudDialog.DialogCallback() {

                @Override
                public void perform() {
                    BaseHandler.sendMsg(ID.LOCATION_SCENE_DATA_REFRESH, Integer.valueOf(ID.LOCATION_SCENE_DATA_REFRESH));
                }
            });
            dialog.setDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    BaseHandler.sendMsg(notifyType, msg.getId());
                }
            });
        } else {
            // Every other dialog has a single button and cannot be cancelled, so the user must
            // press "i_know" to close it, and that press is the one point where notifyType is
            // posted.
            dialog.hideNegativeButton();
            dialog.setCancelable(false);
            // Only reset notices keep a title; the other notify types show the content alone.
            if ("reset".equals(msg.getOfficialId())) {
                dialog.setTitle(msg.getTitle());
            } else {
                dialog.hideTitle();
            }
            dialog.setPositiveButton(R.string.i_know, new CloudDialog.DialogCallback() {

                @Override
                public void perform() {
                    BaseHandler.sendMsg(notifyType, msg.getId());
                }
            });
        }

        if ("transfer".equals(msg.getOfficialId())) {
            // The message text is HTML-escaped before being wrapped, so only the appended blue
            // underlined tip is read as markup, and tapping the content opens the "app_host_help"
            // screen.
            dialog.setContent(Html.fromHtml(TextUtils.htmlEncode(msg.getContent()) + "<br><br><font color=blue><u>" + Global.context.getString(R.string.tip_host_power) + "</u></font>"));
            dialog.getContent().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = Actions.getIntent("app_host_help");
                    Global.context.startActivity(i);
                }
            });
        } else {
            dialog.setContent(msg.getContent());
        }

        dialog.show();
    }

    /**
     * 处理Alarm类型的消息
     */
    private void dealAlarmMsg(Context context, Intent intent) {
        // Both "msgDetailInfo" and "userId" must be present; otherwise the alarm is logged and
        // dropped before any parsing.
        try {
            String jsonStr = intent.getStringExtra("msgDetailInfo");
            String uid = intent.getStringExtra("userId");
            boolean isOfflineMsg = intent.getBooleanExtra("isOfflineMsg", false);
            if (jsonStr == null || uid == null) {
                Log.e(TAG, "dealAlarmMsg 数据错误.");
                return;
            }

            JSONObject alarmJson = new JSONObject(jsonStr);
            // A valid alarm needs a "msg" field and an "aid" array with exactly three entries;
            // anything else is dropped without saving.
            if (!alarmJson.has("aid") || !alarmJson.has("msg")) {
                Log.e(TAG, "Alarm消息格式不正确.");
                return;
            } else {
                JSONArray aid = alarmJson.optJSONArray("aid");
                if (aid.length() != 3) {
                    Log.e(TAG, "Alarm消息格式不正确.");
                    return;
                }

                String deviceId = alarmJson.optString("from");
                // The device must belong to this user; an unknown device drops the alarm before it
                // is stored.
                Device device = DataUtil.getUserDeviceByDid(deviceId, uid);
                if (device == null) {
                    Log.e(TAG, "没有找到设备.");
                    return;
                }

                Msg msg = new Msg();
                msg.setDeviceId(deviceId);
                msg.setContent(alarmJson.optString("msg"));
                // Only the third aid entry matters here: [1, 2, 6] gives level "6" and [1, 2, 3]
                // gives "5"; a non-integer entry makes getInt throw JSONException, caught below.
                if ("6".equals(String.valueOf(aid.getInt(2))))
                {
                    msg.setLevel("6");
                } else {
                    msg.setLevel("5");
                }
                // The offline flag is set to true for every alarm; isOfflineMsg only decides
                // whether a notification is shown.
                msg.setOffline(true);
                // optString returns an empty string for a missing "ts", so the receive time falls
                // back to now.
                String tsStr = alarmJson.optString("ts");
                if (!TextUtils.isEmpty(tsStr)) {
                    msg.setRecvTime(tsStr);
                } else {
                    msg.setRecvTime(String.valueOf(System.currentTimeMillis()));
                }
                msg.setTitle(device.getName());
                msg.setIsRead("0");
                msg.setType("typeDevice");
                msg.setUser(uid);
                // The message is saved before notifying because the database id becomes the
                // notification id and the PendingIntent request code.
                long id = DataUtil.addMsg(msg);
                msg.setId(String.valueOf(id));
                // A notification appears only when the per-device switch is on and the alarm
                // arrived live; offline alarms are stored silently.
                if (CacheManager.getBoolean(deviceId, true) && !isOfflineMsg) {
                    sendNotify(context, msg);
                }

                // Listeners are told about the stored message whether or not a notification was
                // shown.
                BaseHandler.sendMsg(ID.MSG_NEW_DEVICE, String.valueOf(id));
                ActionUtil.deviceMsgChange(device.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 处理Fault类型的消息
     */
    private void dealFaultMsg(Context context, Intent intent) {
        // Any JSON error drops the rest of the fault handling; messages saved before the error
        // stay stored.
        try {
            String jsonStr = intent.getStringExtra("msgDetailInfo");
            String uid = intent.getStringExtra("userId");
            boolean isOfflineMsg = intent.getBooleanExtra("isOfflineMsg", false);
            if (jsonStr == null || uid == null) {
                Log.e(TAG, "dealFaultMsg 数据错误.");
                return;
            }

            JSONObject faultJson = new JSONObject(jsonStr);
            Log.e(TAG, "dealFaultMsg faultJson:" + faultJson);
            // Payloads without "fids" are ignored completely, including the fault broadcasts at
            // the end.
            if (faultJson.has("fids")) {
                String deviceId = faultJson.optString("from");
                // When "sid" is present it replaces "from" as the device id, and that id also keys
                // the per-device notification switch below.
                if (faultJson.has("sid")) {
                    deviceId = faultJson.getString("sid");
                }


                // The device comes from DeviceManager's list, not from the per-user lookup used
                // for alarms; an unknown device stops processing.
                Device device = DeviceManager.instance().getDevice(deviceId);
                if (device == null) {
                    Log.e(TAG, "没有找到设备.");
                    return;
                }

                // An empty fids array is replaced with a one-element array [-1] so initDeviceFault
                // still receives one entry; DEVICE_FAULT_CHANGE below still carries the original
                // jsonStr.
                if (faultJson.optJSONArray("fids").length() == 0) {
                    JSONArray jsonArray = new JSONArray("[-1]");
                    faultJson.put("fids", jsonArray);
                }
                // When the product catalog has no tid, the current catalog id is reset to the
                // configured default before the fault lookup runs.
                if (ProductCatalog.instance().tid == null) {
                    Constant.CURRENT_CATALOG_ID = AppConfig.CATALOG_ID;
                }
                JSONArray fids = faultJson.optJSONArray("fids");
                List<FaultInfo> faultInfoList = FaultUtil.initDeviceFault(device, false, fids, isOfflineMsg);
                if (faultInfoList != null) {
                    for (FaultInfo info : faultInfoList) {
                        // Only faults whose push value is 1 become stored messages; each one gets
                        // its own id, its own broadcast and, if allowed, its own notification.
                        if (info.getPush() == 1) {
                            Msg msg = new Msg();
                            msg.setTitle(device.getName());
                            msg.setDeviceId(device.getId());
                            msg.setDescription(info.getDescription());
                            msg.setContent(info.getInfo());
                            msg.setIsRead("0");
                            String tsStr = faultJson.optString("ts");
                            if (!TextUtils.isEmpty(tsStr)) {
                                msg.setRecvTime(tsStr);
                            } else {
                                msg.setRecvTime(String.valueOf(System.currentTimeMillis()));
                            }
                            msg.setType("typeDevice");
                            msg.setLevel("levelFault");
                            msg.setUser(uid);
                            long id = DataUtil.addMsg(msg);
                            msg.setId(String.valueOf(id));

                            BaseHandler.sendMsg(ID.MSG_NEW_DEVICE, String.valueOf(id));
                            // Notification needs the per-device switch on and a live message, the
                            // same rule as alarms.
                            if (CacheManager.getBoolean(deviceId, true) && !isOfflineMsg) {
                                sendNotify(context, msg);
                            }
                            ActionUtil.deviceMsgChange(device.getId());
                        }
                    }
                }
                // Both fault broadcasts go out once the device is found, even when the list is
                // null or no fault was pushable.
                BaseHandler.sendMsg(ID.MSG_FAULT, deviceId);
                BaseHandler.sendMsg(ID.DEVICE_FAULT_CHANGE, jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理Official类型的消息
     */
    private void dealOfficialMsg(Context context, Intent intent) {
        try {
            String jsonStr = intent.getStringExtra("msgDetailInfo");
            String uid = intent.getStringExtra("userId");
            boolean isOfflineMsg = intent.getBooleanExtra("isOfflineMsg", false);
            if (jsonStr == null || uid == null) {
                Log.e(TAG, "dealOfficialMsg 数据错误.");
                return;
            }

            JSONObject officialJson = new JSONObject(jsonStr);
            // A missing "type" counts as 1; a type outside 1 to 3 leaves both content and level
            // unset.
            int msgType = 1;
            Msg msg = new Msg();
            if (officialJson.has("type")) {
                msgType = officialJson.optInt("type");
            }
            msg.setType("typeOfficial");
            msg.setIsRead("0");
            String intro = officialJson.optString("intro"); // 用作摘要
            msg.setDescription(intro);
            // 总共有三种type
            String param = officialJson.optString("param");
            // Type 1 keeps "param" as the official id, while types 2 and 3 use it as the body
            // text; for example type 2 with a link in param stores that link as content with level
            // "levelOfficialUrl".
            if (1 == msgType) {
                msg.setOfficialId(param);
                msg.setLevel("levelOfficialNormal");
            } else if (2 == msgType) {
                msg.setContent(param);
                msg.setLevel("levelOfficialUrl");
            } else if (3 == msgType) {
                msg.setContent(param);
                msg.setLevel("levelOfficialReply");
            }

            msg.setTitle(officialJson.optString("title"));
            String time = officialJson.optString("ts");
            if (!TextUtils.isEmpty(time)) {
                msg.setRecvTime(time);
            } else {
                msg.setRecvTime(String.valueOf(System.currentTimeMillis()));
            }
            msg.setUser(uid);
            // The message is saved and announced with MSG_NOTIFY before the notification step, so
            // offline messages are still listed.
            long id = DataUtil.addMsg(msg);
            msg.setId(String.valueOf(id));
            BaseHandler.sendMsg(ID.MSG_NOTIFY, String.valueOf(id));
            // Official messages ignore the per-device switch; only live messages raise a
            // notification.
            if (!isOfflineMsg) {
                sendNotify(context, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理Notify类型的消息
     */
    private void dealNotifyMsg(Context context, Intent intent) {
        try {

            String jsonStr = intent.getStringExtra("msgDetailInfo");
            String uid = intent.getStringExtra("userId");
            boolean isOfflineMsg = intent.getBooleanExtra("isOfflineMsg", false);
            if (jsonStr == null || uid == null) {
                Log.e(TAG, "dealNotifyMsg 数据错误.");
                return;
            }

            JSONObject notifyJson = new JSONObject(jsonStr);
            Msg notifyMsg = new Msg();

            // resId picks the body text and notifyId is the BaseHandler message id posted for the
            // stored message; 9018 is set only for bind and transfer and triggers deviceMsgChange
            // at the end.
            int resId = 0;
            int notifyId = 0;
            Device device = null;
            String type = notifyJson.optString("type");
            // The device id normally comes from "did"; upgrade notices use "from" before being
            // handed off.
            String deviceid = notifyJson.optString("did");
            if ("upgrade".equals(type)) {
                deviceid = notifyJson.optString("from");
            }
            // Unbind and reset look the device up without the user-ownership check that bind and
            // transfer use.
            if ("unbind".equals(type)) {
                device = DataUtil.getDeviceByDid(deviceid, uid);
                notifyMsg.setType("typeOfficial");
                resId = R.string.notify_host_unbind_client;
                notifyId = 9017;
                notifyMsg.setLevel("levelNotify");
                notifyMsg.setOfficialId(type);
            } else if ("bind".equals(type) || "transfer".equals(type)) {
                device = DataUtil.getUserDeviceByDid(deviceid, uid);
                notifyMsg.setType("typeDevice");
                if ("bind".equals(type)) {
                    resId = R.string.notify_client_bind;
                } else {
                    resId = R.string.notify_host_transfer;
                }
                notifyId = 9018;
                notifyMsg.setLevel("levelNotify");
                notifyMsg.setOfficialId(type);
            } else if ("upgrade".equals(type)) {
                // The whole intent goes to dealModuleUpdateMsg, and nothing is stored here for
                // upgrades.
                dealModuleUpdateMsg(context, intent);
                return;
            } else if ("reset".equals(type)) {
                device = DataUtil.getDeviceByDid(deviceid, uid);
                notifyMsg.setType("typeOfficial");
                resId = R.string.notify_reset;
                notifyId = 9017;
                notifyMsg.setLevel("levelNotify");
                notifyMsg.setOfficialId(type);
            } else if ("family".equals(type)) {
                // A "uid" field marks a request received by this user, with level "family_request"
                // and device id "0"; without it the "fuid" field is used, and a missing field
                // makes getString throw JSONException, which drops the message.
                if (notifyJson.has("uid")) {
                    resId = R.string.family_msg_receive;
                    notifyMsg.setOfficialId(notifyJson.getString("uid"));
                    notifyMsg.setLevel("family_request");
                    notifyMsg.setDeviceId("0");
                } else {
                    resId = R.string.family_msg_send;
                    notifyMsg.setOfficialId(notifyJson.getString("fuid"));
                    notifyMsg.setLevel("levelNotify");
                }
                notifyMsg.setType("typeOfficial");
                notifyId = 9017;
                // The family list is requested again so the screens reflect the change.
                HttpRequestAdapter.listFamily();
            } else if ("shareDevice".equals(type)) {
                // A shared device changes the device list, so it is fetched again before the
                // message is stored.
                HttpRequestAdapter.getDeviceList();
                notifyMsg.setType("typeOfficial");
                notifyMsg.setLevel("levelNotify");
                notifyId = 9017;
                resId = R.string.family_share_device;
            } else if ("sceneApply".equals(type)) {
                notifyMsg.setType("typeOfficial");
                notifyMsg.setLevel("levelNotify");
                notifyId = 9017;
                resId = R.string.smart_scene_action_send1;
                notifyMsg.setOfficialId(type);
            } else {
                Log.e(TAG, "未识别的通知消息");
                return;
            }

            // Unbind, reset, bind and transfer need the device found above; family, shareDevice
            // and sceneApply go on without one.
            if (device == null && !"family".equals(type) && !"shareDevice".equals(type) && !"sceneApply".equals(type)) {
                Log.e(TAG, "没有找到设备.");
                return;
            }
            if (device != null) {
                notifyMsg.setDeviceId(device.getId());
            }

            // Reset text uses only the device name, while bind, transfer and unbind use the "nick"
            // field plus the device name and take the device name as the title.
            if ("reset".equals(type)) {
                String deviceName = device.getName();
                notifyMsg.setContent(Util.getString(resId, deviceName));
                notifyMsg.setTitle(Util.getString(R.string.reset_title));
            } else if ("family".equals(type)) {
                notifyMsg.setContent(Util.getString(resId, notifyJson.getString("nick")));
                notifyMsg.setTitle(Util.getString(R.string.family_request));
            } else if ("shareDevice".equals(type)) {
                notifyMsg.setContent(Util.getString(resId, notifyJson.getString("nick"), notifyJson.optString("deviceName")));
                notifyMsg.setTitle(Util.getString(R.string.share_device));
            } else if ("sceneApply".equals(type)) {
                notifyMsg.setContent(Util.getString(resId));
                notifyMsg.setTitle(notifyJson.optString("sceneName"));
            } else {
                String deviceName = device.getName();
                notifyMsg.setContent(Util.getString(resId, notifyJson.optString("nick"), deviceName));
                notifyMsg.setTitle(deviceName);
            }
            String time = notifyJson.optString("ts");
            if (!TextUtils.isEmpty(time)) {
                notifyMsg.setRecvTime(time);
            } else {
                notifyMsg.setRecvTime(String.valueOf(System.currentTimeMillis()));
            }
            notifyMsg.setUser(uid);
            notifyMsg.setOffline(isOfflineMsg);
            // Offline notices are always unread; a live one counts as read only when the app is in
            // the foreground, where the dialog shows it at once.
            if (isOfflineMsg) {
                notifyMsg.setIsRead("0");  // 设置未读
            } else {
                notifyMsg.setIsRead((CloudWindowApp.isForeground) ? "1" : "0");
            }
            //设备分享 家人一直显示为未读状态
            if ("family".equals(type) || "shareDevice".equals(type)) {
                notifyMsg.setIsRead("0");  // 设置未读
            }
            long id = DataUtil.addMsg(notifyMsg);
            notifyMsg.setId(String.valueOf(id));

            // Offline notices only post notifyId; live ones show a dialog when the app is in the
            // foreground, whose button posts notifyId later, and otherwise show a system
            // notification and post at once.
            if (isOfflineMsg) {
                BaseHandler.sendMsg(notifyId, String.valueOf(id));
            } else {
                if (CloudWindowApp.isForeground && !"family".equals(type) && !"shareDevice".equals(type)) {
                    showDialog(notifyMsg, notifyId);
                } else {
                    sendNotify(context, notifyMsg);
                    BaseHandler.sendMsg(notifyId, String.valueOf(id));
                }
            }

            // 删除设备消息和缓存
            if ("reset".equals(type) || "unbind".equals(type)) {
                CacheManager.remove(deviceid);
                DataUtil.deleteDeviceMsgById(deviceid);
                // 如果是16A 插座 且恢复出厂 重启 删除缓存 The 16A need to delete the cache,
                // when back to the factory is restart
                if (ViewUtil.is16ASocketType(device)) {
                    // For the 16A socket type the infrared code list, the in-memory rid entry and
                    // the "ir_rcid_" cache for this device are also removed.
                    CacheManager.remove("infraredCodeList_" + deviceid);
                    IRDeviceGlobal.sDeviceRidMap.remove(deviceid);
                    CacheManager.remove("ir_rcid_" + deviceid);
                }
            }
            // Only bind and transfer set 9018, and both have a device at this point.
            if (notifyId == 9018) {
                ActionUtil.deviceMsgChange(device.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理更新任务进度
     */
    private void dealModuleProgressMsg(Context context, Intent intent) {

        // The module id arrives as a string; an empty or missing value cancels nothing, and any
        // other value must be numeric for Integer.valueOf.
        String mid = (String) intent.getSerializableExtra("moduleUpdateSuccess");
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!TextUtils.isEmpty(mid)) {
            notifyManager.cancel(Integer.valueOf(mid));
        }
    }

    /**
     * 处理升级消息
     */
    private void dealModuleUpdateMsg(Context context, Intent intent) {

        // Only a String payload is parsed; if UpdateMessage.handle rejects the JSON the method
        // returns, and a JSONException leaves info null so nothing else happens.
        Serializable obj = intent.getSerializableExtra("msgDetailInfo");
        UpdateMessage info = null;
        if (obj instanceof String) {

            try {
                JSONObject json = new JSONObject((String) obj);
                info = new UpdateMessage();
                if (!info.handle(json)) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The upgrade screen opens only for style 9016, for the device currently in Global.curDid
        // and only while the app is in the foreground; otherwise the message is dropped.
        if (info != null && info.getStyle() == 9016 && info.getFrom().equals(Global.curDid) && CloudWindowApp.isForeground) {

            ActionUtil.changeModuleVersionFlag(Global.curDid, "1");

            Intent it = Actions.getIntent("app_module_view");
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context rather than an activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("moduleInfo", info);
            it.putExtras(bundle);

            context.startActivity(it);

            // The version record sits under "device" when otaType is 1 and under "module"
            // otherwise; it is stored for the source device and then GET_DEVICE_VERSION_SUCCESS
            // names that device to listeners.
            JSONObject infoJson = new JSONObject();
            JSONObject item = new JSONObject();
            try {
                item.put("ver", info.getVersion());
                item.put("newVer", info.getNewVersion());
                item.put("cancel", info.getCancel());
                item.put("info", info.getInfo());
                item.put("ts", info.getTime());
                if (info.getOtaType() == 1) {
                    infoJson.put("device", item);
                } else {
                    infoJson.put("module", item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VersionManager.instance().addVersion(info.getFrom(), infoJson);
            BaseHandler.sendMsg(ID.GET_DEVICE_VERSION_SUCCESS, info.getFrom());
        }
    }
}
