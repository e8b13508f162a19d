/*
 * Stands in for com.umeng.socialize.Config (Umeng social share SDK 6.x, served by no Maven
 * registry): the share switches the app sets. Shares go to Android's share Intent, which has its
 * own editor, so the switches are only kept.
 */
package com.umeng.socialize;

public class Config {
    public static boolean OpenEditor = true;
    public static boolean IsToastTip = true;
}
