package com.garrevan.base.util;

public class ChineseNumToArabic {
	private static final String DIGITS = "零一二三四五六七八九";

	/**
	 * The value of a Chinese numeral character (两 is 2, 〇 is 0, 十 10 up to 亿 10^8), or -1 when the
	 * character is not one.
	 */
	public static int numeralValue(char c) {
		int i = DIGITS.indexOf(c);
		if (i >= 0) {
			return i;
		}
		switch (c) {
		case '〇':
			return 0;
		case '两':
			return 2;
		case '十':
			return 10;
		case '百':
			return 100;
		case '千':
			return 1000;
		case '万':
			return 10000;
		case '亿':
			return 100000000;
		default:
			return -1;
		}
	}
}
