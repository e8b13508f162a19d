/*
 * Keeps the app's local SQLite data through a single DBUtil object that sends every read and write
 * to one shared DBHelper. It covers user accounts, per-user messages and devices, device groups
 * with their device mappings, free-form configuration rows returned as JSON strings, one
 * server-address row, daily step counts with reboot tracking, and cached news items. Most lookups
 * build SQL with ? placeholders and then turn the Cursor into domain objects using shared
 * converters that close the cursor. Per-user rows are told apart by a uid stored in the DUSER,
 * GUSER or MUSER column. Several write methods replace data by deleting rows first and then
 * inserting, so the order of those calls matters.
 */
package com.garrevan.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Group;
import com.garrevan.base.domain.LatestNews;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.domain.User;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地数据库查询,更新操作工具类
 */
public class DBUtil implements DBConst{
    /**
     * The value that dbHelper.insert returns when no row was written. Every insert in this class
     * compares its result to this value to decide between success and failure.
     */
    private static final long INSERT_ERROR = -1;
	public static final String TAG = DBUtil.class.getSimpleName();
	/**
	 * Lazily created shared instance. It is guarded by the synchronized instance() method.
	 */
	private static DBUtil instance;
	
	/**
	 * Builds the instance on first use from Global.context's application context, so
	 * Global.context must already be set before the first call. Because the method is
	 * synchronized, two threads calling it at once still get the same object.
	 */
	public synchronized static DBUtil instance(){
		if(instance == null){
			instance = new DBUtil(Global.context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 查询用户的条件类型
	 *
	 */
	public enum KeyType{
		/**
		 * Chooses the lookup column in loadUser. USER_NAME is then narrowed further by the shape
		 * of the key.
		 */
		USER_NAME, UID;
	}

	/**
	 * The one helper that every query, insert, update and delete in this class goes through.
	 */
	protected DBHelper dbHelper;

	/**
	 * Leaves dbHelper null. Any subclass built this way must assign dbHelper itself before calling
	 * a database method.
	 */
	protected DBUtil() {
		
	}
	
	protected DBUtil(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 判断用户是否存在
	 * 
	 * @param user
	 * @return
	 */
	private boolean userExist(User user) {
		// A user with a null uid is logged and reported as absent. addUser then takes its insert
		// branch for that user.
		boolean flag = false;
		if (user.getUid() == null) {
			Log.e(TAG, "无效的用户ID.");
		} else {
			String sql = "select * from " + "USER" + " where " + "UID"
					+ "=?";
			Cursor cr = dbHelper.rawQuery(sql,
					new String[] { user.getUid() });
			flag = cr.moveToNext();
			cr.close();
		}
		return flag;
	}
	
	/**
	 * 增加一个新的用户
	 * 
	 * @param user
	 */
	public boolean addUser(User user) {
		// Refuses a null user or a null password and returns false without touching the table.
		if (user == null || user.getPassword() == null) {
			return false;
		}
		boolean success = true;
		ContentValues vals = new ContentValues();
		// 用户已经存在，只修改密码
		if (userExist(user)) {
			// When the uid is already stored, only PASSWORD is rewritten. Every other field of the
			// stored row keeps its old value, even if the passed User differs.
			vals.put("PASSWORD", user.getPassword());
			updateUserByUid(user.getUid(), vals);
		} else {
			vals.put("UID", user.getUid());
			vals.put("USERNAME", user.getUsername());
			vals.put("NICKNAME", user.getNickname());
			vals.put("TELEPHONE", user.getTelephone());
			vals.put("PASSWORD", user.getPassword());
			vals.put("SUBSCRIBE", user.getSubscribe());
			vals.put("AVATAR", user.getAvatar());
			vals.put("EMAIL", user.getEmail());
			vals.put("EXTPROP", user.getExtend());
			// A new uid gets a full row built from every field of the User. The method returns
			// false only if this insert fails.
			long id = dbHelper.insert("USER", null, vals);
			if(id == INSERT_ERROR) success = false;
		}
		return success;
	}
	
	/**
	 * 根据用户名获取用户
	 * 
	 * @param user
	 * @param keyType
	 * @param key
	 */
	public void loadUser(User user, KeyType keyType, String key) {
		// A null argument makes this a no-op, and the passed user stays unchanged. The same is
		// true when no row matches.
		if(user == null || key == null || keyType == null){
			return;
		}
		
		String sql = "select * from " + "USER";
		String whereCondition = null;
		
		switch(keyType){
		case USER_NAME:
			// A USER_NAME key is matched against TELEPHONE if it looks like a mobile number, else
			// EMAIL if it looks like an email, else USERNAME. For example, a key of the email
			// shape is searched only in the EMAIL column.
			if(Util.isMobileNO(key)){
				whereCondition = "TELEPHONE" + "=?";
			}else if(Util.isEmail(key)){
				whereCondition = "EMAIL" + "=?";
			}else{
				whereCondition = "USERNAME" + "=?";
			}
			break;
		case UID:
			whereCondition = "UID" + "=?";
			break;
		default:
			whereCondition = "UID" + "=?";
		}
		
		sql += " where " + whereCondition;
		
		String[] whereArgs = {
			key
		};
		
		Cursor cr = dbHelper.rawQuery(sql, whereArgs);
		
		if(cr != null){
			try{
				// Only the first matching row is copied into the caller's User object, which is
				// filled in place.
				if(cr.moveToNext()){
					user.setUid(cr.getString(cr.getColumnIndex("UID")));
					user.setUsername(cr.getString(cr.getColumnIndex("USERNAME")));
					user.setNickname(cr.getString(cr.getColumnIndex("NICKNAME")));
					user.setTelephone(cr.getString(cr.getColumnIndex("TELEPHONE")));
					user.setPassword(cr.getString(cr.getColumnIndex("PASSWORD")));
					user.setAvatar(cr.getString(cr.getColumnIndex("AVATAR")));
					user.setSubscribe(cr.getString(cr.getColumnIndex("SUBSCRIBE")));
					user.setEmail(cr.getString(cr.getColumnIndex("EMAIL")));
					user.setExtend(cr.getString(cr.getColumnIndex("EXTPROP")));
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				cr.close();
			}
		}
	}

	/**
	 * 根据用户的uid修改用户信息
	 * 
	 * @param uid
	 * @param vals
	 */
	public void updateUserByUid(String uid, ContentValues vals) {
		// Applies vals to every row whose UID matches. The number of rows changed is discarded.
		String whereClause = "UID=?";
		String[] whereArgs = {uid};
		dbHelper.update("USER", vals, whereClause, whereArgs);
	}

	/**
	 * 根据用户的用户名修改用户信息
	 * 
	 * @param name
	 * @param vals
	 */
	public void updateUserByName(String name, ContentValues vals) {
		String whereClause = "USERNAME=?";
		String[] whereArgs = { name };
		dbHelper.update("USER", vals, whereClause, whereArgs);
	}

	/**
	 * 根据用户的登录用户名修改用户信息
	 * @param LoginName
	 * @param vals
	 */
	public void updateUserByLoginName(String LoginName,
			ContentValues vals) {
		// Uses the same routing as loadUser. A phone-shaped name updates by TELEPHONE, an
		// email-shaped one by EMAIL, and anything else by USERNAME.
		if (Util.isMobileNO(LoginName)) {
			updateUserByPhone(LoginName, vals);
		} else if(Util.isEmail(LoginName)){
			updateUserByEmail(LoginName, vals);
		} else {
			updateUserByName(LoginName, vals);
		}
	}

	/**
	 * 根据用户的电话修改用户信息
	 * 
	 * @param phoneNumber
	 * @param vals
	 */
	private void updateUserByPhone(String phoneNumber, ContentValues vals) {
		String whereClause = "TELEPHONE=?";
		String[] whereArgs = { phoneNumber };
		dbHelper.update("USER", vals, whereClause, whereArgs);
	}
	
	/**
	 * 根据用户的邮箱修改用户信息
	 * 
	 * @param email
	 * @param vals
	 */
	private void updateUserByEmail(String email, ContentValues vals) {
		String whereClause = "EMAIL=?";
		String[] whereArgs = { email };
		dbHelper.update("USER", vals, whereClause, whereArgs);
	}

	/**
	 * 新增一条消息
	 * 
	 * @param msg
	 * @return
	 */
	public long addMsg(Msg msg) {
		// Returns 0 both for a null message and for a failed insert, so 0 always means that no row
		// was stored. Otherwise the result is the new row id.
		if(msg == null){
			return 0;
		}
		
		ContentValues vals = new ContentValues();
		vals.put("TITLE", msg.getTitle());
		vals.put("DESCRIPTION", msg.getDescription());
		vals.put("CONTENT", msg.getContent());
		vals.put("DEVICE", msg.getDeviceId());
		vals.put("RECV_TIME", msg.getRecvTime());
		vals.put("ISREAD", msg.getIsRead());
		vals.put("TYPE", msg.getType());
		vals.put("LEVEL", msg.getLevel());
		vals.put("OFFICIALID", msg.getOfficialId());
		vals.put("DUSER", msg.getUser());
		vals.put("IMAGE", msg.getImage());
		
		long r = dbHelper.insert("MSG", null, vals);
		if(r == INSERT_ERROR) r = 0;
		return r;
	}

	/**
	 * 根据ID删除某条信息
	 * 
	 * @param msgId
	 */
	public void deleteMsg(String msgId) {
		// msgId is compared as a string parameter against the ID column.
		String whereClause = "ID=?";
		dbHelper.delete("MSG", whereClause, new String[] { msgId });
	}

	/**
	 * 根据设备ID获取所有的信息,如果设备ID为空，则返回所有的信息
	 * 
	 * @param deviceId
	 * @return
	 */
	public List<Msg> getAllMsg(String deviceId) {
		List<Msg> list = new ArrayList<Msg>();
		String sql = "select * from " + "MSG";
		String[] whereArgs = null;
		// A null deviceId drops the filter, so messages from all devices and all users come back.
		if (deviceId != null) {
			sql += " where " + "DEVICE" + "=?";
			whereArgs = new String[] { deviceId };
		}
		// The list is newest first, ordered by RECV_TIME.
		sql += " order by " + "RECV_TIME" + " desc";
		
		Cursor cr = dbHelper.rawQuery(sql, whereArgs);
		convertCursor2Msg(cr, list);
		cr.close();
		return list;
	}

	/**
	 * 更新数据库数据
	 * @param vals
	 * @param whereCluase
	 * @param whereCluaseValues
	 */
	public void updateMsg(ContentValues vals, String whereCluase,
			String[] whereCluaseValues) {
		dbHelper.update("MSG", vals, whereCluase, whereCluaseValues);
	}

	/**
	 * 查询某设备的消息是未读的条数
	 * @param deviceId 
	 * @return 该设备的消息中未读的条数
	 */
	public int getUnReadMsgCount(String deviceId,String type,String uid) {
		// Counts rows where ISREAD is '0' for this uid. The device and type filters are added only
		// when they are non-null, and their placeholders follow in the same order in args.
		int i = 0;
		StringBuilder sql = new StringBuilder();
		List<String> args = new ArrayList<String>();
		sql.append("select count(*) from ").append("MSG");
		sql.append(" where ").append("ISREAD").append("='0' and ");
		sql.append("DUSER").append("=?");
		// String.valueOf turns a null uid into the text "null", which is then compared like any
		// other value.
		args.add(String.valueOf(uid));
		
		if(deviceId!=null){
			sql.append(" and ").append("DEVICE").append("=?");
			args.add(deviceId);
		}
		if(type!=null){
			sql.append(" and ").append("TYPE").append("=?");
			args.add(type);
		}
		Cursor cr = dbHelper.rawQuery(sql.toString(), args.toArray(new String[0]));

		// When the cursor has no row the count stays 0.
		if (cr != null && cr.getCount() != 0) {
			if (cr.moveToNext()) {
					i = cr.getInt(0);
					cr.close();
			}
		}

		return i;
	}
	
	/**
	 * Same count as the overload above, but the extra filter is free SQL text. It is appended
	 * straight after the DUSER test, so it must start with a connective such as "and".
	 */
	public int getUnReadMsgCount(String conditions, String[] selectionArgs,String userId){
		int i = 0;
		StringBuilder sql = new StringBuilder();
		sql.append("select count(*) from ").append("MSG");
		sql.append(" where ").append("ISREAD").append("='0' and ");
		sql.append("DUSER").append("=?");
		if (!TextUtils.isEmpty(conditions)) {
			sql.append(" ").append(conditions);
		}
		// The uid is placed ahead of selectionArgs because its ? comes first in the SQL, before
		// any ? inside conditions.
		Cursor cr = dbHelper.rawQuery(sql.toString(), prependArg(String.valueOf(userId), selectionArgs));

		if (cr != null && cr.getCount() != 0) {
			if (cr.moveToNext()) {
					i = cr.getInt(0);
					cr.close();
			}
		}
		return i;
	}

	public List<Msg> getMsgWithPage(int curPage, int pageNo,
			String conditions, String[] selectionArgs,String uid) {

		List<Msg> list = new ArrayList<Msg>();
		// conditions is appended after the uid test and before the order by clause, so it must
		// start with a connective and must not contain its own order by or limit.
		String sql = "select * from " + "MSG" + " where " + "DUSER" + "=?";
		//判断条件
		if (!TextUtils.isEmpty(conditions)) {
			sql += " " + conditions;
		}
		// SQLite's "limit offset,count" form is used here. For example, curPage 2 with pageNo 20
		// gives "limit 40,20", which means rows 41 to 60 in newest-first order, and curPage 0
		// starts at the first row.
		sql += " order by " + "RECV_TIME" + " desc" + " limit "
				+ (curPage * pageNo) + "," + (pageNo);
		// convertCursor2Msg closes the cursor, so this method does not close it again.
		Cursor cr = dbHelper.rawQuery(sql, prependArg(String.valueOf(uid), selectionArgs));
		convertCursor2Msg(cr, list);
		return list;
	}

	/**
	 * 根据查询条件的
	 * @param conditions
	 * @param selectionArgs
	 * @return
	 */
	public List<Msg> getMsgByCondition(String conditions,
			String[] selectionArgs,String uid) {
		List<Msg> list = new ArrayList<Msg>();
		// Returns every message of uid that matches conditions, in no set order. The conditions
		// text follows the same placement rule as getMsgWithPage.
		String sql = "select * from " + "MSG" + " where " + "DUSER" + "=?";
		if (!TextUtils.isEmpty(conditions)) {
			sql += " " + conditions;
		}
		Cursor cr = dbHelper.rawQuery(sql, prependArg(String.valueOf(uid), selectionArgs));
		convertCursor2Msg(cr, list);
		return list;
	}

	
	/**
	 * 根据msg id查询msg
	 * @param id
	 * @param selectionArgs
	 * @return
	 */
	public Msg getMsgWithId(String id, String[] selectionArgs) {
		List<Msg> list = new ArrayList<Msg>();
		String sql = "select * from " + "MSG" + " where " + "ID"
				+ "=?";
		// The id fills the only ? in the SQL, and any selectionArgs are appended after it.
		Cursor cr = dbHelper.rawQuery(sql, prependArg(String.valueOf(id), selectionArgs));
		convertCursor2Msg(cr, list);
		// Returns null when no row has this id, otherwise the first row converted.
		return list.size() <= 0 ? null : list.get(0);
	}

	/**
	 * 将查询到的数据库信息转换到Msg
	 * 
	 * @param cr
	 * @param list
	 */
	public void convertCursor2Msg(Cursor cr, List<Msg> list) {
		// Appends one Msg per remaining row to the caller's list. The DUSER column is not copied
		// onto the Msg.
		try {
			while (cr.moveToNext()) {
				Msg msg = new Msg();

				msg.setId(cr.getString(cr.getColumnIndex("ID")));
				msg.setTitle(cr.getString(cr.getColumnIndex("TITLE")));
				msg.setDescription(cr.getString(cr
						.getColumnIndex("DESCRIPTION")));
				msg.setContent(cr.getString(cr.getColumnIndex("CONTENT")));
				msg.setDeviceId(cr.getString(cr.getColumnIndex("DEVICE")));
				msg.setRecvTime(cr.getString(cr.getColumnIndex("RECV_TIME")));
				msg.setIsRead(cr.getString(cr.getColumnIndex("ISREAD")));
				msg.setLevel(cr.getString(cr.getColumnIndex("LEVEL")));
				msg.setOfficialId(cr.getString(cr.getColumnIndex("OFFICIALID")));
				msg.setType(cr.getString(cr.getColumnIndex("TYPE")));
				msg.setImage(cr.getString(cr.getColumnIndex("IMAGE")));
				list.add(msg);
			}
		} catch (Exception e) {
			// On an exception the list keeps the messages converted before the failing row, and
			// the error is only printed.
			e.printStackTrace();
		} finally {
			// The cursor is always closed here, so callers must not read it afterwards.
			cr.close();
		}
	}

	/**
	 * 删除该用户下该设备的所有设备类型消息
	 * 
	 * @param deviceId
	 * @param uid
	 */
	public void deleteDeviceMsgById(String deviceId,String uid) {
		// Deletes only rows whose TYPE is the literal "typeDevice" for this device and user.
		// Messages of other types for the same device stay.
		dbHelper.delete("MSG", "DEVICE" + "=? and " + "TYPE" + "=? and " + "DUSER" + "=?",
				new String[] { deviceId, "typeDevice" ,uid});
	}

	/**
	 * 添加设备
	 * 
	 * @param device
	 * @param uid
	 */
	public boolean addDevice(Device device, String uid) {
		boolean success = true;
		// Acts as an upsert keyed on DID plus DUSER. An existing row is shown again (ISSHOW=1) and
		// marked NEW, and its name, order, LAN pin, model and version are refreshed.
		if(isDeviceExists(device.getId(), uid)){
			ContentValues vals = new ContentValues();
			// A device previously hidden by delDevice becomes visible again through this update.
			// PID and ISDEFAULT keep their stored values.
			vals.put("ISSHOW", "1");
			vals.put("NEW", "1");
			vals.put("NAME", device.getName());
			vals.put("ORDERNO", device.getOrder());
			vals.put("LANPIN", device.getLanPin());
			vals.put("MODEL", device.getModelId());
			vals.put("VERSION", device.getResVer());
			updateDevice(device.getId(), vals, uid);
		} else {
			// A new row starts with NEW=1, ISSHOW=1 and ISDEFAULT=0. Only this branch can make
			// addDevice return false, when the insert fails.
			ContentValues vals = new ContentValues();
			vals.put("DID", device.getId());
			vals.put("PID", device.getPid());
			vals.put("MODEL", device.getModelId());
			vals.put("NAME", device.getName());
			vals.put("NEW", "1");
			vals.put("ISSHOW", "1");
			vals.put("ISDEFAULT", "0");
			vals.put("DUSER", uid);
			vals.put("VERSION", device.getResVer());
			vals.put("ORDERNO", device.getOrder());
			vals.put("LANPIN", device.getLanPin());
			long id = dbHelper.insert("DEVICE", null, vals);
			if(id == INSERT_ERROR) success = false;				
		}
		return success;
	}

	/**
	 * 判断设备是否已经存在
	 * 
	 * @param deviceId
	 * @param uid
	 * @return
	 */
	public boolean isDeviceExists(String deviceId, String uid) {
		// True when at least one row exists for this DID and user, whether the row is shown or
		// hidden.
		String sql = "select * from " + "DEVICE" + " where " + "DID"
				+ "=? and " + "DUSER" + "=?";
		Cursor cr = dbHelper.rawQuery(sql, new String[] {deviceId, uid});
		boolean exists = cr.moveToNext();
		cr.close();
		return exists;
	}

	/**
	 * 删除该用户的设备
	 * @param deviceId
	 * @param uid
	 * @return
	 */
	public int delDevice(String deviceId, String uid) {
		// Hides the device instead of removing it, and returns the number of rows changed. A
		// result of 0 means the user had no such device.
		String whereClause = "DUSER" + "=? and " + "DID" + "=?";
		ContentValues vals = new ContentValues();
		vals.put("ISSHOW", "0");// 设备隐藏
		return dbHelper.update("DEVICE", vals, whereClause, new String[] { uid, deviceId });
	}

	/**** 清除设备 *****/
	public void clearDevice(){
		// Removes every device row for every user, including rows hidden by delDevice.
		dbHelper.delete("DEVICE",null,null);
	}
	/****
	 * 获取该uid下的所有设备
	 *
	 * @return
	 */
	public List<Device> getDevice(String uid) {
		List<Device> list = new ArrayList<Device>();
		String sql = "select * from " + "DEVICE";
		String[] whereArgs = null;
		// With a uid, only visible rows come back, highest ORDERNO first. With a null uid the
		// query has no filter or order, so hidden devices and other users' devices are included.
		if (uid != null) {
			sql += " where " + "DUSER" + "=? and " + "ISSHOW"
					+ "=? order by " + "ORDERNO" + " desc";
			whereArgs = new String[] {uid,"1"};
		}
		Cursor cr = dbHelper.rawQuery(sql, whereArgs);
		convertCursor2Device(cr, list);
		return list;
	}

	public Device getUserDeviceByDid(String did, String uid) {
		List<Device>list = new ArrayList<Device>();
		String sql = "select * from " + "DEVICE";
		String[] whereArgs = null;
		// With a uid, only a visible row for this did can be returned. With a null uid the did is
		// not used at all, and the first row of the whole table comes back.
		if(uid != null){
			sql += " where " + "DUSER" + "=? and " + "DID" + "=? and " + "ISSHOW" + "=?";
			whereArgs = new String[]{uid, did, "1"};
		}
		Cursor cr = dbHelper.rawQuery(sql, whereArgs);
		convertCursor2Device(cr, list);
		// Returns null when nothing matched.
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * 根据用户的Did查询设备信息
	 * 
	 * @param Did
	 * @return
	 */
	public Device getDeviceByDid(String Did, String uid) {
		List<Device> list = new ArrayList<Device>();
		String sql = "select * from " + "DEVICE";
		String[] whereArgs = null;
		// Unlike getUserDeviceByDid, this lookup has no ISSHOW test, so a device hidden by
		// delDevice is still found.
		if (uid != null) {
			sql += " where " + "DUSER" + "=? and " + "DID" + "=?";
			whereArgs = new String[] {uid, Did};
		}
		Cursor cr = dbHelper.rawQuery(sql, whereArgs);
		convertCursor2Device(cr, list);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 将查询到的数据库信息转换到Device
	 * 
	 * @param cr
	 * @param list
	 */
	public void convertCursor2Device(Cursor cr, List<Device> list) {
		try {
			while (cr.moveToNext()) {
				Device device = new Device();
				device.setId(cr.getString(cr.getColumnIndex("DID")));
				device.setName(cr.getString(cr.getColumnIndex("NAME")));
				device.setModelId(cr.getString(cr.getColumnIndex("MODEL")));
				// NEW and ISDEFAULT are stored as the text "1" or "0". Only an exact "1" maps to
				// true, so a null value reads as false.
				String temp = cr.getString(cr.getColumnIndex("NEW"));
				device.setFirstShow("1".equals(temp));
				temp = cr.getString(cr.getColumnIndex("ISDEFAULT"));
				device.setDefault("1".equals(temp));
				device.setPid(cr.getString(cr.getColumnIndex("PID")));
				device.setResVer(cr.getString(cr.getColumnIndex("VERSION")));
				// ORDERNO is read as an int, the same field addDevice and updateDeviceOrderNo
				// write.
				device.setOrder(cr.getInt(cr.getColumnIndex("ORDERNO")));
				device.setLanPin(cr.getString(cr.getColumnIndex("LANPIN")));
				list.add(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cr.close();
		}
	}

	/**
	 * 更新设备信息
	 * 
	 * @param deviceId
	 */

	public void updateDevice(String deviceId,ContentValues vals, String uid) {
		// The uid comes first in the argument array because DUSER's ? comes first in the where
		// clause.
		String whereClause = "DUSER" + "=? and " + "DID" + "=?";
		dbHelper.update("DEVICE", vals, whereClause, new String[] {uid, deviceId });
	}

	public void updateDeviceOrderNo(String deviceId,int orderNo, String uid){
        ContentValues vals = new ContentValues();
        // Only ORDERNO changes. getDevice sorts by this value in descending order.
        vals.put("ORDERNO", orderNo);
        updateDevice(deviceId,vals,uid);
    }

    /**
     * table group
     * @param groupId
     * @param groupName
     * @param uid
     */
    public void addGroup(String groupId,String groupName,String uid){
        // Deletes any row with the same GID for this user before inserting, so calling it again
        // replaces the name rather than adding a duplicate row.
        deleteGroup(groupId,uid);
        ContentValues values = new ContentValues();
        values.put("GUSER",uid);
        values.put("GID",groupId);
        values.put("NAME",groupName);
        dbHelper.insert("GROUP_TABLE",null,values);
    }

    public void deleteGroup(String groupId, String uid){
        String whereClause = "GUSER" + "=? and " + "GID" + "=?";
        dbHelper.delete("GROUP_TABLE",whereClause,new String[]{uid,groupId});
    }

    public void deleteAllGroup(String uid){
        String whereClause ="GUSER"+"=?";
        dbHelper.delete("GROUP_TABLE",whereClause,new String[]{uid});
    }
    /**
     * 获取全部的本地group
     * @param uid
     */
    public void getLocalGroupList(String uid){
        if(uid!=null){
            // GroupManager's in-memory list is emptied first and then rebuilt from the table. A
            // null uid skips both steps and leaves the manager untouched.
            GroupManager.instance().clear();
            String whereClause = "GUSER"+"=?";
            Cursor cursor  = dbHelper.query("GROUP_TABLE",null,whereClause,new String[]{uid},null,null,null);
            while (cursor.moveToNext()){
                Group group= new Group();
                // GID is stored as text but parsed as an Integer, so a non-numeric GID throws a
                // NumberFormatException. That exception leaves the cursor open and the manager
                // partly filled.
                group.setGroupId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("GID"))));
                group.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                // Runs a separate MAP query for each group to gather the device ids linked to it.
                group.setDids(getGroupDidsFromMap(cursor.getString(cursor.getColumnIndex("GID")),uid));
                GroupManager.instance().addGroup(group);
            }
            cursor.close();
        }
    }

    public void updateGroup(String groupId,String groupName, String uid){
        ContentValues vals = new ContentValues();
        vals.put("NAME", groupName);
        String whereClause = "GUSER" + "=?"+" and "+"GID"+"=?";
        dbHelper.update("GROUP_TABLE",vals,whereClause,new String[]{uid,groupId});
    }

    public void updateAllGroup(ArrayList<Group> groups, String uid){
        // Wipes all of this user's groups first and then re-adds each group in the list. An empty
        // list therefore leaves the user with no groups.
        deleteAllGroup(uid);
        for (Group group :groups) {
            addGroup(String.valueOf(group.getGroupId()),group.getName(),uid);
        }
    }
    /**
     * table Map
     */
    /**
     * 添加一个映射集合
     * @param groupId
     * @param dids
     * @param uid
     */
    public void insertMapSetData(int groupId,HashSet<String> dids, String uid) {
        // Replaces rather than merges: the group's old mappings are deleted before the new ids are
        // inserted. A null set only deletes.
        deleteMapData(groupId,uid);
        if(dids!=null){
            for(String did:dids){
                insertMapData(groupId,did,uid);
            }
        }
    }

    /**
     * 添加一个映射
     * @param groupId
     * @param did
     * @param uid
     */
    public void insertMapData(int groupId,String did,String uid){
        // Adds one mapping row without checking for duplicates. insertMapSetData avoids duplicates
        // by clearing the group first, and its HashSet input cannot hold the same id twice.
        ContentValues values = new ContentValues();
        values.put("MUSER",uid);
        values.put("GROUPID",groupId);
        values.put("DEVICEID",did);
        dbHelper.insert("MAP",null,values);
    }

    /**
     * 删除自己用户下的映射
     * @param groupId
     * @param uid
     */
    public void deleteMapData(int groupId,String uid){
        // groupId is turned into text so it can fill the second ? of the where clause.
        String whereClause = "MUSER" + "=?"+" and "+"GROUPID"+"=?";
        dbHelper.delete("MAP",whereClause,new String[]{uid,String.valueOf(groupId)});
    }

    /**
     * 根据UID获取组别下的devices
     * @param groupId
     * @param uid
     * @return
     */
    public HashSet<String> getGroupDidsFromMap(String groupId,String uid){
        Cursor cursor = dbHelper.query("MAP",null,
                "MUSER"+"=?"+" and "+"GROUPID"+"=?",new String[]{uid,groupId},
                null,null,null);
        // Duplicate DEVICEID rows collapse into one entry. An unknown group gives an empty set,
        // never null.
        HashSet<String> dids = new HashSet<>();
        while (cursor.moveToNext()){
            dids.add(cursor.getString(cursor.getColumnIndex("DEVICEID")));
        }
        cursor.close();
        return dids;
    }
    /**
     * 客户端配置文件使用
     */
    /**
     * 添加一条数据
     * @return 返回结果为code 0 success;1 fail
     */
    public String addCommonData(JSONObject jsonObject){
    	// Each key of the JSON object is used directly as a COMMON_DATA column name, and each
    	// value is stored as a string.
    	Iterator<String> iterator = jsonObject.keys();
    	ContentValues vals = new ContentValues();
    	JSONObject resultJo = new JSONObject();
    	try {
    		resultJo.put("code", 0);
    	
    		while(iterator.hasNext()){
    			String key = iterator.next();
    			// getString also converts non-string values to text. If a value cannot be read as
    			// a string, a JSONException is raised and the result code becomes 1.
    			vals.put(key, jsonObject.getString(key));
    		}
    	long id = dbHelper.insert("COMMON_DATA", null, vals);
    	// The result is {"code":0} after a successful insert and {"code":1} when the insert fails.
    	if(id == INSERT_ERROR){
    		Log.e(TAG,"配置文件添加数据失败");
            resultJo.put("code", 1);
    	}

    	} catch (JSONException e) {
    		Log.e(TAG,"配置文件添加数据失败");
               try {
			resultJo.put("code", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    		e.printStackTrace();
    	}
    	return resultJo.toString();
    }
    /**
     * 删除单条数据
     * @param id 
     * @return 返回结果为code 0 success;1 fail
     */
    public String delCommonData(String id){
    	JSONObject resultJo = new JSONObject();
    	// The id is matched as text. The delete counts as a success only when at least one row was
    	// removed, so an unknown id returns code 1.
    	int flag = dbHelper.delete("COMMON_DATA", "ID" + "=?", new String[]{id});
    	try {
    	if(flag>0){
			resultJo.put("code", 0);
		}else{
			resultJo.put("code", 1);
		}
    	
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return resultJo.toString();
    }
    

    
    /**
     * 更新ID已知的一条数据
     * @param faJsonObject 须包含ID
     * @return 返回结果为code 0 success;1 fail
     */
    public String updateCommonData(JSONObject faJsonObject){
    	Iterator<String> iterator = faJsonObject.keys();
    	ContentValues vals = new ContentValues();
    	JSONObject resultJo = new JSONObject();
    	String id = null;
    	try {
    	while(iterator.hasNext()){
    		String key = iterator.next();
    		// The key "ID" is recognised in any letter case and used as the row selector, and it
    		// is not stored as a column value. Every other key becomes a column to update.
    		if("ID".equalsIgnoreCase(key)){ 
    			id = faJsonObject.getString(key);
    		}else{
    			vals.put(key, faJsonObject.getString(key));
    		}
    	}
    	// When no ID key is present, id stays null. The result is then {"code":1} whenever no row
    	// is updated.
    	int flag = dbHelper.update("COMMON_DATA", vals, "ID"+"=?", new String[]{id});
    	if(flag>0){
			resultJo.put("code", 0);
		}else{
			resultJo.put("code", 1);
		}
    	
		} catch (JSONException e) {
			Log.e(TAG,"配置文件更新数据失败");
			e.printStackTrace();
		}
    	return resultJo.toString();
    }
    
    public String queryCommonData(String type,String sort,String upDown){
    	StringBuilder sqlSB = new StringBuilder();
		sqlSB.append("select * from ").append("COMMON_DATA").append(" where ").append("DATA_TYPE").append("=?");
		// Ordering is added only when sort is given. A missing direction defaults to ascending.
		if(sort!=null){
			if(upDown==null){
				upDown = "asc";
			}
			// The sort column is quoted as an identifier, and the direction is reduced to asc or
			// desc, so neither value is pasted into the SQL unchecked.
			sqlSB.append(" order by ").append(quoteIdentifier(sort)).append(" ").append(sortDirection(upDown));
		}
		// String.valueOf turns a null type into the text "null", which then matches no ordinary
		// DATA_TYPE value.
		Cursor cursor = dbHelper.rawQuery(sqlSB.toString(), new String[]{String.valueOf(type)});
		JSONArray dataJa = new JSONArray();
		JSONObject faJsonObject = new JSONObject();
		try {
			// The result looks like {"code":0,"data":[...],"size":n}, where every row gives ID,
			// DATA_TYPE and DATA1 to DATA15 as strings. An empty match gives an empty data array
			// and size 0.
			faJsonObject.put("code", 0);
			while (cursor.moveToNext()) {
				JSONObject childJsonObject = new JSONObject();
				childJsonObject.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				childJsonObject.put("DATA_TYPE", cursor.getString(cursor.getColumnIndex("DATA_TYPE")));
				childJsonObject.put("DATA1", cursor.getString(cursor.getColumnIndex("DATA1")));
				childJsonObject.put("DATA2", cursor.getString(cursor.getColumnIndex("DATA2")));
				childJsonObject.put("DATA3", cursor.getString(cursor.getColumnIndex("DATA3")));
				childJsonObject.put("DATA4", cursor.getString(cursor.getColumnIndex("DATA4")));
				childJsonObject.put("DATA5", cursor.getString(cursor.getColumnIndex("DATA5")));
				childJsonObject.put("DATA6", cursor.getString(cursor.getColumnIndex("DATA6")));
				childJsonObject.put("DATA7", cursor.getString(cursor.getColumnIndex("DATA7")));
				childJsonObject.put("DATA8", cursor.getString(cursor.getColumnIndex("DATA8")));
				childJsonObject.put("DATA9", cursor.getString(cursor.getColumnIndex("DATA9")));
				childJsonObject.put("DATA10", cursor.getString(cursor.getColumnIndex("DATA10")));
				childJsonObject.put("DATA11", cursor.getString(cursor.getColumnIndex("DATA11")));
				childJsonObject.put("DATA12", cursor.getString(cursor.getColumnIndex("DATA12")));
				childJsonObject.put("DATA13", cursor.getString(cursor.getColumnIndex("DATA13")));
				childJsonObject.put("DATA14", cursor.getString(cursor.getColumnIndex("DATA14")));
				childJsonObject.put("DATA15", cursor.getString(cursor.getColumnIndex("DATA15")));
				dataJa.put(childJsonObject);
			}
			faJsonObject.put("data", dataJa);
			faJsonObject.put("size", dataJa.length());
			cursor.close();
		} catch (JSONException e) {
			// If building the JSON fails, the cursor is still closed and code becomes 1. The data
			// and size keys are then absent.
			cursor.close();
			Log.e(TAG,"配置文件查询数据失败");
			try {
				faJsonObject.put("code", 1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		
		return faJsonObject.toString();
    	

    }
    /**
     * 查询符合条件的第一条数据
     * @param type
     * @param sort
     * @param upDown
     * @return
     */
    public String queryFirstCommonData(String type, String sort, String upDown){
    	StringBuilder sqlSB = new StringBuilder();
		sqlSB.append("select * from ").append("COMMON_DATA").append(" where ").append("DATA_TYPE").append("=?");
		if(sort!=null){
			if(upDown==null){
				upDown = "asc";
			}
			sqlSB.append(" order by ").append(quoteIdentifier(sort)).append(" ").append(sortDirection(upDown));
		}
		Cursor cursor = dbHelper.rawQuery(sqlSB.toString(), new String[]{String.valueOf(type)});
		JSONObject faJsonObject = new JSONObject();
		try {
			faJsonObject.put("code", 0);
			// Only the first row in the requested order is returned. Unlike queryCommonData, data
			// is a single object here, and size is the string "1" or "0".
			if (cursor.moveToNext()) {
				JSONObject childJsonObject = new JSONObject();
				childJsonObject.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				childJsonObject.put("DATA_TYPE", cursor.getString(cursor.getColumnIndex("DATA_TYPE")));
				childJsonObject.put("DATA1", cursor.getString(cursor.getColumnIndex("DATA1")));
				childJsonObject.put("DATA2", cursor.getString(cursor.getColumnIndex("DATA2")));
				childJsonObject.put("DATA3", cursor.getString(cursor.getColumnIndex("DATA3")));
				childJsonObject.put("DATA4", cursor.getString(cursor.getColumnIndex("DATA4")));
				childJsonObject.put("DATA5", cursor.getString(cursor.getColumnIndex("DATA5")));
				childJsonObject.put("DATA6", cursor.getString(cursor.getColumnIndex("DATA6")));
				childJsonObject.put("DATA7", cursor.getString(cursor.getColumnIndex("DATA7")));
				childJsonObject.put("DATA8", cursor.getString(cursor.getColumnIndex("DATA8")));
				childJsonObject.put("DATA9", cursor.getString(cursor.getColumnIndex("DATA9")));
				childJsonObject.put("DATA10", cursor.getString(cursor.getColumnIndex("DATA10")));
				childJsonObject.put("DATA11", cursor.getString(cursor.getColumnIndex("DATA11")));
				childJsonObject.put("DATA12", cursor.getString(cursor.getColumnIndex("DATA12")));
				childJsonObject.put("DATA13", cursor.getString(cursor.getColumnIndex("DATA13")));
				childJsonObject.put("DATA14", cursor.getString(cursor.getColumnIndex("DATA14")));
				childJsonObject.put("DATA15", cursor.getString(cursor.getColumnIndex("DATA15")));
				faJsonObject.put("data", childJsonObject);
				faJsonObject.put("size", "1");
			}else{
				faJsonObject.put("size", "0");
			}
		} catch (JSONException e) {
			Log.e(TAG,"配置文件查询数据失败");
			try {
				faJsonObject.put("code", 1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return faJsonObject.toString();
    }
    /**
     * 获取服务器信息
     * @return
     */
    public HashMap<String,String> getServerInfo(){
    	// Returns null when the SERVER table is empty. Otherwise it holds API_ADDR and LOGIN_ADDR
    	// from the first row.
    	HashMap<String,String> serverTemp  = null;
    	Cursor cr = dbHelper.rawQuery("select * from " + "SERVER", null);
    	if(cr.moveToNext()){
    		serverTemp = new HashMap<String, String>();
    		serverTemp.put("API_ADDR", cr.getString(cr.getColumnIndex("API_ADDR")));
        	serverTemp.put("LOGIN_ADDR",cr.getString(cr.getColumnIndex("LOGIN_ADDR")));
    	}
    	cr.close();
    	
    	return serverTemp;
    }
    /**
     * 更新服务器信息
     * @param api_addr
     * @param login_addr
     */
    public void addServerInfo(String api_addr,String login_addr){
    	// The table is read only to see whether any row exists, and the cursor is closed before
    	// writing.
    	Cursor cr = dbHelper.rawQuery("select * from " + "SERVER", null);
    	ContentValues vals = new ContentValues();
    	vals.put("API_ADDR", api_addr);
    	vals.put("LOGIN_ADDR", login_addr);

    	boolean exists = cr.moveToNext();
    	cr.close();
    	if(exists){
    		// A null where clause updates every row, so the table is kept to the one row written
    		// by the insert branch.
    		dbHelper.update("SERVER", vals, null, null);
    	}else{
    		dbHelper.insert("SERVER", null, vals);
    	}
    }
    
    /**
     * 记录步行计数
     *
     * @param steps 步数
     * @param date 日期
     */
    public void addStep(int steps,String date) {
        // Each STEP_DATE has one STEP_COUNT row. STEP_BEGIN is the first reading of that day,
        // STEP_END the latest reading, STEP_RESET the number of detected counter drops, and STEP
        // the steps counted before the first drop.
        Cursor cr = dbHelper.rawQuery("select * from " + "STEP_COUNT" + " where " + "STEP_DATE" + " = ?",new String[]{date});
        if(cr.moveToNext()){
            int stepBegin = cr.getInt(cr.getColumnIndex("STEP_BEGIN"));
            int stepEnd = cr.getInt(cr.getColumnIndex("STEP_END"));
            int reset = cr.getInt(cr.getColumnIndex("STEP_RESET"));
            cr.close();
            
            Log.i(TAG,"step="+steps+"  stepEnd="+stepEnd+" reset="+reset);
            
            // Example: the day's first reading is 1000, which inserts STEP_BEGIN=1000 and STEP=1.
            // A later reading of 1500 then sets STEP=500 and STEP_END=1500. A reading equal to
            // STEP_END, or at most 10 below it, changes nothing.
            if(steps > stepEnd){                 //step值大于当前保存的结束值
            	ContentValues vals = new ContentValues();
            	// After a drop, STEP is frozen and only STEP_END follows the new counter.
            	// Continuing the example, with reset=1 a reading of 300 leaves STEP=500 and sets
            	// STEP_END=300.
            	if(reset == 0){
            		vals.put("STEP", steps - stepBegin);
            	}
            	vals.put("STEP_END", steps);
            	Log.i(TAG, "step>stepBegin,"+"update value:"+vals.toString());
            	
            	dbHelper.update("STEP_COUNT", vals, "STEP_DATE" + " = ?",new String[]{date});
            	
            	
            }else if(steps < stepEnd && stepEnd-steps>10){  //step值小于当前保存的结束值，可能设备重启
            	// A drop of more than 10 is treated as a counter restart. Continuing the example,
            	// a reading of 20 after STEP_END=1500 sets STEP_END=20 and STEP_RESET=1.
            	ContentValues vals = new ContentValues();
                vals.put("STEP_END", steps);
                vals.put("STEP_RESET", reset+1);
                Log.i(TAG, "step<stepBegin,"+"update value:"+vals.toString());
                
                int rows = dbHelper.update("STEP_COUNT", vals, "STEP_DATE" + " = ?",new String[]{date});
                // From the second drop on, the old STEP_END is the finished count of the previous
                // segment, so it is saved to STEP_COUNT_WHEN_REBOOT. For example, a reset=1 row
                // with STEP_END=300 that drops to 5 stores 300 and becomes reset=2 with
                // STEP_END=5.
                if(reset>0 && rows>0){				//之前已重启过，且有数据更新了
                	ContentValues vals1 = new ContentValues();
                	vals1.put("STEP_DATE", date);
                	vals1.put("STEP", stepEnd);
                	Log.i(TAG,"step>stepBegin,添加重启记录:"+vals1.toString());
                	
                	dbHelper.insert("STEP_COUNT_WHEN_REBOOT", null,vals1);
                }
            }
            
        }else{								//数据不存在，需要添加 
        	// The first reading of a date creates the row with STEP_BEGIN set to that reading and
        	// STEP set to 1. STEP_END is not written here.
        	cr.close();
        	ContentValues vals = new ContentValues();
        	vals.put("STEP_DATE", date);
        	vals.put("STEP_BEGIN", steps);
        	vals.put("STEP_RESET", 0);
        	vals.put("STEP", 1);
        	dbHelper.insert("STEP_COUNT", null,vals);
        }
    }

    /**
     * 获取当日的步行计步值
     * 
     * @return
     */
    public int getTodayStep() {
        // Today's row is found by text match on this yyyy-MM-dd string, so addStep must be called
        // with dates in the same form.
        String date = Util.getCurrentDate("yyyy-MM-dd");
        Cursor cr = dbHelper.rawQuery("select * from " + "STEP_COUNT" + " where " + "STEP_DATE" + " = ?",new String[]{date});
        if(cr.moveToNext()){
            int stepEnd = cr.getInt(cr.getColumnIndex("STEP_END"));
            int reset = cr.getInt(cr.getColumnIndex("STEP_RESET"));
            int stepCount = cr.getInt(cr.getColumnIndex("STEP"));
            cr.close();
            // With no drop, STEP already holds the whole day, for example 500.
            if(reset == 0){				//当天重启次数为0，步数直接返回
            	return stepCount;
            }else if(reset == 1){		//只重启了一次
            	// With one drop, the day's total is the count from before the drop plus the new
            	// counter. In the example that is 500 + 20 = 520, or 500 + 300 = 800 later on.
            	return stepCount+stepEnd;
            }else{                     //查询出来之前所有重启的数据
            	// From two drops on, the finished middle segments come from the reboot table. In
            	// the example: 500 + 5 + sum(300) = 805.
            	cr = dbHelper.rawQuery("select sum(" + "STEP" + ")"+ " from " + "STEP_COUNT_WHEN_REBOOT" + " where " + "STEP_DATE" + " = ?",new String[]{date});
            	boolean found = cr.moveToNext();
            	int preStep = found ? cr.getInt(0) : 0;
            	cr.close();
            	if(found){
            		return stepCount+stepEnd+preStep;
            	}
            }
        }
        cr.close();
		return 0;
    }
    
    /**
     * 缓存最新的资讯
     * @param listNews
     * @param flag
     */
    public void addInformation(List<LatestNews> listNews, String flag) {
    		// Items are inserted from last to first, and each is stamped with the current time in
    		// milliseconds as INFOR_SAVE_TIME.
    		for(int i=listNews.size()-1;i>=0;i--){
    			LatestNews latestNews = listNews.get(i);
    			ContentValues vals = new ContentValues();
    			vals.put("INFOR_ID", latestNews.getId());
    			vals.put("INFOR_TITLE", latestNews.getTitle());
    			vals.put("INFOR_URL", latestNews.getUrl());
    			vals.put("INFOR_TIME", latestNews.getTime());
    			vals.put("INFOR_FLAG", flag);
    			vals.put("INFOR_SAVE_TIME", String.valueOf(System.currentTimeMillis()));
    			vals.put("INFOR_RESOURCE", latestNews.getResource());
                vals.put("INFOR_ORDER_NO", latestNews.getOrderNo());
    			dbHelper.insert("INFORMATION", null, vals);
    		}
    }
    
    /**
     * 更新资讯缓存
     * 
     * @param listNews
     * @param flag
     */
    public void updateInformationCache(List<LatestNews> listNews,String flag,
    			int maxCacheNum) {
    	// Clears every cached item for this flag before inserting the new list, so the cache holds
    	// exactly the latest list for each flag.
    	dbHelper.delete("INFORMATION", "INFOR_FLAG" + "=?", new String[]{flag});
    	addInformation(listNews, flag);
    }
    
    /**
     * 获取最新资讯
     * @param flag
     * @return
     */
    public List<LatestNews> getInformation(String flag) {
    	List<LatestNews> listNews = new ArrayList<LatestNews>();
    	// Sorted by INFOR_ORDER_NO ascending first. Save time, newest first, only decides the
    	// order among items with the same order number.
    	Cursor cr = dbHelper.rawQuery("select * from " + "INFORMATION" + " where " + "INFOR_FLAG" + " = ? order by "+"INFOR_ORDER_NO"+" asc,"+"INFOR_SAVE_TIME" + " desc",new String[]{flag});
    	while(cr.moveToNext()){
    		String id = cr.getString(cr.getColumnIndex("INFOR_ID"));
            String title = cr.getString(cr.getColumnIndex("INFOR_TITLE"));
            String url = cr.getString(cr.getColumnIndex("INFOR_URL"));
            String time = cr.getString(cr.getColumnIndex("INFOR_TIME"));
            String resource = cr.getString(cr.getColumnIndex("INFOR_RESOURCE"));
            int orderNo = cr.getInt(cr.getColumnIndex("INFOR_ORDER_NO"));
    		LatestNews latestNews = new LatestNews(title, time, url, id, flag, resource, orderNo);
    		listNews.add(latestNews);
    	}
    	cr.close();
    	return listNews;
    }

	/**
	 * Builds the argument array for queries whose first ? is fixed. For example, "u1" with
	 * {"a","b"} gives {"u1","a","b"}, and "u1" with null gives {"u1"}.
	 */
	private static String[] prependArg(String first, String[] rest) {
		int n = rest == null ? 0 : rest.length;
		String[] args = new String[n + 1];
		args[0] = first;
		if (n > 0) {
			System.arraycopy(rest, 0, args, 1, n);
		}
		return args;
	}

	private static String quoteIdentifier(String name) {
		// Trims the name, doubles any embedded double quote and wraps the result in double quotes.
		// For example, DATA1 becomes "DATA1", and a"b becomes "a""b".
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}

	private static String sortDirection(String upDown) {
		// Any value other than "desc", after trimming and ignoring case, becomes "asc". upDown
		// must not be null, and the callers in this class default it to "asc".
		return "desc".equalsIgnoreCase(upDown.trim()) ? "desc" : "asc";
	}

	public void printTable(String tableName){
		// A debugging aid that logs each row of the named table as one comma-separated line. The
		// table name is placed directly into the SQL.
		Cursor cr = dbHelper.rawQuery("select * from " + tableName, null);
		while(cr.moveToNext()){
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<cr.getColumnCount();i++){
				// Float, integer and string columns are printed as values and NULL as blanks. A
				// column of any other type adds nothing to the line.
				int type = cr.getType(i);
				switch (type){
					case Cursor.FIELD_TYPE_FLOAT:{
						sb.append(cr.getFloat(i)).append(", ");
						break;
					}
					case Cursor.FIELD_TYPE_INTEGER:
						sb.append(cr.getInt(i)).append(", ");
						break;
					case Cursor.FIELD_TYPE_STRING:
						sb.append(cr.getString(i)).append(", ");
						break;
					case Cursor.FIELD_TYPE_NULL:
						sb.append("  ").append(", ");
						break;
				}
			}
			// Removes the final ", " separator so each logged row has no trailing comma.
			sb.delete(sb.length()-2,sb.length());
			Log.i(TAG,sb.toString());
		}
	}
}
