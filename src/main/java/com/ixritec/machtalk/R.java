package com.ixritec.machtalk;

public final class R {
	public static final class string {
		public static final int app_name = 2131689541;
	}
}
