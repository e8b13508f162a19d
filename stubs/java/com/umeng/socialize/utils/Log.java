/*
 * Stands in for com.umeng.socialize.utils.Log (Umeng social share SDK 6.x): the SDK's log switch.
 */
package com.umeng.socialize.utils;

public class Log {
    public static boolean LOG = true;
}
