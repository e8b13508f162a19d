package com.garrevan.base.define;

/**
 * Paths on the sd card (set in CloudWindowApp.onCreate) and the attribute ids of IR devices.
 */
public class Constant {
	public static String BASE_PATH;
	public static String SOFT_PATH;
	public static String LOG_PATH;
	public static final String MENU_PATH = "/menu";
	public static String CURRENT_CATALOG_ID;

	/**
	 * Attribute ids (dvid) of the IR socket and the air conditioner it drives. 16, 17 and 24 are
	 * the ids the match screens also use as literals; 25 carries the device's matched parameter.
	 */
	public enum IR_KTB_AID {
		MATCH_STATUS("16"),
		CURRENT_SELF_ID("17"),
		CURRENT_THIRD_ID("18"),
		SEND_THIRD_MATCH_CODE("19"),
		SEND_THIRD_OPT_CODE("20"),
		SWITCH("21"),
		MODE("22"),
		CURRENT_TEMP("23"),
		CODEID_REPORT("24"),
		CODE_LIST("25");

		private final String aid;

		IR_KTB_AID(String aid) {
			this.aid = aid;
		}

		public String getAid() {
			return aid;
		}
	}

	/**
	 * Values of the attributes above.
	 */
	public enum IR_KTB_AID_VALUE {
		SWITCH_OFF("0"),
		SWITCH_ON("1"),
		MODE_AUTO("0"),
		MODE_COLD("1"),
		MODE_DEHUMIDIFICATION("2"),
		MODE_BLAST("3"),
		MODE_HOT("4"),
		CURRENT_THIRD_ID_NONE("0"),
		CURRENT_SELF_ID_NONE("0");

		private final String value;

		IR_KTB_AID_VALUE(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
