package com.garrevan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.garrevan.base.util.Log;

import java.util.regex.Pattern;

public class SmsMonitor {
    private static final String TAG = SmsMonitor.class.getSimpleName();

    private static final String ACTION_SMS_BROADCAST = "android.provider.Telephony.SMS_RECEIVED";

    public Context mContext;
    public HFSmsReceiver hfSmsService;
    ISmsHandler iSmsHandler;

    public long startInterceptTime;
    public long lastDuration;

    boolean isRegisted = false;

    public SmsMonitor(Context context) {
        mContext = context;
    }

    public void setISmsHandler(ISmsHandler iSmsHandler) {
        this.iSmsHandler = iSmsHandler;
    }


    public void setInterceptPara() {
    }

    public void registerMonitor() {
        if (null == hfSmsService && !isRegisted) {
            IntentFilter filter = new IntentFilter(ACTION_SMS_BROADCAST);
            filter.setPriority(Integer.MAX_VALUE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            hfSmsService = new HFSmsReceiver();
            Log.v(TAG, "start sms receiver ");
            mContext.registerReceiver(hfSmsService, filter);
            isRegisted = true;
        }
    }

    public void unregisterMonitor() {
        Log.i(TAG, "Unregister listener ");
        if (null != hfSmsService && isRegisted) {
            mContext.unregisterReceiver(hfSmsService);
        }
        hfSmsService = null;
        isRegisted = false;
    }

    /**
     * 短信处理类
     *
     * @param intent 广播信息
     */
    private void handleSMS(Intent intent) {
        StringBuilder body = new StringBuilder();
        StringBuilder number = new StringBuilder();

        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");

            SmsMessage[] message = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            for (SmsMessage currentMessage : message) {
                body.append(currentMessage.getDisplayMessageBody());
                number.append(currentMessage.getDisplayOriginatingAddress());

            }
            String smsBody = body.toString();
            String smsNumber = handlePhoneHeader(number.toString());

            Log.i(TAG, "Sms message:" + smsNumber);

            Pattern p = Pattern.compile(".*(【.+】){1}.*");
            if (p.matcher(smsBody).matches() && smsBody.indexOf("验证码") >= 0) {
                iSmsHandler.onSmsReceive(smsBody);
            }

        }
    }

    /**
     * @param sourceList     需要被查询的字符串数组
     * @param sourceString   查询字符串
     * @param concurrentFlag true 按前缀匹配 false 按包含匹配
     * @return 是否包含
     */
    public boolean isContains(String[] sourceList, String sourceString, boolean concurrentFlag) {
        boolean isIn = false;
        if (null != sourceString && null != sourceList && sourceList.length != 0) {
            for (String tmp : sourceList) {
                //减少开销，只要发现一个号码，立即退出循环
                if (concurrentFlag && sourceString.startsWith(tmp)) {
                    isIn = true;
                    break;
                } else if (!concurrentFlag && sourceString.indexOf(tmp) != -1) {
                    isIn = true;
                    break;
                }
            }
        }
        return isIn;
    }


    /**
     * 返回开始标签与结束标签之间的内容
     *
     * @param sourceString 源字符串
     * @param beginString  开始字符串
     * @param endString    结束字符串
     * @return 开始字符串与结束字符串之间的字符串，未找到时返回源字符串
     */
    public String subString(String sourceString, String beginString, String endString) {
        String subStr = sourceString;
        if (sourceString == null) {
            subStr = sourceString;
        } else if (beginString == null && endString == null) {
            subStr = sourceString;
        } else if (beginString != null && endString == null) {
            int beginIndex = sourceString.indexOf(beginString);
            if (beginIndex >= 0) {
                subStr = sourceString.substring(beginIndex + beginString.length());
            }
        } else if (beginString == null && endString != null) {
            int endIndex = sourceString.indexOf(endString);
            if (endIndex >= 0) {
                subStr = sourceString.substring(0, endIndex);
            }
        } else if (beginString != null && endString != null) {
            int beginIndex = sourceString.indexOf(beginString);
            if (beginIndex >= 0) {
                int endIndex = sourceString.indexOf(endString, beginIndex + beginString.length());
                if (endIndex >= 0) {
                    subStr = sourceString.substring(beginIndex + beginString.length(), endIndex);
                }
            }
        }
        return subStr;
    }

    /**
     * 过滤号码前面的+86,0086,086,86
     */
    private String handlePhoneHeader(String phoneNumber) {
        String tmpStr = phoneNumber;
        if (null != tmpStr) {
            if (tmpStr.startsWith("+86") || tmpStr.startsWith("0086")
                    || tmpStr.startsWith("086") || tmpStr.startsWith("86")) {
                tmpStr = tmpStr.substring(tmpStr.indexOf("86") + 2);
            }
        }
        return tmpStr;
    }

    public class HFSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "receive broadcast action=" + intent.getAction());
            if (ACTION_SMS_BROADCAST.equalsIgnoreCase(intent.getAction())) {
                //短信处理
                handleSMS(intent);
            }
        }

        /**
         * 终止广播的进一步传递
         */
        public void abort() {
            abortBroadcast();
        }
    }
}
