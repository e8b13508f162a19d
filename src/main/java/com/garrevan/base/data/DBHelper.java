/*
 * Creates and upgrades the app's SQLite schema, and wraps insert, update, delete and query calls
 * on one cached database handle. The platform calls onCreate on a new file and onUpgrade when the
 * stored version is lower. onUpgrade applies one block per version in order, then drops and
 * recreates every table if the chain does not reach newVersion. The create helpers act on the
 * database passed to them, because they run while the helper is still opening and before the
 * cached field is set. The public data methods first call ensureOpen, which fills or refreshes the
 * cached handle in the needed mode.
 */
package com.garrevan.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrevan.base.util.Log;

public class DBHelper extends SQLiteOpenHelper implements DBConst {

	private static final String TAG = DBHelper.class.getSimpleName();

	/**
	 * The handle reused by the data methods. It is set only through the overridden
	 * getWritableDatabase and getReadableDatabase.
	 */
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		// Uses cloudwindow.db at DB_VERSION, which the upgrade chain below is written to reach.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * With any version other than 11, onUpgrade ends short of newVersion, so an upgrade always
	 * falls back to dropping and recreating every table.
	 */
	public DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Every helper issues a plain "create table" with no existence check, so this may run only
	 * when none of these tables exist, as on a new file or after the drops in onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用户表
		createUserTable(db);
		// 消息表
		createMsgTable(db);
		// 设备表
		createDeviceTable(db);
		// 设备组表
		createDeviceGroupTable(db);
		// 设备组和设备的映射表
		createDeviceGroupMapTable(db);
		// 通用数据表
		createCommonMsgTable(db);
		// 服务器地址
		createServerTable(db);
		// 计步表
		createStepCountTable(db);
		// 重启时计步表
		createStepCountWhenRebootTable(db);
		// 资讯表
		createInformationTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade:oldVersion=" + oldVersion + " newVersion="
				+ newVersion);
		// Walks the stored version forward one block at a time. For example, oldVersion 2 passes
		// through every block from 2 to 10 and ends at 11. oldVersion 1 matches no block, so it
		// stays 1 and reaches the drop-and-recreate fallback.
		int upgradeVersion = oldVersion;

		// 2版本升级
		if (upgradeVersion == 2) {
			// 通用数据表
			createCommonMsgTable(db);
			upgradeVersion = 3;
		}

		// 3版本升级
		if (upgradeVersion == 3) {
			// 设备表添加显示字段
			String sql = "ALTER TABLE " + TABLE_NAME_DEVICE + " ADD COLUMN "
					+ DEVICE_SHOW;
			db.execSQL(sql);
			// 设备表下所有显示列（原客户端无isshow字段）
			Cursor cr = db.rawQuery("select * from DEVICE", null); // 查询并获得游标
			// Each old row gets ISSHOW=1, because the new column starts out null for rows that
			// already exist.
			while (cr.moveToNext()) {
				String id = cr.getString(cr.getColumnIndex(DEVICE_T_ID));
				ContentValues values = new ContentValues();
				values.put(DEVICE_SHOW, 1);
				db.update(TABLE_NAME_DEVICE, values, DEVICE_T_ID + "=?",
						new String[] { id });
			}
			cr.close();
			// 用户表
			createUserTable(db);
			upgradeVersion = 4;
		}

		// 4版本升级
		if (upgradeVersion == 4) {
			// 设备组表
			createDeviceGroupTable(db);
			// 设备组和设备的映射表
			createDeviceGroupMapTable(db);
			upgradeVersion = 5;
		}

		// 5版本升级
		if (upgradeVersion == 5) {
			// 设备表添加 设备排列顺序字段
			String sql = "ALTER TABLE " + TABLE_NAME_DEVICE + " ADD COLUMN "
					+ DEVICE_ORDERNO;
			db.execSQL(sql);
			upgradeVersion = 6;
		}

		// 6版本升级
		if (upgradeVersion == 6) {
			String sql = "ALTER TABLE " + TABLE_USER + " ADD COLUMN " + COLUMN_UID + " varchar(255)";
			// 版本3步骤建的用户表已含UID字段
			if (oldVersion > 3) {
				db.execSQL(sql);
			}
			upgradeVersion = 7;
		}

		// 7版本升级
		if (upgradeVersion == 7) {
			String sql = "ALTER TABLE " + TABLE_NAME_DEVICE + " ADD COLUMN " + DEVICE_LAN_PIN + " varchar(50)";
			db.execSQL(sql);
			upgradeVersion = 8;
		}

		// 8版本升级
		if (upgradeVersion == 8) {
			// 服务器地址表
			createServerTable(db);
			upgradeVersion = 9;
		}
		if (upgradeVersion == 9) {
			// 计步表
			createStepCountTable(db);
			// 重启时计步表
			createStepCountWhenRebootTable(db);
			// 资讯表
			createInformationTable(db);
			// Unlike the three tables created just above, MSG exists from earlier versions, so it
			// gets the new column by ALTER.
			String sql = "ALTER TABLE " + TABLE_NAME_MSG + " ADD COLUMN " + IMAGE + " varchar(100)";
			db.execSQL(sql);
			upgradeVersion = 10;
		}

		if (upgradeVersion == 10) {
			Log.i(TAG, "upgradeVersion to 11");
			// 版本9步骤建的资讯表已含排序字段
			if (oldVersion > 9) {
				informationTableAddOrderNo(db);
			}
			upgradeVersion = 11;
		}

		// 未能逐级升级到目标版本时，删表重建
		if (upgradeVersion != newVersion) {
			db.execSQL("drop table if exists " + TABLE_NAME_MSG);
			db.execSQL("drop table if exists " + TABLE_NAME_DEVICE);
			db.execSQL("drop table if exists " + TABLE_NAME_COMMON_DATA);
			db.execSQL("drop table if exists " + TABLE_USER);
			db.execSQL("drop table if exists " + TABLE_NAME_MAP);
			db.execSQL("drop table if exists " + TABLE_NAME_GROUP);
			db.execSQL("drop table if exists " + TABLE_NAME_SERVER);
			db.execSQL("drop table if exists " + TABLE_NAME_STEP_COUNT);
			db.execSQL("drop table if exists " + TABLE_NAME_STEP_COUNT_WHEN_REBOOT);
			db.execSQL("drop table if exists " + TABLE_NAME_INFORMATION);
			onCreate(db);
		}
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Reuses the cached handle only if it is open and writable. Otherwise it asks the base
		// class and caches what it returns.
		if (db != null && db.isOpen() && !db.isReadOnly()) {

		} else {
			db = super.getWritableDatabase();
		}
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Any open cached handle is accepted here, including a writable one.
		if (db != null && db.isOpen()) {

		} else {
			db = super.getReadableDatabase();
		}
		return db;
	}

	/**
	 * Called before every data method. It opens the handle when it is missing or closed, and
	 * switches to a writable one when a write needs it but the cached handle is read-only.
	 */
	private void ensureOpen(boolean forWrite) {
		if(db==null || !db.isOpen()){
			if(forWrite){
				getWritableDatabase();
			}else{
				getReadableDatabase();
			}
		}
		if(db!=null && forWrite && db.isReadOnly()){
			getWritableDatabase();
		}
	}

	/**
	 * USER has no primary key column, so nothing here stops two rows for the same user.
	 */
	protected void createUserTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("create table ").append(TABLE_USER).append("(")
				.append(COLUMN_USER_NAME + " varchar(16),")
				.append(COLUMN_UID + " varchar(64),")
				.append(COLUMN_TELEPHONE + " varchar(14),")
				.append(COLUMN_NICK_NAME + " varchar(16),")
				.append(COLUMN_PASSWORD + " varchar(64),")
				.append(COLUMN_SUBSCRIBE + " varchar(4),")
				.append(COLUMN_USER_TYPE + " varchar(4),")
				.append(COLUMN_EMAIL + " varchar(64),")
				.append(COLUMN_EXT_PROP + " varchar(255),")
				.append(COLUMN_AVATAR + " varchar(255));");

		db.execSQL(sql.toString());
	}

	/**
	 * Includes IMAGE and DUSER, so a new database matches what the upgrade steps produce.
	 */
	protected void createMsgTable(SQLiteDatabase db) {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ")
				.append(TABLE_NAME_MSG)
				.append("(")
				.append(MSG_ID + " integer PRIMARY KEY autoincrement,")
				.append(MSG_TITLE + " varchar(100),")
				.append(MSG_DESCRIPTION + " varchar(100),")
				.append(MSG_CONTENT + " varchar(1000),")
				.append(MSG_RECV_TIME + " varchar(50),")
				.append(MSG_DEVICE + " varchar(50),")
				.append(MSG_TYPE + " varchar(5),")
				.append(MSG_LEVEL + " varchar(5),")
				.append(MSG_OFFICIAL_ID + " varchar(50),")
				.append(MSG_ISREAD + " varchar(1),")
				.append(IMAGE + " varchar(100),")
				.append(USER + " varchar(64)").append(")");
		db.execSQL(createSql.toString());
	}

	protected void createCommonMsgTable(SQLiteDatabase db) {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ")
				.append(TABLE_NAME_COMMON_DATA)
				.append("(")
				.append(COLUMN_COMMON_DATA_ID + " integer PRIMARY KEY autoincrement,")
				.append(COLUMN_COMMON_DATA_TYPE + " text,")
				.append(COLUMN_COMMON_DATA1 + " text,")
				.append(COLUMN_COMMON_DATA2 + " text,")
				.append(COLUMN_COMMON_DATA3 + " text,")
				.append(COLUMN_COMMON_DATA4 + " text,")
				.append(COLUMN_COMMON_DATA5 + " text,")
				.append(COLUMN_COMMON_DATA6 + " text,")
				.append(COLUMN_COMMON_DATA7 + " text,")
				.append(COLUMN_COMMON_DATA8 + " text,")
				.append(COLUMN_COMMON_DATA9 + " text,")
				.append(COLUMN_COMMON_DATA10 + " text,")
				.append(COLUMN_COMMON_DATA11 + " text,")
				.append(COLUMN_COMMON_DATA12 + " text,")
				.append(COLUMN_COMMON_DATA13 + " text,")
				.append(COLUMN_COMMON_DATA14 + " text,")
				.append(COLUMN_COMMON_DATA15 + " text").append(")");
		db.execSQL(createSql.toString());
	}

	/**
	 * Includes ISSHOW, ORDERNO and LANPIN, which older databases receive from the version 3, 5 and
	 * 7 steps.
	 */
	protected void createDeviceTable(SQLiteDatabase db) {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ")
				.append(TABLE_NAME_DEVICE)
				.append("(")
				.append(DEVICE_T_ID + " integer PRIMARY KEY autoincrement,")
				.append(DEVICE_ID + " varchar(100),")
				.append(DEVICE_PID + " varchar(100),")
				.append(DEVICE_USER + " varchar(100),")
				.append(DEVICE_MODEL + " varchar(100),")
				.append(DEVICE_NAME + " varchar(100),")
				.append(DEVICE_VERSION + " varchar(20),")
				.append(DEVICE_DEFAULT + " varchar(1),")
				.append(DEVICE_NEW + " varchar(1),")
				.append(DEVICE_SHOW + " varchar(1),")
				.append(DEVICE_ORDERNO + " integer,")
				.append(DEVICE_LAN_PIN + " varchar(50)" + ")");
		db.execSQL(createSql.toString());
	}

	protected void createDeviceGroupTable(SQLiteDatabase db) {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ")
				.append(TABLE_NAME_GROUP)
				.append("(")
				.append(GROUP_T_ID + " integer PRIMARY KEY autoincrement,")
				.append(GROUP_USER + " varchar(100),")
				.append(GROUP_ID + " varchar(100),")
				.append(GROUP_NAME + " varchar(100)").append(")");
		db.execSQL(createSql.toString());
	}

	/**
	 * MAP links a device to a group by storing both ids as text, with its own autoincrement key.
	 */
	protected void createDeviceGroupMapTable(SQLiteDatabase db) {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ")
				.append(TABLE_NAME_MAP)
				.append("(")
				.append(MAP_DEVICE_T_ID + " integer PRIMARY KEY autoincrement,")
				.append(MAP_USER + " varchar(100),")
				.append(MAP_DEVICE_ID + " varchar(100),")
				.append(MAP_GROUP_ID + " varchar(100)").append(")");
		db.execSQL(createSql.toString());
	}

	private void createServerTable(SQLiteDatabase db) {
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ").append(TABLE_NAME_SERVER).append("(")
				.append(COLUMN_SERVER_API_ADDR + " varchar(200),")
				.append(COLUMN_SERVER_LOGIN_ADDR + " varchar(100),")
				.append(COLUMN_SERVER_LOGIN_PORT + " varchar(20)").append(")");
		db.execSQL(createSql.toString());
	}
	
	private void createStepCountTable(SQLiteDatabase db){
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ").append(TABLE_NAME_STEP_COUNT).append("(")
		.append(COLUMN_STEP_COUNT_DATE + " varchar(20),")
		.append(COLUMN_STEP_COUNT_BEGIN + " integer,")
		.append(COLUMN_STEP_COUNT_END + " integer,")
		.append(COLUMN_STEP_COUNT_RESET + " integer,")
		.append(COLUMN_STEP_COUNT_STEP + " integer").append(")");
		db.execSQL(createSql.toString());
	}

	private void createStepCountWhenRebootTable(SQLiteDatabase db){
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ").append(TABLE_NAME_STEP_COUNT_WHEN_REBOOT).append("(")
		.append(COLUMN_STEP_COUNT_WHEN_REBOOT_DATE + " varchar(20),")
		.append(COLUMN_STEP_COUNT_WHEN_REBOOT_STEP + " integer").append(")");
		db.execSQL(createSql.toString());
	}

	/**
	 * Called both from onCreate and from the version 9 step, so a second call on the same database
	 * would fail.
	 */
	private void createInformationTable(SQLiteDatabase db){
		Log.i(TAG, "createInformationTable");
		StringBuilder createSql = new StringBuilder();
		createSql.append("create table ").append(TABLE_NAME_INFORMATION).append("(")
		.append(COLUMN_INFOTMATION_ID + " varchar(32) unique,")
		.append(COLUMN_INFORMATION_TITLE + " varchar(50),")
		.append(COLUMN_INFORMATION_TIME + " varchar(20),")
		.append(COLUMN_INFORMATION_URL + " varchar(50),")
		.append(COLUMN_INFORMATION_FLAG + " varchar(10),")
		.append(COLUMN_INFORMATION_SAVE_TIME + " varchar(64),")
		.append(COLUMN_INFORMATION_RESOURCE + " varchar(64),")
		.append(COLUMN_INFOTMATION_ORDER_NO + " integer").append(")");
		db.execSQL(createSql.toString());
	}

	/**
	 * All write wrappers run on the cached handle after ensureOpen(true), and return the
	 * platform's result: rows affected, or the new row id.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		ensureOpen(true);
		return db.delete(table, whereClause, whereArgs);
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure, for example on a duplicate INFOR_ID.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		ensureOpen(true);
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		ensureOpen(true);
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * The read wrappers open in read mode only if nothing is open yet. The caller owns the
	 * returned Cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		ensureOpen(false);
		return db.rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		ensureOpen(false);
		return db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}


	/**
	 * Called only from the version 10 step, for databases whose INFORMATION table lacks the
	 * column.
	 */
	private void informationTableAddOrderNo(SQLiteDatabase db) {
		String sql = "ALTER TABLE " + TABLE_NAME_INFORMATION + " ADD COLUMN " + COLUMN_INFOTMATION_ORDER_NO + " integer";
		db.execSQL(sql);
	}

}
