/*
 * Stands in for com.youzan.androidsdk.basic.YouzanBasicSDKAdapter (Youzan mall SDK): picks the
 * system WebView kernel for the mall, which is the only one YouzanBrowser has.
 */
package com.youzan.androidsdk.basic;

public class YouzanBasicSDKAdapter {
}
