/*
 * Sends a plain-text mail through SimpleMailSender and logs any exception instead of throwing, so
 * callers get neither a result nor an error.
 */
package com.garrevan.base.util;

import com.garrevan.base.domain.MailSenderInfo;

public class SendEmailUtil {

    private static final String TAG = SendEmailUtil.class.getSimpleName();

    public static void sendText(MailSenderInfo mailInfo){
        try {
            SimpleMailSender sms = new SimpleMailSender();
            sms.sendTextMail(mailInfo);// 发送文体格式
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
