/*
 * Groups the SDK's enums for user, client, verification-code and unbind types.
 */
package com.ixritec.machtalk.util;

public class EnumData {

	public enum UserType {
		NAME, EMAIL, PHONE,
	}

	public enum ClientType {
		ANDROID(1), IOS(2), WINDOW(3), WEB(4), WEIXIN(5);

		private int value = 0;

		private ClientType(int value) {
			this.value = value;
		}

		/**
		 * Overloads the built-in valueOf(String) by number: 3 gives WINDOW, and any code outside 1
		 * to 5 gives null.
		 */
		public static ClientType valueOf(int value) { // 手写的从int到enum的转换函数
			switch (value) {
			case 1:
				return ANDROID;
			case 2:
				return IOS;
			case 3:
				return WINDOW;
			case 4:
				return WEB;
			case 5:
				return WEIXIN;
			default:
				return null;
			}
		}

		public int value() {
			return this.value;
		}
	}

	public enum ValCodeType {
		VALCODE_REGIST, VALCODE_RESET_PASSWORD, VALCODE_CHANGE_EMAIL, VALCODE_CHANGE_PHONE, VALCODE_BIND_PHONE,
	}

	public enum UnbindType {
		HOST_UNBIND, HOST_UNBIND_CLIENT, UNBIND, GATE_WAY_UNBIND
	}
}
