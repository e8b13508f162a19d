/*
 * Holds the SQLite database file name, its schema version, and the table and column names that
 * DBHelper puts into its CREATE TABLE, ALTER TABLE and DROP statements. DBHelper implements this
 * interface, so it uses these constants without a prefix. Column names are only unique inside one
 * table: ID, NAME, DUSER and STEP each appear in several tables, and DEVICE is both a table name
 * and a column of MSG.
 */
package com.garrevan.base.data;

/**
 * 数据库字段定义
 */
public interface DBConst {
	public final static String DB_NAME = "cloudwindow.db";

	/**
	 * Must equal the last step in DBHelper.onUpgrade, which runs up to 11. If this is raised
	 * without adding a matching step, upgradeVersion stops short of newVersion, and every table is
	 * dropped and recreated empty.
	 */
	public final static int DB_VERSION = 11;

	/** 表名 */
	public final static String TABLE_NAME_MSG = "MSG";
	public final static String TABLE_NAME_DEVICE = "DEVICE";
	public final static String TABLE_NAME_COMMON_DATA = "COMMON_DATA";
	public final static String TABLE_USER = "USER";
	/**
	 * GROUP alone is an SQL keyword and would need quoting in the statements DBHelper builds, so
	 * the table name has a suffix.
	 */
	public final static String TABLE_NAME_GROUP = "GROUP_TABLE";
	public final static String TABLE_NAME_MAP = "MAP";
	public final static String TABLE_NAME_STEP_COUNT = "STEP_COUNT";
	public final static String TABLE_NAME_SERVER = "SERVER";
	public final static String TABLE_NAME_STEP_COUNT_WHEN_REBOOT = "STEP_COUNT_WHEN_REBOOT";
	public final static String TABLE_NAME_INFORMATION = "INFORMATION";

	/** 消息表字段定义 */
	public final static String MSG_ID = "ID";
	public final static String MSG_TITLE = "TITLE";
	public final static String MSG_DESCRIPTION = "DESCRIPTION";
	public final static String MSG_CONTENT = "CONTENT";
	public final static String MSG_RECV_TIME = "RECV_TIME";
	/**
	 * Names a column of the MSG table, even though the string equals TABLE_NAME_DEVICE.
	 */
	public final static String MSG_DEVICE = "DEVICE";
	public final static String MSG_TYPE = "TYPE";
	public final static String MSG_LEVEL = "LEVEL";
	public final static String MSG_OFFICIAL_ID = "OFFICIALID";
	public final static String MSG_ISREAD = "ISREAD";
	/**
	 * A column of MSG: createMsgTable creates it, and the version 9 upgrade step adds it with
	 * ALTER TABLE.
	 */
	public final static String IMAGE = "IMAGE";
	/**
	 * A column of MSG with the same string as DEVICE_USER.
	 */
	public final static String USER = "DUSER";

	/** 设备表字段定义 */
	public final static String DEVICE_T_ID = "ID";
	public final static String DEVICE_ID = "DID";
	public final static String DEVICE_PID = "PID";
	public final static String DEVICE_USER = "DUSER";
	public final static String DEVICE_MODEL = "MODEL";
	public final static String DEVICE_NAME = "NAME";
	public final static String DEVICE_VERSION = "VERSION";
	public final static String DEVICE_DEFAULT = "ISDEFAULT";
	public final static String DEVICE_NEW = "NEW";
	/**
	 * Added by the version 3 upgrade step, which then sets it to 1 on every existing device row.
	 */
	public final static String DEVICE_SHOW = "ISSHOW";
	/**
	 * Added by the version 5 step. It is created as integer only in createDeviceTable.
	 */
	public final static String DEVICE_ORDERNO = "ORDERNO";
	/**
	 * Added by the version 7 step as varchar(50).
	 */
	public final static String DEVICE_LAN_PIN = "LANPIN";

	/** 通用数据表字段定义 */
	public final static String COLUMN_COMMON_DATA_ID = "ID";
	public final static String COLUMN_COMMON_DATA_TYPE = "DATA_TYPE";
	public final static String COLUMN_COMMON_DATA1 = "DATA1";
	public final static String COLUMN_COMMON_DATA2 = "DATA2";
	public final static String COLUMN_COMMON_DATA3 = "DATA3";
	public final static String COLUMN_COMMON_DATA4 = "DATA4";
	public final static String COLUMN_COMMON_DATA5 = "DATA5";
	public final static String COLUMN_COMMON_DATA6 = "DATA6";
	public final static String COLUMN_COMMON_DATA7 = "DATA7";
	public final static String COLUMN_COMMON_DATA8 = "DATA8";
	public final static String COLUMN_COMMON_DATA9 = "DATA9";
	public final static String COLUMN_COMMON_DATA10 = "DATA10";
	public final static String COLUMN_COMMON_DATA11 = "DATA11";
	public final static String COLUMN_COMMON_DATA12 = "DATA12";
	public final static String COLUMN_COMMON_DATA13 = "DATA13";
	public final static String COLUMN_COMMON_DATA14 = "DATA14";
	public final static String COLUMN_COMMON_DATA15 = "DATA15";

	/** User表字段定义 */
	public final static String COLUMN_UID = "UID";
	public final static String COLUMN_USER_NAME = "USERNAME";
	public final static String COLUMN_TELEPHONE = "TELEPHONE";
	public final static String COLUMN_NICK_NAME = "NICKNAME";
	public final static String COLUMN_PASSWORD = "PASSWORD";
	public final static String COLUMN_SUBSCRIBE = "SUBSCRIBE";
	public final static String COLUMN_USER_TYPE = "USERTYPE";
	public final static String COLUMN_EMAIL = "EMAIL";
	public final static String COLUMN_EXT_PROP = "EXTPROP";
	public final static String COLUMN_AVATAR = "AVATAR";

	/** Groups表字段定义 */
	public final static String GROUP_T_ID = "TGID";
	public final static String GROUP_USER = "GUSER";
	public final static String GROUP_ID = "GID";
	public final static String GROUP_NAME = "NAME";

	/** MAP表字段定义 */
	public final static String MAP_USER = "MUSER";
	/**
	 * The MAP table's own autoincrement primary key. The device id is stored in DEVICEID.
	 */
	public final static String MAP_DEVICE_T_ID = "DEVICETID";
	public final static String MAP_DEVICE_ID = "DEVICEID";
	public final static String MAP_GROUP_ID = "GROUPID";

	/** STEP COUNT列名 */
	public final static String COLUMN_STEP_COUNT_DATE = "STEP_DATE";
	public final static String COLUMN_STEP_COUNT_BEGIN = "STEP_BEGIN";
	public final static String COLUMN_STEP_COUNT_END = "STEP_END";
	public final static String COLUMN_STEP_COUNT_RESET = "STEP_RESET";
	public final static String COLUMN_STEP_COUNT_STEP = "STEP";

	/** SERVER表字段 */
	public final static String COLUMN_SERVER_API_ADDR = "API_ADDR";
	public final static String COLUMN_SERVER_LOGIN_ADDR = "LOGIN_ADDR";
	public final static String COLUMN_SERVER_LOGIN_PORT = "LOGIN_PORT";

	/** STEP_COUNT_WHEN_REBOOT表字段 */
	public final static String COLUMN_STEP_COUNT_WHEN_REBOOT_STEP = "STEP";
	/**
	 * Points to the same constant, so STEP_COUNT and STEP_COUNT_WHEN_REBOOT both name their date
	 * column STEP_DATE.
	 */
	public final static String COLUMN_STEP_COUNT_WHEN_REBOOT_DATE = COLUMN_STEP_COUNT_DATE;

	/**INFORMATION表字段 */
	public final static String COLUMN_INFOTMATION_ID = "INFOR_ID";
	public final static String COLUMN_INFORMATION_TITLE = "INFOR_TITLE";
	public final static String COLUMN_INFORMATION_TIME = "INFOR_TIME";
	public final static String COLUMN_INFORMATION_URL = "INFOR_URL";
	public final static String COLUMN_INFORMATION_FLAG = "INFOR_FLAG";
	public final static String COLUMN_INFORMATION_SAVE_TIME = "INFOR_SAVE_TIME";
	public final static String COLUMN_INFORMATION_RESOURCE = "INFOR_RESOURCE";
	/**
	 * Added by ALTER TABLE only when upgrading from version 10. Databases that reach version 10
	 * through the version 9 step already have it from createInformationTable.
	 */
	public final static String COLUMN_INFOTMATION_ORDER_NO = "INFOR_ORDER_NO";


}
