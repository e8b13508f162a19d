/*
 * Stands in for com.umeng.socialize.media.WBShareCallBackActivity (Umeng social share SDK 6.x):
 * the activity Sina Weibo returns to after a share. Shares here go through Android's share Intent,
 * so nothing comes back to it and it closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
