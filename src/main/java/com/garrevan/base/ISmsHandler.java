package com.garrevan.base;

/**
 * 短信处理
 */
public interface ISmsHandler {

	/**
	 * 短信接收
	 * @param sms
	 */
	void onSmsReceive(String sms);
	
}
