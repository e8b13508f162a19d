/*
 * Static facade over the DBUtil singleton for message, device and user records. Each method builds
 * the ContentValues, where clause or selection arguments and then delegates. Most queries are
 * scoped to the logged-in user's uid from Global.user, which must be populated first.
 */
package com.garrevan.base.util;

import android.content.ContentValues;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;

import java.util.List;

public class DataUtil {

    /**
     * 向DB消息表中添加数据
     *
     * @param msg 需要添加的消息
     * @return long
     */
    public static long addMsg(Msg msg) {
        return DBUtil.instance().addMsg(msg);
    }

    /**
     * 根据id获取DB消息表中数据
     *
     * @param msgId 消息id
     * @return Msg
     */
    public static Msg getMsgWithId(String msgId) {
        return DBUtil.instance().getMsgWithId(msgId, null);
    }

    /**
     * 修改消息已读
     *
     * @param msgId 消息id
     */
    public static void updateMsg(String msgId) {
        ContentValues values = new ContentValues();
        // The read flag is stored as the string "1".
        values.put("ISREAD", "1");
        String where = "ID= ?";
        DBUtil.instance().updateMsg(values, where, new String[]{msgId});
    }

    /**
     * 根据指定的属性，更新DB消息表中数据
     *
     * @param msgId  消息id
     * @param args   更新列名数组
     * @param values 列名相对应的新值
     */
    public static void updateMsg(String msgId, String[] args, Object[] values) {
        // Null or mismatched arrays make the call return silently without updating anything.
        if (args == null || values == null || args.length != values.length) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < args.length; i++) {
            // Only String, Boolean and Integer values are copied; any other type, such as Long, is
            // skipped, so its column keeps its old value.
            if (values[i] instanceof String) {
                contentValues.put(args[i], (String) values[i]);
            } else if (values[i] instanceof Boolean) {
                contentValues.put(args[i], (Boolean) values[i]);
            } else if (values[i] instanceof Integer) {
                contentValues.put(args[i], (Integer) values[i]);
            }
        }
        // Every column set above is applied only to the row whose ID equals msgId.
        String where = "ID= ?";
        DBUtil.instance().updateMsg(contentValues, where, new String[]{msgId});
    }

    /**
     * 删除DB消息表中指定的消息
     *
     * @param msgId 消息id
     */
    public static void deleteMsg(String msgId) {
        DBUtil.instance().deleteMsg(msgId);
    }

    /**
     * 删除DB设备类消息表中指定的设备的消息
     *
     * @param deviceId 设备id
     */
    public static void deleteDeviceMsgById(String deviceId) {
        // Deletes only the current user's messages for that device.
        DBUtil.instance().deleteDeviceMsgById(deviceId, Global.user.getUid());
    }

    /**
     * 获取消息列表
     *
     * @param type     消息类型
     * @param curPage  当前页面数
     * @param pageSize 页面显示大小
     * @param deviceId 设备id
     * @return List<Msg>
     */
    public static List<Msg> getMsgList(String type, int curPage, int pageSize, String deviceId) {
        List<Msg> list;
        // Device messages are also filtered by deviceId.
        if ("typeDevice".equals(type)) {
            list = DBUtil.instance().getMsgWithPage(curPage, pageSize, " and TYPE = ? and DEVICE = ?",
                    new String[]{"typeDevice", deviceId},
                    Global.user.getUid());
        } else if ("typeOfficial".equals(type)) {
            list = DBUtil.instance().getMsgWithPage(curPage, pageSize, " and TYPE = ?",
                    new String[]{"typeOfficial"},
                    Global.user.getUid());
        } else if ("typePush".equals(type)) {
            list = DBUtil.instance().getMsgWithPage(curPage, pageSize, " and TYPE = ?",
                    new String[]{"typePush"},
                    Global.user.getUid());
        } else if (type != null && type.contains("typeOfficial") && type.contains("typeDevice")) {
            list = DBUtil.instance().getMsgWithPage(curPage, pageSize, " and ( TYPE = ? or TYPE = ? )",
                    new String[]{"typeOfficial", "typeDevice"},
                    Global.user.getUid());
        } else {
            // A null or unrecognized type yields null rather than an empty list, so callers must
            // check for null.
            list = null;
        }
        return list;
    }

    /**
     * 根据uid获取家庭消息
     *
     * @param uid 用户id
     * @return List<Msg>
     */
    public static List<Msg> getFamilyMsgList(String uid) {
        // The uid argument filters the OFFICIALID column, DEVICE must be "0", and the current
        // user's uid scopes the owner.
        return DBUtil.instance().getMsgByCondition(" and TYPE = ? and DEVICE = ? and OFFICIALID = ?",
                new String[]{"typeOfficial", "0", uid},
                Global.user.getUid());
    }

    public static Device getDeviceByDid(String did, String uid) {
        return DBUtil.instance().getDeviceByDid(did, uid);
    }

    public static Device getUserDeviceByDid(String did, String uid) {
        return DBUtil.instance().getUserDeviceByDid(did, uid);
    }

    /**
     * 从DB中获取未读消息数量
     *
     * @param type 消息类型
     * @return int
     */
    public static int getUnReadMsgCount(String type) {
        // The type goes in as a bound argument, not as part of the clause.
        return DBUtil.instance().getUnReadMsgCount(" and TYPE = ?",
                new String[]{type}, Global.user.getUid());
    }

    public static void loadUser() {
        // Fills the existing Global.user object from the row matching its own uid.
        DBUtil.instance().loadUser(Global.user, DBUtil.KeyType.UID, Global.user.getUid());
    }

}
